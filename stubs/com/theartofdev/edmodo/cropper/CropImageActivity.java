// Stand-in for the Android Image Cropper's crop screen: no user interaction; it crops the
// source to the largest centred rectangle of the asked aspect ratio (the whole image when none
// was asked), writes it as a PNG in the cache folder and returns its uri. A source that can't be
// read returns result 204 with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent options = getIntent();
        if (options.hasExtra(CropImage.EXTRA_TITLE)) {
            setTitle(options.getStringExtra(CropImage.EXTRA_TITLE));
        }
        Intent result = new Intent();
        try {
            Uri uri = Uri.fromFile(crop((Uri) options.getParcelableExtra(CropImage.EXTRA_SOURCE),
                    options.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                    options.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0)));
            result.putExtra(CropImage.EXTRA_RESULT, uri);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private File crop(Uri source, int aspectX, int aspectY) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // Full width when that height fits, else full height; e.g. 1000x1000 at 4:5 gives 800x1000.
            if ((long) width * aspectY <= (long) height * aspectX) {
                height = Math.max(1, (int) ((long) width * aspectY / aspectX));
            } else {
                width = Math.max(1, (int) ((long) height * aspectX / aspectY));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        File file = File.createTempFile("cropped", ".png", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            // Always PNG; the library writes JPEG unless another output format is set.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
