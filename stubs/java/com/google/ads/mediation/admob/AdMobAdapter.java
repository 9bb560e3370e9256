// Stand-in for the Google Mobile Ads SDK's AdMob adapter: the class that names AdMob's own network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
