// Stand-in for the ironSource LevelPlay mediation SDK: its entry point, and the driver's side of the
// stand-in. Initialising completes on the main thread. Loads fill once the SDK was initialised with an app
// key, unless the driver makes the next one fail; the SDK reloads rewarded videos by itself when the app set
// the automatic rewarded listener. An ad shows at once and stays on screen until the driver closes it
// (closeAd): a rewarded video then grants its reward. Impression data comes only with a revenue that the
// driver gives (setImpressionRevenue), for the next ad shown. Listeners are called on the main thread, and
// every call is recorded for the driver to read.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoBaseListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All SDK and driver state lives in static fields guarded by the class lock, and listeners are
 * called outside that lock, from values read inside it. Each load goes through fills, which
 * records the call, fills only with a non-empty app key and no failing loads left, and lowers that
 * count by one, never below zero. startShow decides a show and clears that unit's readiness, so
 * one fill gives one show, which closeAd later ends. reportImpression spends the driver's revenue
 * on the first ad that reports, and reset returns every field to its start value.
 */
public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final List<String> events = new ArrayList<>();
    private static String appKey = null;
    private static Boolean consent = null;
    private static int failingLoads = 0;
    private static boolean failNextShow = false;
    private static Double impressionRevenue = null;
    private static AD_UNIT shownAd = null;
    private static boolean interstitialReady = false;
    private static boolean rewardedAvailable = false;
    private static LevelPlayInterstitialListener interstitialListener = null;
    private static LevelPlayRewardedVideoBaseListener rewardedListener = null;
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();

    /** The driver's part: forgets the recorded calls, the SDK's state and the driver's settings. */
    public static synchronized void reset() {
        events.clear();
        appKey = null;
        consent = null;
        failingLoads = 0;
        failNextShow = false;
        impressionRevenue = null;
        shownAd = null;
        interstitialReady = false;
        rewardedAvailable = false;
        interstitialListener = null;
        rewardedListener = null;
        impressionListeners.clear();
    }

    /** The recorded calls, in order. */
    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** The consent flag that the app gave, or null. */
    public static synchronized Boolean consent() {
        return consent;
    }

    /** The driver's part: the next `count` loads get no fill. */
    public static synchronized void failNextLoads(int count) {
        failingLoads = count;
    }

    /** The driver's part: the next ad fails to show. */
    public static synchronized void failNextShow() {
        failNextShow = true;
    }

    /** The driver's part: the revenue, in USD, of the next ad shown. */
    public static synchronized void setImpressionRevenue(double revenue) {
        impressionRevenue = revenue;
    }

    /** The driver's part: the player closes the ad on screen. */
    public static void closeAd() {
        AD_UNIT ad;
        synchronized (IronSource.class) {
            ad = shownAd;
            shownAd = null;
        }
        if (ad == null) {
            return;
        }
        record("close " + ad);
        if (ad == AD_UNIT.INTERSTITIAL) {
            interstitialListener.onAdClosed(new AdInfo());
        } else {
            rewardedListener.onAdRewarded(new Placement(), new AdInfo());
            rewardedListener.onAdClosed(new AdInfo());
            loadAutomaticRewarded();
        }
    }

    public static void init(Context context, String key, final InitializationListener listener, AD_UNIT... adUnits) {
        record("init " + key + " " + Arrays.toString(adUnits));
        synchronized (IronSource.class) {
            appKey = key;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete();
                loadAutomaticRewarded();
            }
        });
    }

    public static synchronized void setConsent(boolean value) {
        events.add("setConsent " + value);
        consent = value;
    }

    /**
     * Only recorded in this stub, whereas the real SDK uses onResume and onPause to follow the
     * activity's lifecycle.
     */
    public static void onResume(Activity activity) {
        record("onResume");
    }

    public static void onPause(Activity activity) {
        record("onPause");
    }

    /**
     * Only recorded in this stub, whereas the real SDK opens its integration test suite screen.
     */
    public static void launchTestSuite(Context context) {
        record("launchTestSuite");
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        synchronized (IronSource.class) {
            impressionListeners.add(listener);
        }
    }

    public static synchronized void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static synchronized void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static synchronized void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static synchronized boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadInterstitial() {
        final boolean fills = fills("loadInterstitial");
        final LevelPlayInterstitialListener listener = interstitialListener;
        onMain(new Runnable() {
            @Override
            public void run() {
                synchronized (IronSource.class) {
                    interstitialReady = fills;
                }
                if (fills) {
                    listener.onAdReady(new AdInfo());
                } else {
                    listener.onAdLoadFailed(noFill());
                }
            }
        });
    }

    public static void showInterstitial() {
        if (!startShow(AD_UNIT.INTERSTITIAL)) {
            interstitialListener.onAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"), new AdInfo());
            return;
        }
        interstitialListener.onAdOpened(new AdInfo());
        interstitialListener.onAdShowSucceeded(new AdInfo());
        reportImpression("interstitial");
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return rewardedAvailable;
    }

    public static void loadRewardedVideo() {
        final boolean fills = fills("loadRewardedVideo");
        final LevelPlayRewardedVideoManualListener listener = (LevelPlayRewardedVideoManualListener) rewardedListener;
        onMain(new Runnable() {
            @Override
            public void run() {
                synchronized (IronSource.class) {
                    rewardedAvailable = fills;
                }
                if (fills) {
                    listener.onAdReady(new AdInfo());
                } else {
                    listener.onAdLoadFailed(noFill());
                }
            }
        });
    }

    public static void showRewardedVideo() {
        if (!startShow(AD_UNIT.REWARDED_VIDEO)) {
            rewardedListener.onAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"), new AdInfo());
            return;
        }
        rewardedListener.onAdOpened(new AdInfo());
        reportImpression("rewarded_video");
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        record("createBanner " + size);
        return new IronSourceBannerLayout(activity, size);
    }

    /** A filled banner places its creative in the layout through BannerViewAttacher. */
    public static void loadBanner(final IronSourceBannerLayout layout) {
        final boolean fills = fills("loadBanner");
        onMain(new Runnable() {
            @Override
            public void run() {
                if (layout.listener == null) {
                    return;
                }
                if (!fills) {
                    layout.listener.onAdLoadFailed(noFill());
                    return;
                }
                View creative = new View(layout.getContext());
                new BannerViewAttacher(layout, creative, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)).run();
                layout.listener.onAdLoaded(new AdInfo());
                reportImpression("banner");
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        record("destroyBanner");
        layout.listener = null;
        layout.removeAllViews();
    }

    private static synchronized void record(String event) {
        events.add(event);
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static synchronized boolean fills(String call) {
        events.add(call);
        boolean fills = appKey != null && !appKey.isEmpty() && failingLoads == 0;
        failingLoads = Math.max(0, failingLoads - 1);
        return fills;
    }

    private static IronSourceError noFill() {
        return new IronSourceError(509, "No ads to show");
    }

    private static synchronized boolean startShow(AD_UNIT unit) {
        events.add("show " + unit);
        boolean ready = unit == AD_UNIT.INTERSTITIAL ? interstitialReady : rewardedAvailable;
        boolean shows = ready && !failNextShow;
        failNextShow = false;
        if (shows) {
            shownAd = unit;
            interstitialReady &= unit != AD_UNIT.INTERSTITIAL;
            rewardedAvailable &= unit != AD_UNIT.REWARDED_VIDEO;
        }
        return shows;
    }

    /** Automatic rewarded mode: the SDK loads the next video by itself. */
    private static void loadAutomaticRewarded() {
        if (!(rewardedListener instanceof LevelPlayRewardedVideoListener)) {
            return;
        }
        final boolean fills = fills("autoLoadRewardedVideo");
        final LevelPlayRewardedVideoListener listener = (LevelPlayRewardedVideoListener) rewardedListener;
        onMain(new Runnable() {
            @Override
            public void run() {
                synchronized (IronSource.class) {
                    rewardedAvailable = fills;
                }
                if (fills) {
                    listener.onAdAvailable(new AdInfo());
                } else {
                    listener.onAdUnavailable();
                }
            }
        });
    }

    private static void reportImpression(String adUnit) {
        Double revenue;
        List<ImpressionDataListener> listeners;
        synchronized (IronSource.class) {
            revenue = impressionRevenue;
            impressionRevenue = null;
            listeners = new ArrayList<>(impressionListeners);
        }
        if (revenue == null) {
            return;
        }
        for (ImpressionDataListener listener : listeners) {
            listener.onImpressionSuccess(new ImpressionData(adUnit, revenue));
        }
    }
}
