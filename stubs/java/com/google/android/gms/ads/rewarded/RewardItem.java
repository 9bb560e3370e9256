// Stand-in for the Google Mobile Ads SDK (AdMob): the reward that a rewarded ad granted.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here; the real one gives the reward's amount and type.
 */
public interface RewardItem {
}
