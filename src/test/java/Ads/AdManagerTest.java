/*
 * Robolectric tests of AdManager's start-up and lifecycle. staticInit's first argument picks the
 * mediation: 1 for AdMob, 2 for ironSource, and other values fall back to AdMob. The tests read
 * its groups by reflection through AdsFixture.get and compare the class names of their ads. pass
 * lets the given milliseconds go by and runs due tasks, and waitFor polls a condition, optionally
 * with a time limit.
 */
package Ads;

import static Ads.AdsFixture.get;
import static Ads.AdsFixture.init;
import static Ads.AdsFixture.pass;
import static Ads.AdsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ads.mediation.FallbackAdNetwork;

import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;

import host.GameHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** AdManager's init, its AdMob tiers, the ANR rule, the ironSource test suite and the activity's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private ActivityController<AppActivity> activity;

    @Before
    public void setUp() {
        activity = AdsFixture.start();
    }

    @Test
    public void initStartsAdMobAndReplaysPreparesMadeBeforeIt() {
        // Prepares made before init completes are kept and replayed after it, and
        // staticIsLoadingAdVideo already reports true meanwhile.
        AdManager.staticInit(1, 0, 1, true, false, false, false);
        AdManager.staticPrepareAdVideo(false);
        AdManager.staticPrepareInterstitial(true);
        assertTrue(AdManager.staticIsLoadingAdVideo());
        waitFor(() -> FallbackAdNetwork.isInitialized() && GameHost.calls().contains("jniAdANRRateDetected(1)"));
        assertEquals(1, AdManager.getUserANRRate());
        // Mediation counts as inited between 400 and 500 ms after the ANR rate arrives: still
        // false at 400, true by 500.
        pass(400);
        assertFalse(AdManager.isAdMediationInited());
        pass(100);
        assertTrue(AdManager.isAdMediationInited());
        assertEquals(1, AdManager.getAdMediation());
        // The interstitial is replayed first, the video 300 ms later.
        assertEquals(Arrays.asList("jniAdANRRateDetected(1)", "jniAdInterstitialDidCache(10)"), GameHost.calls());
        pass(300);
        // The video cache notice with id 10 arrives twice.
        assertEquals(Arrays.asList("jniAdANRRateDetected(1)", "jniAdInterstitialDidCache(10)", "jniAdVideoDidCache(10)", "jniAdVideoDidCache(10)"), GameHost.calls());
    }

    @Test
    public void mediationTwoStartsIronSourceAndOtherValuesFallBackToAdMob() {
        AdManager.staticInit(2, 0, 0, true, true, true, false);
        waitFor(AdManager::isAdMediationInited);
        assertEquals(2, AdManager.getAdMediation());
        assertTrue(GameHost.calls().contains("jniAdANRRateDetectedIronSource(1)"));
        // ironSource starts with GlobalConfig's app key and all three ad units, and AdMob is never
        // initialized.
        assertTrue(IronSource.events().contains("init dev-ironsource-app-key [REWARDED_VIDEO, INTERSTITIAL, BANNER]"));
        assertTrue(MobileAds.events().isEmpty());

        AdsFixture.start();
        AdManager.staticInit(5, 0, 0, true, false, false, false);
        waitFor(AdManager::isAdMediationInited);
        assertEquals(1, AdManager.getAdMediation());
        assertEquals("initialize", MobileAds.events().get(0));
    }

    @Test
    public void doInitBuildsTheAdMobTiers() {
        // Value mode: the interstitial's value ad, with the top group, is shared with the videos.
        init(1, 1, false, true);
        InterstitialGroup interstitials = (InterstitialGroup) get(AdManager.sharedInstance(), "m_interstitialGroup1");
        VideoAdQueue videos = (VideoAdQueue) get(AdManager.sharedInstance(), "m_videoGroup1");
        // In value mode both regular videos are AdmobValueVideo. The first is the very object the
        // interstitial group uses, and only that one has valueTopEnabled set.
        assertEquals(Arrays.asList("AdmobValueVideo", "AdmobValueVideo"), names(videos.regularAds));
        assertSame(interstitials.interstitials.get(0), videos.regularAds.get(0));
        assertEquals(Arrays.asList(true, false), Arrays.asList(get(videos.regularAds.get(0), "valueTopEnabled"), get(videos.regularAds.get(1), "valueTopEnabled")));

        // Fill 0: the high tier has no unit id in the development build, so a fallback takes its place, and
        // the extra tier is cached last.
        AdsFixture.start();
        init(1, 0, false, false);
        interstitials = (InterstitialGroup) get(AdManager.sharedInstance(), "m_interstitialGroup1");
        videos = (VideoAdQueue) get(AdManager.sharedInstance(), "m_videoGroup1");
        assertEquals(Arrays.asList("FallbackAdNetwork", "FallbackAdNetwork"), names(videos.regularAds));
        assertEquals(Arrays.asList("AdmobExtraVideo"), names(videos.lowPriorityAds));
        assertSame(interstitials.interstitials.get(0), videos.regularAds.get(0));

        AdsFixture.start();
        // Fill 1 drops the extra tier, leaving no low-priority ads.
        init(1, 1, false, false);
        videos = (VideoAdQueue) get(AdManager.sharedInstance(), "m_videoGroup1");
        assertEquals(Arrays.asList("FallbackAdNetwork", "FallbackAdNetwork"), names(videos.regularAds));
        assertEquals(Collections.emptyList(), videos.lowPriorityAds);
    }

    @Test
    public void anrRateFourDisablesAds() {
        // A rate of 4 turns ads off before init. Init then reports done with nothing loaded or
        // shown, and the only host call is the rate itself.
        AdManager.onUserANRRateDetected(4);
        pass(0);
        assertTrue(AdManager.isAdDisable());
        AdManager.staticInit(1, 0, 0, true, false, false, false);
        // Init counts as done at once, with no groups and no SDK started.
        assertTrue(AdManager.isAdMediationInited());
        AdManager.staticPrepareAdVideo(false);
        AdManager.staticPrepareInterstitial(false);
        pass(1000);
        assertFalse(AdManager.staticIsAdVideoCached(false));
        assertFalse(AdManager.staticShowInterstitial(false, false));
        assertEquals(Arrays.asList("jniAdANRRateDetected(4)"), GameHost.calls());
        assertTrue(MobileAds.events().isEmpty());
    }

    @Test
    public void noRateMeasuredSixSecondsAfterInitStartedDisablesAds() {
        // With ANR_RATE forced to 0 and MobileAds blocking init for 6.3 s, no rate arrives within
        // six seconds, so AdManager reports rate 4 itself.
        AdsFixture.set(FallbackAdNetwork.class, "ANR_RATE", 0);
        MobileAds.setInitBlockMillis(6300);
        AdManager.staticInit(1, 0, 0, true, false, false, false);
        AdManager.staticPrepareAdVideo(false);
        waitFor(AdManager::isAdDisable, 7000);
        assertFalse(FallbackAdNetwork.isInitialized());
        assertTrue(GameHost.calls().contains("jniAdANRRateDetected(4)"));
        // Once the SDK answers, init completes, and the prepare made before it is dropped.
        waitFor(AdManager::isAdMediationInited);
        pass(1000);
        assertFalse(GameHost.calls().contains("jniAdVideoDidCache(10)"));
        assertFalse(MobileAds.events().stream().anyMatch(event -> event.contains("load")));
    }

    @Test
    public void ironSourceTestSuiteOpensBeforeInitOrWithIronSource() {
        // Before init the suite opens through ironSource directly. After an AdMob init, the second
        // call does not reach ironSource, whose only other event is the consent that init set.
        AdManager.staticShowIronSourceTestSuite();
        init(1, 0, false, false);
        AdManager.staticShowIronSourceTestSuite();
        assertEquals(Arrays.asList("launchTestSuite", "setConsent true"), IronSource.events());

        AdsFixture.start();
        init(2, 0, false, false);
        // With ironSource as the mediation, the suite also opens after init.
        AdManager.staticShowIronSourceTestSuite();
        assertTrue(IronSource.events().contains("launchTestSuite"));
    }

    @Test
    public void activityLifecycleReachesIronSourceAndTheBanner() {
        init(1, 0, false, false);
        AdBanner.staticShowBanner();
        pass(0);
        activity.pause().resume().pause().stop().destroy();
        // Stop and destroy leave no ironSource event; only pause and resume reach it.
        assertEquals(Arrays.asList("setConsent true", "onPause", "onResume", "onPause"), IronSource.events());
        List<String> banner = new ArrayList<>(MobileAds.events());
        banner.removeIf(event -> !event.startsWith("banner "));
        // subList drops the first banner event, leaving only those the lifecycle caused.
        assertEquals(Arrays.asList("banner pause", "banner resume", "banner pause", "banner destroy"), banner.subList(1, banner.size()));
    }

    private static List<String> names(List<?> ads) {
        List<String> names = new ArrayList<>();
        for (Object ad : ads) {
            // Simple class names, so each tier is identified by its ad class.
            names.add(ad.getClass().getSimpleName());
        }
        return names;
    }
}
