// Stand-in for the Android Image Cropper's crop view; only its result type is used by the app.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    private CropImageView() {
    }

    /** The outcome of a crop: the cropped image's uri, or the error when cropping failed. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image's uri; null when cropping failed. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
