/*
 * Logs every AppLovin MAX full-screen ad event under its own tag. Load, display, click and hide
 * events log the ad's network name, and load and display failures log the error code. It only logs
 * and changes no ad or app state.
 */
package app.creation;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

class MaxAdLogListener implements MaxAdListener {
    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.i("MaxAdFull->load->", ad.getNetworkName());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.i("MaxAdFull->loadFailed->", String.valueOf(error.getCode()));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.i("MaxAdFull->Disp->", ad.getNetworkName());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.i("MaxAdFull->DisplFail->", String.valueOf(error.getCode()));
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.i("MaxAdFull->Clicked->", ad.getNetworkName());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.i("MaxAdFull->Hide->", ad.getNetworkName());

    }
}
