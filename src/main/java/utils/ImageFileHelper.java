package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.pellalix.cv.suit.photoeditor.Activities.CvEditorActivity;
import com.pellalix.cv.suit.photoeditor.Activities.CvFrames;
import com.pellalix.cv.suit.photoeditor.R;

import java.io.File;

/**
 * Extra keys, the editors' picture resources and the size lists, and the file steps that follow a
 * save or a delete.
 */
public class ImageFileHelper {
    /**
     * Sender and reader of an intent or argument bundle must use the same key constants.
     */
    public static final String EXTRA_IMAGE_URI = "extra_image_uri";
    public static final String EXTRA_SELECTED_BUTTON = "extra_selected_button";
    public static final String EXTRA_PATH = "extra_path";
    public static final String EXTRA_POSITION = "extra_position";

    /**
     * These arrays are public and writable, and they hold six drawable ids each.
     */
    public static int[] suitResources = {
            R.drawable.suit_1, R.drawable.suit_2, R.drawable.suit_3,
            R.drawable.suit_4, R.drawable.suit_5, R.drawable.suit_6};
    public static int[] frameImages = {
            R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3,
            R.drawable.frame_4, R.drawable.frame_5, R.drawable.frame_6};
    public static int[] backgroundResources = {
            R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3,
            R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6};
    /** One icon per entry of the size arrays, in their order. */
    public static int[] sizeResources = {
            R.drawable.size_1, R.drawable.size_2, R.drawable.size_3,
            R.drawable.size_4, R.drawable.size_5, R.drawable.size_6};

    /** Filled by the editor from the arrays list_aspect_ratio, list_size_save and list_resize_tv_caption. */
    public static String[] aspectRatios, sizeSaves, sizeCaptions;

    /**
     * Deletes a saved picture and tells the media store; false when the file could not be deleted.
     */
    public static boolean deleteImage(Context context, File file) {
        // The media store is told only after a delete succeeds; a failed delete scans nothing.
        if (!file.delete()) {
            return false;
        }
        scanFile(context, file.getAbsolutePath());
        return true;
    }

    public static void notifyMediaScanner(CvFrames frames) {
        // displayName is passed as a file path, so it has to hold the saved picture's full path.
        scanFile(frames, frames.displayName);
    }

    /**
     * Makes the editor's saved picture known to the media store and hands it back to the caller.
     */
    public static void returnResult(CvEditorActivity editor) {
        // scanFile is asynchronous, so the result can reach the caller before the scan has
        // finished.
        scanFile(editor, editor.savedPath);
        // The caller receives a file uri for savedPath as the result data.
        editor.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(editor.savedPath))));
        editor.finish();
    }

    private static void scanFile(Context context, String path) {
        // The mime type is fixed to image/png; with a null callback, completion of the scan is
        // never reported.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/png"}, null);
    }
}
