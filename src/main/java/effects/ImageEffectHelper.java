package effects;

import android.graphics.Bitmap;

import app.filter.FilterFragment;
import listeners.ImageLoadListener;

/**
 * Builds the filter screen for an editor: the filtered picture comes back through onBitmapReady.
 */
public class ImageEffectHelper {

    public static FilterFragment createEffectFragment(Bitmap bitmap, ImageLoadListener listener) {
        // Binding listener::onBitmapReady throws NullPointerException at this call if listener is
        // null.
        return FilterFragment.newInstance(bitmap, listener::onBitmapReady);
    }
}
