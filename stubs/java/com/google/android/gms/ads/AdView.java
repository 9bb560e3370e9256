// Stand-in for the Google Mobile Ads SDK (AdMob): a banner view. A load fills when the view has a unit id
// and the driver did not make it fail (MobileAds.failNextLoads); the answer comes on the main thread, and a
// filled banner pays the value that the driver gave (MobileAds.setPaidValue).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize = null;
    private String adUnitId = null;
    private AdListener adListener = null;
    private OnPaidEventListener onPaidEventListener = null;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Size and unit id can be set again here; the real AdView throws IllegalStateException on a
     * second set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fills = MobileAds.fills("banner " + adSize, adUnitId, request);
        MobileAds.onMain(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (!fills) {
                    adListener.onAdFailedToLoad(LoadAdError.noFill());
                    return;
                }
                adListener.onAdLoaded();
                AdValue value = MobileAds.takePaidValue();
                if (value != null && onPaidEventListener != null) {
                    onPaidEventListener.onPaidEvent(value);
                }
            }
        });
    }

    public void pause() {
        MobileAds.record("banner pause");
    }

    public void resume() {
        MobileAds.record("banner resume");
    }

    public void destroy() {
        MobileAds.record("banner destroy");
        adListener = null;
    }
}
