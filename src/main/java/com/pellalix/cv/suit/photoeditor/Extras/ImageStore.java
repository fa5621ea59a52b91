package com.pellalix.cv.suit.photoeditor.Extras;

import android.graphics.Bitmap;

/**
 * Intent extra keys for EraserActivity and the bitmap handed between screens in memory.
 */
public class ImageStore {
    /** "crop_iv_uri" (the picture is at KEY_URI) or "editor_iv_bitmap" (the shared bitmap). */
    public static final String KEY_SOURCE = "source";
    public static final String KEY_URI = "uri";

    /**
     * One slot for the whole process; each set replaces the previous bitmap.
     */
    private static Bitmap sharedBitmap;

    public static Bitmap getSharedBitmap() {
        return sharedBitmap;
    }

    public static void setSharedBitmap(Bitmap bitmap) {
        sharedBitmap = bitmap;
    }
}
