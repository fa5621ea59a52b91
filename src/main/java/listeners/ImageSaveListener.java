/*
 * Callback that receives the Uri of an image after it is saved.
 */
package listeners;

import android.net.Uri;

public interface ImageSaveListener {
    void onImageSaved(Uri uri);
}
