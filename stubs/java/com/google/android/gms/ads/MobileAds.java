// Stand-in for the Google Mobile Ads SDK (AdMob): its entry point, and the driver's side of the stand-in.
// Initialising completes on the main thread; the driver may make it block first, as a slow SDK start would.
// A load request with a unit id fills and one without fails; the driver may make the next loads or the
// next show fail. A full-screen ad shows at once and stays on screen until the driver closes it (closeAd): a
// rewarded ad then grants its reward, and both are dismissed. Paid events come only with a value that the
// driver gives (setPaidValue), for the next ad shown. Every call is recorded for the driver to read.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {
    private static final List<String> events = new ArrayList<>();
    private static long initBlockMillis = 0;
    private static int failingLoads = 0;
    private static boolean failNextShow = false;
    private static AdValue paidValue = null;
    private static FullScreenAd shownAd = null;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        record("initialize");
        if (initBlockMillis > 0) {
            try {
                Thread.sleep(initBlockMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {});
            }
        });
    }

    public static void setAppVolume(float volume) {
        // Only recorded here; the real SDK sets the volume ads play at.
        record("volume " + volume);
    }

    /** The driver's part: forgets the recorded calls, the driver's settings and the ad on screen. */
    public static synchronized void reset() {
        events.clear();
        initBlockMillis = 0;
        failingLoads = 0;
        failNextShow = false;
        paidValue = null;
        shownAd = null;
    }

    /** The recorded calls, in order. */
    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** The driver's part: how long initialize blocks its caller. */
    public static void setInitBlockMillis(long millis) {
        initBlockMillis = millis;
    }

    /** The driver's part: the next `count` loads get no fill. */
    public static synchronized void failNextLoads(int count) {
        failingLoads = count;
    }

    /** The driver's part: the next full-screen ad fails to show. */
    public static synchronized void failNextShow() {
        failNextShow = true;
    }

    /** The driver's part: the value, in micros of USD, that the next ad shown earns. */
    public static synchronized void setPaidValue(long valueMicros, int precisionType) {
        paidValue = new AdValue(precisionType, "USD", valueMicros);
    }

    /** The driver's part: the player closes the full-screen ad on screen. */
    public static void closeAd() {
        FullScreenAd ad;
        synchronized (MobileAds.class) {
            ad = shownAd;
            shownAd = null;
        }
        if (ad != null) {
            record("close " + ad.unitId);
            ad.close();
        }
    }

    static synchronized void record(String event) {
        events.add(event);
    }

    static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Whether a request for this unit fills; records it. */
    static synchronized boolean fills(String format, String unitId, AdRequest request) {
        events.add(format + " load " + unitId + request);
        boolean fills = unitId != null && !unitId.isEmpty() && failingLoads == 0;
        failingLoads = Math.max(0, failingLoads - 1);
        return fills;
    }

    static synchronized AdValue takePaidValue() {
        AdValue value = paidValue;
        paidValue = null;
        return value;
    }

    /** Shows a full-screen ad at once, or reports that it failed to show. */
    static void show(FullScreenAd ad) {
        boolean fail;
        synchronized (MobileAds.class) {
            events.add("show " + ad.unitId);
            fail = failNextShow;
            failNextShow = false;
            if (!fail) {
                shownAd = ad;
            }
        }
        FullScreenContentCallback callback = ad.fullScreenContentCallback;
        if (fail) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad failed to show.", "com.google.android.gms.ads"));
            }
            return;
        }
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        AdValue value = takePaidValue();
        if (value != null && ad.onPaidEventListener != null) {
            ad.onPaidEventListener.onPaidEvent(value);
        }
    }

    /** What interstitial and rewarded ads share: the unit they came from and the callbacks set on them. */
    public abstract static class FullScreenAd {
        final String unitId;
        FullScreenContentCallback fullScreenContentCallback = null;
        OnPaidEventListener onPaidEventListener = null;

        protected FullScreenAd(String unitId) {
            this.unitId = unitId;
        }

        /** Whether a request for this unit fills; records it. */
        protected static boolean fills(String format, String unitId, AdRequest request) {
            return MobileAds.fills(format, unitId, request);
        }

        protected static void onMain(Runnable runnable) {
            MobileAds.onMain(runnable);
        }

        protected static LoadAdError noFill() {
            return LoadAdError.noFill();
        }

        protected void showAd() {
            MobileAds.show(this);
        }

        public ResponseInfo getResponseInfo() {
            return new ResponseInfo();
        }

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            fullScreenContentCallback = callback;
        }

        public void setOnPaidEventListener(OnPaidEventListener listener) {
            onPaidEventListener = listener;
        }

        protected void close() {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        }
    }
}
