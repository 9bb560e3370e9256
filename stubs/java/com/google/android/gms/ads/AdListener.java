// Stand-in for the Google Mobile Ads SDK (AdMob): events of a banner's loads.
package com.google.android.gms.ads;

/**
 * Only two of the real AdListener's callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
