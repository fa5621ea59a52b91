/*
 * Callback that receives a Bitmap once it is ready to use.
 */
package listeners;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    void onBitmapReady(Bitmap bitmap);
}
