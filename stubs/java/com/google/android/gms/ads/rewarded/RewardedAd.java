// Stand-in for the Google Mobile Ads SDK (AdMob): a rewarded ad (see MobileAds for what the driver decides).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Grants the reward only when the driver closes the ad, before dismissal; show ignores the
 * Activity, which the SDK displays in.
 */
public class RewardedAd extends MobileAds.FullScreenAd {
    private OnUserEarnedRewardListener rewardListener = null;

    private RewardedAd(String unitId) {
        super(unitId);
    }

    public static void load(Context context, final String unitId, AdRequest request, final RewardedAdLoadCallback callback) {
        final boolean fills = fills("rewarded", unitId, request);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (fills) {
                    callback.onAdLoaded(new RewardedAd(unitId));
                } else {
                    callback.onAdFailedToLoad(noFill());
                }
            }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        rewardListener = listener;
        showAd();
    }

    @Override
    protected void close() {
        rewardListener.onUserEarnedReward(new RewardItem() {});
        super.close();
    }
}
