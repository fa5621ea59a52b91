/*
 * Applies a chosen frame once the interstitial shown on frame selection is closed or fails,
 * carrying the frame's index from CvFrames.onFrameSelected. It writes the decoded frame into the
 * activity's shared field and views, then asks AdManager to load the next interstitial.
 */
package com.pellalix.cv.suit.photoeditor.Activities;

import android.graphics.BitmapFactory;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ads.AdManager;

import utils.ImageFileHelper;

class FrameAfterAdCallback extends FullScreenContentCallback {

    final CvFrames frames;
    final int frameIndex;

    FrameAfterAdCallback(CvFrames frames, int frameIndex) {
        this.frames = frames;
        this.frameIndex = frameIndex;
    }

    @Override public void onAdShowedFullScreenContent() {}

    @Override public void onAdDismissedFullScreenContent() {
        // Clearing the reference means frame picks made before a new ad is stored go straight to
        // the no-ad path in onFrameSelected.
        AdManager.getInstance().interstitialAd = null;
        frames.frameBitmap = BitmapFactory.decodeResource(
                frames.getResources(), ImageFileHelper.frameImages[frameIndex]);
        frames.frameIv.setImageBitmap(frames.frameBitmap);
        frames.frame_recyclerview.setVisibility(View.GONE);
        frames.cv_frames_user_iv.setVisibility(View.VISIBLE);
        AdManager.getInstance().loadInterstitial(frames);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError e) {
        super.onAdFailedToShowFullScreenContent(e);
        // When the ad cannot be shown the frame is applied and the next ad loaded, as on dismissal.
        onAdDismissedFullScreenContent();
    }
}
