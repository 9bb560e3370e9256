package Ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import Analysis.Firebase.FirebaseConfig;

import ads.mediation.AdmobValueVideo;
import ads.mediation.FallbackAdNetwork;
import ads.mediation.IronSourceManager;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.metadata.MetaData;

import host.GameHost;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Puts the ad singletons and the stand-ins back to a first start, as a new start of the game's process
 * would (what is stored in preferences stays), and lets time pass for the tests and the example.
 */
public final class AdsFixture {
    private AdsFixture() {}

    /**
     * The field names must match the classes exactly; a missing field throws AssertionError.
     */
    public static ActivityController<AppActivity> start() {
        set(AdManager.class, "__sharedAdManagerInstance", null);
        set(AdBanner.class, "__sharedAdBannerInstance", null);
        // A start measured as fast, so that no earlier test's 6-second watchdog reports a slow one here.
        set(FallbackAdNetwork.class, "initialized", false);
        set(FallbackAdNetwork.class, "initializing", false);
        set(FallbackAdNetwork.class, "ANR_RATE", 1);
        set(IronSourceManager.class, "initialized", false);
        set(IronSourceManager.class, "initializing", false);
        set(IronSourceManager.class, "anrState", 1);
        set(AdRevenueTracker.class, "totalRevenue", 0f);
        set(AdRevenueTracker.class, "prefs", null);
        set(AdRevenueTracker.class, "prefsEditor", null);
        set(AdRevenueTracker.class, "interstitialSamples", new ArrayList());
        set(AdRevenueTracker.class, "rewardSamples", new ArrayList());
        // Cleared so the value thresholds are parsed again from the current remote config.
        for (String name : new String[] {"videoValueConfig", "videoValues", "interstitialValueConfig", "interstitialValues"}) {
            set(AdmobValueVideo.class, name, null);
        }
        FirebaseAnalytics.reset();
        FirebaseRemoteConfig.reset();
        // Dropped so the next FirebaseConfig call picks up the reset remote config.
        FirebaseConfig.mFIRRemoteInstance = null;
        MobileAds.reset();
        IronSource.reset();
        MetaData.reset();
        MBridgeSDKFactory.getMBridgeSDK().reset();
        InneractiveAdManager.reset();
        GameHost.reset();
        // Built after the resets, so the activity starts against the cleared state.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Starts ads with consent disabled, waits until init completed and forgets the callbacks so far. */
    static void init(int mediation, int mediationFill, boolean autoCacheDisabled, boolean valueEnabled) {
        AdManager.staticInit(mediation, 0, mediationFill, true, autoCacheDisabled, false, valueEnabled);
        waitFor(AdManager::isAdMediationInited);
        // Clears the init callbacks so tests see only those caused by their own steps.
        GameHost.reset();
    }

    /** Lets time pass on the main looper, running what falls due. */
    public static void pass(long millis) {
        // Moves the looper clock by millis and runs what falls due; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass until the condition holds, giving the SDKs' background threads time to post. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 3000);
    }

    /**
     * Runs up to realMillis / 5 rounds of a 5 ms sleep and 10 ms of looper time. The default 3000
     * gives 600 rounds: about 3 s real time and 6 s of looper time.
     */
    static void waitFor(BooleanSupplier condition, long realMillis) {
        // Counted in sleeps: in this package the clock follows the looper.
        for (long slept = 0; !condition.getAsBoolean() && slept < realMillis; slept += 5) {
            pass(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the SDK threads posted during the last sleep before the final check.
        pass(0);
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /**
     * A Class target reads a static field, and any other object reads that instance's field.
     */
    static Object get(Object target, String name) {
        try {
            Field field = field(target instanceof Class ? (Class<?>) target : target.getClass(), name);
            return field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> type, String name, Object value) {
        try {
            // A null target, so only static fields can be set.
            field(type, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Walks up the superclasses, so inherited fields are found, and the nearest declaration
        // wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
