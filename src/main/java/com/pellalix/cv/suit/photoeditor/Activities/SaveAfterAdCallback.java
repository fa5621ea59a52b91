/*
 * Runs the pending save once the interstitial shown from the save button is closed or fails to
 * show, so the image is saved in both cases.
 */
package com.pellalix.cv.suit.photoeditor.Activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ads.AdManager;

class SaveAfterAdCallback extends FullScreenContentCallback {

    final CvFrames frames;

    SaveAfterAdCallback(CvFrames frames) {
        this.frames = frames;
    }

    @Override public void onAdShowedFullScreenContent() {}

    @Override public void onAdDismissedFullScreenContent() {
        // Clearing the shared reference makes later saves skip the ad path until another ad is
        // stored there.
        AdManager.getInstance().interstitialAd = null;
        frames.saveImageToStorage();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError e) {
        super.onAdFailedToShowFullScreenContent(e);
        // When the ad cannot be shown the reference is cleared and the save goes ahead.
        AdManager.getInstance().interstitialAd = null;
        frames.saveImageToStorage();
    }
}
