/*
 * Handles the outcome of the camera permission request for ImportPicFragment. On grant it launches
 * the system camera, which writes into a fresh temp file, under request code 1; the fragment's
 * onActivityResult turns that result into a crop. Denial shows a toast, and a rationale request
 * defers to the fragment's settings dialog.
 */
package app.creation;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pellalix.cv.suit.photoeditor.R;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;

import base.PermissionListener;

class CameraPermissionListener implements PermissionListener {
    final ImportPicFragment fragment;

    CameraPermissionListener(ImportPicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionDenied() {
        Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.cv_permission_denied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionGranted() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no installed app handles image capture.
        if (captureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            File imageFile = null;
            try {
                // Also stores the file's URI in cameraUri for the crop step; on IOException
                // nothing is launched.
                imageFile = fragment.createCameraFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (imageFile != null) {
                // The camera app writes through a content URI whose authority must match the
                // declared FileProvider.
                Uri imageUri = FileProvider.getUriForFile(fragment.getActivity(), "com.pellalix.cv.suit.photoeditor.fileprovider", imageFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startFragmentActivityForResult(fragment,captureIntent, 1);
            }
        }
    }

    @Override
    public void onPermissionRationale() {
        fragment.showPermissionRationale();
    }

    /**
     * Logs a fixed line, then starts the activity from the fragment; a null intent is ignored.
     */
    public static void startFragmentActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null){
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
