/*
 * Plays rewarded videos through AdManager's static entry points and checks the callbacks sent to
 * the game, as GameHost records them. AdMob runs as mediation 1 with id 10 and ironSource as
 * mediation 2 with id 14. Callbacks run only when the main looper is advanced, so the tests
 * alternate prepare or show with pass. GameHost.reset between steps leaves only the calls of the
 * next step. The failure tests call AdsFixture.start again partway through, so the second network
 * begins from a fresh state.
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

/** Rewarded video through AdManager's entry points, for AdMob (id 10) and ironSource (id 14). */
@RunWith(RobolectricTestRunner.class)
public class AdVideoTest {
    @Before
    public void setUp() {
        AdsFixture.start();
    }

    @Test
    public void admobVideoCachesShowsRewardsAndReloads() {
        init(1, 1, false, false);
        AdManager.staticPrepareAdVideo(false);
        // Loading is already flagged right after prepare, before any callback has run.
        assertTrue(AdManager.staticIsLoadingAdVideo());
        pass(0);
        // One prepare at fill 1 gives two DidCache(10) calls; the failure test shows that two
        // loads must both fail before DidCacheFailed.
        assertEquals(Arrays.asList("jniAdVideoDidCache(10)", "jniAdVideoDidCache(10)"), GameHost.calls());
        assertFalse(AdManager.staticIsLoadingAdVideo());
        assertTrue(AdManager.staticIsAdVideoCached(false));
        GameHost.reset();

        // show returns true at once, but DidShow arrives only after pass(0).
        assertTrue(AdManager.staticShowAdVideo(false, false));
        pass(0);
        assertEquals(Arrays.asList("jniAdVideoDidShow(10)"), GameHost.calls());
        MobileAds.closeAd();
        pass(0);
        // The calls were not reset after DidShow; closing gives Completed before Dismiss, and the
        // video loads again at once, so DidCache follows.
        assertEquals(Arrays.asList("jniAdVideoDidShow(10)", "jniAdVideoCompleted(10)", "jniAdVideoDidDismiss(10)", "jniAdVideoDidCache(10)"), GameHost.calls());
    }

    @Test
    public void ironSourceVideoCachesShowsRewardsAndReloads() {
        // Auto cache is disabled, so the ironSource video loads only when prepared.
        init(2, 0, true, false);
        AdManager.staticPrepareAdVideo(false);
        pass(0);
        assertEquals(Arrays.asList("jniAdVideoDidCache(14)"), GameHost.calls());
        GameHost.reset();

        assertTrue(AdManager.staticShowAdVideo(false, false));
        pass(0);
        // ironSource ads are closed through its own class, and the same four calls as with AdMob
        // follow.
        IronSource.closeAd();
        pass(0);
        assertEquals(Arrays.asList("jniAdVideoDidShow(14)", "jniAdVideoCompleted(14)", "jniAdVideoDidDismiss(14)", "jniAdVideoDidCache(14)"), GameHost.calls());
    }

    @Test
    public void ironSourceAutomaticModeCachesWithoutPrepare() {
        // Same as init but with auto cache enabled (fifth argument false) and no prepare:
        // ironSource caches by itself once mediation is initialised.
        AdManager.staticInit(2, 0, 0, true, false, false, false);
        // GameHost is not reset here, so the DidCache sent during init is still in the calls.
        AdsFixture.waitFor(AdManager::isAdMediationInited);
        assertTrue(GameHost.calls().contains("jniAdVideoDidCache(14)"));
        assertTrue(AdManager.staticIsAdVideoCached(false));
    }

    @Test
    public void failedFillsReportCacheFailedOnceEveryTierFailed() {
        init(1, 1, false, false);
        // Both AdMob loads fail.
        MobileAds.failNextLoads(2);
        AdManager.staticPrepareAdVideo(false);
        pass(0);
        // The second tier is tried 1 s after the first failed.
        assertEquals(Arrays.asList(), GameHost.calls());
        pass(1000);
        // DidCacheFailed carries no id and is sent once, only after the second tier has failed as
        // well.
        assertEquals(Arrays.asList("jniAdVideoDidCacheFailed()"), GameHost.calls());
        assertFalse(AdManager.staticIsAdVideoCached(false));

        AdsFixture.start();
        init(2, 0, true, false);
        // A single failed ironSource load is reported without the 1 s delay that AdMob needs.
        IronSource.failNextLoads(1);
        AdManager.staticPrepareAdVideo(false);
        pass(0);
        assertEquals(Arrays.asList("jniAdVideoDidCacheFailed()"), GameHost.calls());
    }

    @Test
    public void failedShowsReportShowFailed() {
        init(1, 1, false, false);
        AdManager.staticPrepareAdVideo(false);
        pass(0);
        // The next show fails, and DidShowFailed carries the network id.
        MobileAds.failNextShow();
        AdManager.staticShowAdVideo(false, false);
        pass(0);
        assertTrue(GameHost.calls().contains("jniAdVideoDidShowFailed(10)"));

        AdsFixture.start();
        init(2, 0, true, false);
        AdManager.staticPrepareAdVideo(false);
        pass(0);
        IronSource.failNextShow();
        AdManager.staticShowAdVideo(false, false);
        pass(0);
        assertTrue(GameHost.calls().contains("jniAdVideoDidShowFailed(14)"));
    }
}
