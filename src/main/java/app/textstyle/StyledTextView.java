/*
 * A text view that applies a line height taken from its text appearance style when none is set on
 * the view directly. The constructor wraps the context in a themed one, then initStyle checks a
 * feature flag, returns if the view attributes already give a line height, and otherwise reads it
 * from the textAppearance style. setTextAppearance repeats that style read whenever an appearance
 * is set later. getFirstAttrValue tries each attribute index in turn and keeps the first
 * non-negative dimension.
 */
package app.textstyle;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import themeattrs.AttrUtils;
import themeattrs.AttrResolver;

import styles.StyleAttrIds;
import styles.FeatureKeys;

import themeutils.ThemeContextUtils;

public class StyledTextView extends AppCompatTextView {
  public StyledTextView(Context context, AttributeSet attrs) {
    // Uses the platform textViewStyle as the default style attribute, as a plain text view would.
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public StyledTextView(Context context, AttributeSet attrs, int defStyle) {
    super(ThemeContextUtils.wrap(context, attrs, defStyle, 0), attrs, defStyle);
    initStyle(attrs, defStyle, 0);
  }

  private void initStyle(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    Context context = getContext(); // This is already themed. Thanks base class
    // The flag is resolved from the theme and counts as on when it is absent.
    if (!isCompatEnabled(context)) {
      return;
    }
    Resources.Theme theme = context.getTheme();
    // A line height given on the view or its default style wins, so the appearance value is not
    // applied over it.
    if (hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) return;
    int styleRes = resolveStyleResId(theme, attrs, defStyleAttr, defStyleRes);
    // -1 means no textAppearance attribute was set, so there is nothing to read.
    if (styleRes == -1) return;
    applyLineHeight(theme, styleRes);
  }

  @Override
  public void setTextAppearance(Context context, int resId) {
    super.setTextAppearance(context, resId);
    if (!isCompatEnabled(context)) return;
    applyLineHeight(context.getTheme(), resId);
  }

  private void applyLineHeight(Resources.Theme theme, int styleRes) {
    TypedArray a = theme.obtainStyledAttributes(styleRes, StyleAttrIds.textAppearanceAttrs);
    int lineHeight =
        getFirstAttrValue(
            getContext(), a, StyleAttrIds.textAppearanceLineHeight, StyleAttrIds.textAppearanceLineHeightAlt);
    a.recycle();
    // A negative result means neither attribute was present, and the current line height is left
    // unchanged.
    if (lineHeight >= 0) {
      setLineHeight(lineHeight);
    }
  }

  private static boolean isCompatEnabled(Context context) {
    return AttrUtils.resolveBoolean(context, FeatureKeys.lineHeightEnabled, true);
  }


  private static boolean hasLineHeightAttr(
      Context context,
      Resources.Theme theme,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    TypedArray a =
        theme.obtainStyledAttributes(
            attrs, StyleAttrIds.textViewAttrs, defStyleAttr, defStyleRes);

    int lineHeight =
        getFirstAttrValue(
            context, a, StyleAttrIds.textViewLineHeight, StyleAttrIds.textViewLineHeightAlt);
    a.recycle();
    // -1 means neither line height attribute resolved to a dimension.
    return lineHeight != -1;
  }

  private static int getFirstAttrValue(
      Context context, TypedArray a, int... attrs) {
    int lineHeight = -1;
    for (int attr : attrs) {
      // Stops at the first value of 0 or more; for example, if the first index gives 24 the second
      // is never read, and if it gives -1 the second is tried.
      if (lineHeight >= 0) break;
      lineHeight = AttrResolver.resolveDimension(context, a, attr, -1);
    }
    return lineHeight;
  }

  private static int resolveStyleResId(
      Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray a =
        theme.obtainStyledAttributes(attrs, StyleAttrIds.textViewAttrs, defStyleAttr, defStyleRes);
    int styleRes = a.getResourceId(StyleAttrIds.textViewTextAppearance, -1);
    a.recycle();
    return styleRes;
  }
}
