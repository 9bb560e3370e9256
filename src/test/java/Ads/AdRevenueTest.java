/*
 * Checks how revenue from shown ads becomes Firebase events, a running total and stored eCPM
 * values. It does so by showing ads or calling AdRevenueTracker directly, then reading the
 * recorded FirebaseAnalytics events and the TaichiTroasCache preferences. Each test starts from
 * AdsFixture.start, which clears the ad singletons and recorded calls but keeps stored
 * preferences. Time moves only when pass is called, so each prepare or show step is followed by
 * pass(0) before anything is asserted.
 */
package Ads;

import static Ads.AdsFixture.init;
import static Ads.AdsFixture.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import Analysis.Firebase.FirebaseConfig;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ad revenue: AdMob paid events and ironSource impressions, the running total, eCPM and value groups. */
@RunWith(RobolectricTestRunner.class)
public class AdRevenueTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        // The activity is kept only so that prefs can open its preferences.
        activity = AdsFixture.start().get();
    }

    @Test
    public void paidEventsOfShownAdsAreLoggedAndTotalledFromOneCent() {
        // Arguments: mediation 1 with fill 1, auto cache not disabled, value groups off.
        init(1, 1, false, false);
        showVideoPaying(4000);
        assertEquals(Arrays.asList("Ad_Impression_Revenue {currency=USD, precisionType=PRECISE, value=0.004}"), FirebaseAnalytics.loggedEvents());
        // 4000 micros is 0.004 USD, below one cent, so no total event is sent yet and the amount
        // waits in the cache.
        assertEquals(0.004f, prefs().getFloat("TaichiTroasCache", 0), 1e-6);

        showVideoPaying(7000);
        List<String> events = FirebaseAnalytics.loggedEvents();
        // The total is kept as a float: 0.011 reads back as 0.010999999940395355.
        assertEquals("Total_Ads_Revenue_001 {currency=USD, value=0.010999999940395355}", events.get(2));
        // Once 0.004 + 0.007 = 0.011 reaches one cent, the total event comes third, after the two
        // impression events, and the cache drops to 0; the default of -1 makes a missing key fail.
        assertEquals(0f, prefs().getFloat("TaichiTroasCache", -1), 0);
    }

    @Test
    public void ironSourceImpressionsAreTracked() {
        init(2, 0, false, false);
        // Sets the revenue that the next ironSource impression reports.
        IronSource.setImpressionRevenue(0.02);
        AdManager.staticPrepareInterstitial(false);
        pass(0);
        AdManager.staticShowInterstitial(false, false);
        pass(0);
        // One impression gives three events in this order, and 0.02 is already above one cent, so
        // the total follows at once.
        assertEquals(Arrays.asList(
                "ad_impression {ad_format=interstitial, ad_platform=ironSource, ad_source=ironsource, ad_unit_name=Bidding, currency=USD, value=0.02}",
                "Ad_Impression_Revenue {currency=USD, precisionType=UNKNOWN, value=0.02}",
                "Total_Ads_Revenue_001 {currency=USD, value=0.019999999552965164}"), FirebaseAnalytics.loggedEvents());
    }

    @Test
    public void ecpmIsTheAverageOfTheLastThreeSamplesOfItsType() {
        // Four rewarded samples (type 1); only the last three count, so 9000 is left out of the
        // average.
        for (long micros : new long[] {9000, 2000, 3000, 6000}) {
            AdRevenueTracker.trackAdValue(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", micros), 1);
        }
        // Interstitial samples (type 2) of 1500 and then 0 leave the eCPM at 1.5, so the zero
        // sample is not averaged in.
        AdRevenueTracker.trackAdValue(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 1500), 2);
        AdRevenueTracker.trackAdValue(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 0), 2);
        // (2000 + 3000 + 6000) / 3 micros a view is 3.66 USD a thousand views, kept in hundredths.
        assertEquals(366, prefs().getLong("RewardAdEcpm", 0));
        // The stored 366 hundredths read back as 3.66 USD.
        assertEquals(3.66, AdRevenueTracker.getRewardEcpm(), 1e-9);
        assertEquals(1.5, AdRevenueTracker.getInterstitialEcpm(), 1e-9);
    }

    @Test
    public void valueTiersAskForTheGroupOfTheStoredEcpm() {
        // Remote thresholds are comma-separated eCPM levels, one list per ad type.
        FirebaseRemoteConfig.setServerValue("ad_mediation_video_value", "1,5,10");
        FirebaseRemoteConfig.setServerValue("ad_mediation_interstitial_value", "2,4");
        // update fetches and activates the values, and pass(0) runs its completion before the
        // samples are recorded.
        FirebaseConfig.update();
        pass(0);
        // 6000 micros puts the rewarded eCPM at 6, and 3000 puts the interstitial eCPM at 3.
        AdRevenueTracker.trackAdValue(new AdValue(AdValue.PrecisionType.PRECISE, "USD", 6000), 1);
        AdRevenueTracker.trackAdValue(new AdValue(AdValue.PrecisionType.PRECISE, "USD", 3000), 2);

        // Value groups are enabled this time, so load requests carry a UserValueGroup.
        init(1, 0, false, true);
        AdManager.staticPrepareAdVideo(false);
        AdManager.staticPrepareInterstitial(false);
        pass(0);
        // Video thresholds 1, 5, 10 and eCPM 6: the top tier asks for the next group, the other for the one
        // reached; interstitial thresholds 2, 4 and eCPM 3 give the next group.
        List<String> groups = new ArrayList<>();
        for (String event : MobileAds.events()) {
            // Keeps the ad format and group of each load request that names one, such as "rewarded
            // Value10".
            Matcher group = Pattern.compile("(\\w+) load .*UserValueGroup=(\\w+)").matcher(event);
            if (group.find()) {
                groups.add(group.group(1) + " " + group.group(2));
            }
        }
        // The rewarded format is requested twice, top tier first, with the interstitial request in
        // between.
        assertEquals(Arrays.asList("rewarded Value10", "interstitial Value4", "rewarded Value5"), groups);
    }

    /**
     * Prepares a rewarded video, sets the paid value the next AdMob show reports, shows the video
     * and closes it; the last pass(0) runs the close and paid callbacks.
     */
    private void showVideoPaying(long micros) {
        AdManager.staticPrepareAdVideo(false);
        pass(0);
        MobileAds.setPaidValue(micros, AdValue.PrecisionType.PRECISE);
        AdManager.staticShowAdVideo(false, false);
        MobileAds.closeAd();
        pass(0);
    }

    /**
     * Mode 0 is private; this file holds the cached revenue and the eCPM values.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("TaichiTroasCache", 0);
    }
}
