package ads;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pellalix.cv.suit.photoeditor.R;

import java.util.function.Consumer;

/**
 * Holds the interstitials the screens show: the AdMob one of the import screen (adMobInterstitial),
 * the one of the editors (interstitialAd) and the AppLovin one. A field is null until its ad has
 * loaded, and the screens clear it once the ad is shown.
 */
public class AdManager {
    private static AdManager instance;

    public InterstitialAd adMobInterstitial;
    public InterstitialAd interstitialAd;
    public MaxInterstitialAd appLovinInterstitial = new MaxInterstitialAd("applovin_interstitial");

    /**
     * Created on first use; every caller after that shares the same instance and its ad fields.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Loads the import screen's AdMob interstitial, and the AppLovin one when it is not ready. */
    public void loadAdMobInterstitial(Activity activity) {
        load(activity, ad -> adMobInterstitial = ad);
        // A ready AppLovin ad is kept rather than loaded again.
        if (!appLovinInterstitial.isReady()) {
            appLovinInterstitial.loadAd();
        }
    }

    public void loadInterstitial(Activity activity) {
        load(activity, ad -> interstitialAd = ad);
    }

    private void load(Activity activity, Consumer<InterstitialAd> target) {
        // Both AdMob loads use the same ad unit id from resources. Each result goes only to the
        // field its caller chose.
        InterstitialAd.load(activity, activity.getString(R.string.admob_interstitial),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        target.accept(ad);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load sets the field to null, dropping any ad that loaded
                        // earlier into it.
                        target.accept(null);
                    }
                });
    }
}
