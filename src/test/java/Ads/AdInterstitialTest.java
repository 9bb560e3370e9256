/*
 * Robolectric tests of interstitials through AdManager's static entry points. Each test inits one
 * mediation, then prepares, shows and closes ads through the fake SDKs, and checks the events the
 * game host saw, tagged with the network's type code. The cache notice that follows each dismissal
 * shows that the group loads its next ad on its own.
 */
package Ads;

import static Ads.AdsFixture.init;
import static Ads.AdsFixture.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;

import host.GameHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Interstitials through AdManager's entry points, for AdMob (id 10) and ironSource (id 14). */
@RunWith(RobolectricTestRunner.class)
public class AdInterstitialTest {
    @Before
    public void setUp() {
        AdsFixture.start();
    }

    @Test
    public void admobInterstitialCachesShowsAndReloads() {
        init(1, 0, false, false);
        AdManager.staticPrepareInterstitial(true);
        pass(0);
        assertEquals(Arrays.asList("jniAdInterstitialDidCache(10)"), GameHost.calls());

        assertTrue(AdManager.staticShowInterstitial(true, false));
        pass(0);
        MobileAds.closeAd();
        pass(0);
        assertEquals(Arrays.asList("jniAdInterstitialDidCache(10)", "jniAdInterstitialDidShow(10)", "jniAdInterstitialDidDismiss(10)", "jniAdInterstitialDidCache(10)"), GameHost.calls());
    }

    @Test
    public void anAdLoadedWhileTheLastOneShowsOutlivesItsDismissal() {
        init(1, 0, false, false);
        AdManager.staticPrepareInterstitial(false);
        pass(0);
        assertTrue(AdManager.staticShowInterstitial(false, false));
        pass(0);
        // A second ad is prepared while the first is still on screen. Closing the first must not
        // discard it, even though the load that follows fails, so the next show still succeeds.
        AdManager.staticPrepareInterstitial(false);
        pass(0);
        MobileAds.failNextLoads(1);
        MobileAds.closeAd();
        pass(0);
        assertTrue(AdManager.staticShowInterstitial(false, false));
    }

    @Test
    public void ironSourceInterstitialCachesShowsAndReloads() {
        init(2, 0, true, false);
        AdManager.staticPrepareInterstitial(false);
        pass(0);
        assertEquals(Arrays.asList("jniAdInterstitialDidCache(14)"), GameHost.calls());

        assertTrue(AdManager.staticShowInterstitial(false, false));
        pass(0);
        IronSource.closeAd();
        pass(0);
        assertEquals(Arrays.asList("jniAdInterstitialDidCache(14)", "jniAdInterstitialDidShow(14)", "jniAdInterstitialDidDismiss(14)", "jniAdInterstitialDidCache(14)"), GameHost.calls());
    }

    @Test
    public void aFailedFillIsLoadedAgainWhenTheShowFindsNoAd() {
        init(1, 0, false, false);
        MobileAds.failNextLoads(1);
        AdManager.staticPrepareInterstitial(false);
        pass(0);
        // A failed load reports nothing to the game host.
        assertEquals(Arrays.asList(), GameHost.calls());
        // The show finds no ad and returns false, but it asks for a load, whose cache notice
        // arrives on the next pass.
        assertFalse(AdManager.staticShowInterstitial(false, false));
        pass(0);
        assertEquals(Arrays.asList("jniAdInterstitialDidCache(10)"), GameHost.calls());
    }
}
