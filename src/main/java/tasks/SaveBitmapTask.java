package tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.creation.MagicEraserFragment;

/**
 * Writes the eraser's drawing to a PNG file off the main thread, with the fragment's loading modal
 * shown meanwhile, then hands the file's uri to the fragment.
 */
public class SaveBitmapTask extends AsyncTask<Bitmap, Void, Uri> {
    /**
     * Held until the task ends; the fragment's view must still exist when onPostExecute touches
     * loadingModal.
     */
    private final MagicEraserFragment fragment;
    private final File file;

    public SaveBitmapTask(MagicEraserFragment fragment) {
        this.fragment = fragment;
        // Read here, on the main thread; one file is enough as the editor reads it at once.
        file = new File(fragment.requireContext().getCacheDir(), "magic_eraser_result.png");
    }

    @Override
    protected void onPreExecute() {
        fragment.loadingModal.setVisibility(View.VISIBLE);
    }

    @Override
    protected Uri doInBackground(Bitmap... bitmaps) {
        // Each run overwrites the same cache file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the erased pixels transparent.
            return bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out) ? Uri.fromFile(file) : null;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        // The modal is hidden before either outcome, so it never stays up.
        fragment.loadingModal.setVisibility(View.INVISIBLE);
        // null covers both a compress that returned false and a thrown error.
        if (uri == null) {
            fragment.showLoadError();
        } else {
            fragment.saveResult(uri);
        }
    }
}
