/*
 * Handles the gallery permission outcome for ImportPicFragment: on grant it opens the system image
 * picker through the fragment's galleryLauncher, whose callback starts the crop; denial shows a
 * short toast and a rationale defers to the fragment's settings dialog.
 */
package app.creation;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pellalix.cv.suit.photoeditor.R;

import base.PermissionListener;

class GalleryPermissionListener implements PermissionListener {
    final ImportPicFragment fragment;

    GalleryPermissionListener(ImportPicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionDenied() {
        Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.cv_permission_denied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionGranted() {
        Intent pickImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.galleryLauncher.launch(pickImage);
    }

    @Override
    public void onPermissionRationale() {
        fragment.showPermissionRationale();
    }
}
