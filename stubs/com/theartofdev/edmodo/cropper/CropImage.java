// Stand-in for the Android Image Cropper's entry point: builds the intent that starts
// CropImageActivity for result 203 and reads that activity's result back.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_TITLE = "CROP_IMAGE_EXTRA_TITLE";
    static final String EXTRA_ICON = "CROP_IMAGE_EXTRA_ICON";
    static final String EXTRA_PADDING_RATIO = "CROP_IMAGE_EXTRA_PADDING_RATIO";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_COLOUR = "CROP_IMAGE_EXTRA_COLOUR";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** Reads the result CropImageActivity returned; null for a null intent. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /** The options of one crop, carried to CropImageActivity as intent extras. */
    public static final class ActivityBuilder {
        private final Intent options = new Intent();

        private ActivityBuilder(Uri source) {
            options.putExtra(EXTRA_SOURCE, source);
        }

        /** Sets the title of the crop screen. */
        public ActivityBuilder setActivityTitle(String title) {
            options.putExtra(EXTRA_TITLE, title);
            return this;
        }

        /** Sets the icon of the crop-done action. */
        public ActivityBuilder setCropMenuCropButtonIcon(int iconRes) {
            options.putExtra(EXTRA_ICON, iconRes);
            return this;
        }

        /** Sets the initial crop window's padding, as a ratio of the image size. */
        public ActivityBuilder setInitialCropWindowPaddingRatio(float paddingRatio) {
            options.putExtra(EXTRA_PADDING_RATIO, paddingRatio);
            return this;
        }

        /** Fixes the crop's aspect ratio to aspectX : aspectY. */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            // No check: a side of 0 or less means no fixed ratio here, while the library's
            // getIntent throws for it.
            options.putExtra(EXTRA_ASPECT_X, aspectX);
            options.putExtra(EXTRA_ASPECT_Y, aspectY);
            return this;
        }

        /** Sets the colour of the crop screen's menu icons. */
        public ActivityBuilder setActivityMenuIconColor(int colour) {
            options.putExtra(EXTRA_COLOUR, colour);
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(options).setClass(context, CropImageActivity.class);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The result of CropImageActivity as read from its result intent. */
    public static final class ActivityResult extends CropImageView.CropResult {
        ActivityResult(Uri uri, Exception error) {
            super(uri, error);
        }
    }
}
