// Stand-in for the Google Mobile Ads SDK (AdMob): which adapter served an ad (here always AdMob's own).
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
