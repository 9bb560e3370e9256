/*
 * Robolectric tests that drive the banner through AdBanner's static entry points. Each test checks
 * what the game host was told, how the view was placed, and what the fake SDKs recorded. Every
 * test starts from AdsFixture.start, which returns the activity controller. placedBanner finds the
 * banner in the content view's last child, the container AppActivity added, and asserts that it
 * sits alone at the bottom centre.
 */
package Ads;

import static Ads.AdsFixture.pass;
import static Ads.AdsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import host.GameHost;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The banner through AdBanner's entry points: AdMob for mediation 1, ironSource for 2. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        controller = AdsFixture.start();
        activity = controller.get();
    }

    @Test
    public void bannerShownBeforeInitShowsAtTheBottomCentreOnceInitCompletes() {
        // Showing before init is remembered: nothing is displayed yet, and the banner appears once
        // init completes.
        AdBanner.staticShowBanner();
        AdManager.staticInit(1, 0, 0, true, false, true, false);
        assertFalse(AdBanner.staticIsBannerDisplaying());
        waitFor(AdBanner::staticIsBannerDisplaying);
        AdView banner = (AdView) placedBanner();
        // The adaptive banner of the 320 dp wide test screen is 53 pixels high.
        assertEquals(Arrays.asList("jniAdANRRateDetected(1)", "jniAdBannerWillDisplay(53.0)"), GameHost.calls());
        GameHost.reset();

        // Dismissing hides the view as INVISIBLE rather than removing it, so the same AdView comes
        // back on the next show.
        AdBanner.staticDismissBanner();
        pass(0);
        assertEquals(Arrays.asList("jniAdBannerWillDismiss()"), GameHost.calls());
        assertFalse(AdBanner.staticIsBannerDisplaying());
        assertEquals(View.INVISIBLE, banner.getVisibility());

        AdBanner.staticShowBanner();
        pass(0);
        assertTrue(AdBanner.staticIsBannerDisplaying());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Exactly one banner load across the test: showing again after a dismiss reuses the loaded
        // ad instead of loading another.
        assertEquals(1, MobileAds.events().stream().filter(event -> event.startsWith("banner ") && event.contains(" load ")).count());
    }

    @Test
    public void aReopenedActivityHoldsTheBanner() {
        AdManager.staticInit(1, 0, 0, true, false, true, false);
        AdBanner.staticShowBanner();
        waitFor(AdBanner::staticIsBannerDisplaying);
        // The first activity is destroyed and a new one built, and the banner must land in the new
        // activity's container.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AdBanner.staticShowBanner();
        waitFor(AdBanner::staticIsBannerDisplaying);
        assertTrue(placedBanner() instanceof AdView);
    }

    @Test
    public void ironSourceBannerRetriesAFailedLoadOnTheNextShow() {
        AdManager.staticInit(2, 0, 0, true, false, true, false);
        waitFor(AdManager::isAdMediationInited);
        GameHost.reset();
        // The first ironSource load fails, and the show tells the game host nothing. The next show
        // loads again and succeeds within the same pass.
        IronSource.failNextLoads(1);
        AdBanner.staticShowBanner();
        pass(0);
        assertFalse(AdBanner.staticIsBannerDisplaying());
        assertEquals(Arrays.asList(), GameHost.calls());

        AdBanner.staticShowBanner();
        pass(0);
        assertTrue(AdBanner.staticIsBannerDisplaying());
        float density = activity.getResources().getDisplayMetrics().density;
        // ironSource's banner is 50 dp high, reported in pixels; at density 2, for example, the
        // call reads jniAdBannerWillDisplay(100.0).
        assertEquals(Arrays.asList("jniAdBannerWillDisplay(" + 50 * density + ")"), GameHost.calls());
        IronSourceBannerLayout banner = (IronSourceBannerLayout) placedBanner();
        // The loaded ad view sits inside the ironSource layout.
        assertNotNull(banner.getChildAt(0));
    }

    /** The banner view in AppActivity's banner container, checked to sit at the bottom centre. */
    private View placedBanner() {
        View banner = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup content = (ViewGroup) banner;
        // AppActivity adds its banner container after the game view, so the container is the
        // content view's last child.
        RelativeLayout container = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, container.getChildCount());
        View view = container.getChildAt(0);
        int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
        // RelativeLayout rules are an int array indexed by verb, and TRUE marks a rule as set.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        return view;
    }
}
