/*
 * Finishes a pending save once an interstitial ad is gone. When the ad is dismissed or cannot be
 * shown, the held ad is cleared from AdManager and the editor's saveImage runs.
 */
package com.pellalix.cv.suit.photoeditor.Activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ads.AdManager;

class InterstitialCallback extends FullScreenContentCallback {
    final CvEditorActivity editor;

    InterstitialCallback(CvEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Clearing the ad lets loadInterstitialAd fetch a new one after the next save click.
        AdManager.getInstance().interstitialAd = null;
        editor.saveImage();
    }

    /**
     * When the ad fails to show, it is cleared and the save goes ahead without it.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        AdManager.getInstance().interstitialAd = null;
        editor.saveImage();
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }
}
