/*
 * Builds a context themed from a view's style attributes. createThemedContext reads a theme style
 * id, wraps the context in a ContextThemeWrapper with it, and then applies an optional theme
 * overlay read from the same attributes. The two private readers each obtain a TypedArray, read
 * resource ids with 0 as the not-found value, and recycle the array before returning.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.attrs.FeatureKeys;

public abstract class ThemeContextUtils {

    /**
     * Read as one TypedArray, so index 0 is android:theme and index 1 is the FeatureKeys overlay
     * attribute.
     */
    private static final int[] themeOverlayAttrs = new int[]{
            android.R.attr.theme,
            FeatureKeys.THEME_OVERLAY_ATTR
    };

    private static final int[] styleAttrs = new int[]{
            FeatureKeys.THEME_STYLE_ATTR
    };

    private static int readThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, themeOverlayAttrs);
        int androidThemeId = arr.getResourceId(/* index= */ 0, /* defValue= */ 0);
        int materialThemeId = arr.getResourceId(/* index= */ 1, /* defValue= */ 0);
        arr.recycle();
        // android:theme takes precedence; 0 comes back when neither is set, and the caller then
        // skips the overlay.
        return androidThemeId != 0 ? androidThemeId : materialThemeId;
    }

    private static int readStyleId(Context context, AttributeSet attrs, int styleAttr, int styleRes) {
        // obtainStyledAttributes falls back to the style named by styleAttr in the theme, and to
        // styleRes when that gives none, if the XML does not set the attribute.
        TypedArray arr = context.obtainStyledAttributes(attrs, styleAttrs, styleAttr, styleRes);
        int styleId = arr.getResourceId(/* index= */ 0, /* defValue= */ 0);
        arr.recycle();
        return styleId;
    }

    public static Context createThemedContext(Context context, AttributeSet attrs, int styleAttr, int styleRes) {
        int themeStyleId = readStyleId(context, attrs, styleAttr, styleRes);
        // The context is returned unchanged when no style id was found, or when it is a wrapper
        // whose theme resource id already equals themeStyleId.
        boolean themeEnforced = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == themeStyleId;
        if (themeStyleId == 0 || themeEnforced) {
            return context;
        }
        Context themedContext = new ContextThemeWrapper(context, themeStyleId);
        // the overlay is read from the original context's attributes
        int overlayId = readThemeOverlayId(context, attrs);
        if (overlayId != 0) {
            // force true lets the overlay replace values the wrapped style has already set.
            themedContext.getTheme().applyStyle(overlayId, /* force= */ true);
        }
        return themedContext;
    }
}
