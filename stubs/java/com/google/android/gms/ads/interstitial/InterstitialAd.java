// Stand-in for the Google Mobile Ads SDK (AdMob): an interstitial ad (see MobileAds for what the driver
// decides).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Decides fill at load and answers on the main looper; show ignores the Activity, which the SDK
 * displays the ad in.
 */
public class InterstitialAd extends MobileAds.FullScreenAd {
    private InterstitialAd(String unitId) {
        super(unitId);
    }

    public static void load(Context context, final String unitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        final boolean fills = fills("interstitial", unitId, request);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (fills) {
                    callback.onAdLoaded(new InterstitialAd(unitId));
                } else {
                    callback.onAdFailedToLoad(noFill());
                }
            }
        });
    }

    public void show(Activity activity) {
        showAd();
    }
}
