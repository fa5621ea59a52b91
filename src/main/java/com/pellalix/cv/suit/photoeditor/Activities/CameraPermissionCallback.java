/*
 * Handles the outcome of the camera button's permission request for CvFrames: a grant records the
 * camera action and launches the camera, a denial shows a toast, and a rationale case opens the
 * settings dialog.
 */
package com.pellalix.cv.suit.photoeditor.Activities;

import android.widget.Toast;

import com.pellalix.cv.suit.photoeditor.R;

import base.PermissionListener;

class CameraPermissionCallback implements PermissionListener {

    final CvFrames frames;

    CameraPermissionCallback(CvFrames frames) {
        this.frames = frames;
    }

    @Override
    public void onPermissionGranted() {
        frames.frame_action = R.id.frames_btn_camera;
        frames.launchCameraIntent();
    }

    @Override
    public void onPermissionDenied() {
        Toast.makeText(frames, frames.getResources().getString(R.string.cv_permission_denied), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onPermissionRationale() {
        CvFrames.requestPermissionsDialog(frames);
    }
}
