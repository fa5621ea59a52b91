/*
 * Clears the shared AdMob interstitial in AdManager once the ad is dismissed or fails to show, so
 * the null check in ImportPicFragment.loadAdmobInterstitial loads a new one next time.
 */
package app.creation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ads.AdManager;

class InterstitialCallback extends FullScreenContentCallback {

    @Override
    public void onAdDismissedFullScreenContent() {
        AdManager.getInstance().adMobInterstitial = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        AdManager.getInstance().adMobInterstitial = null;
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }
}
