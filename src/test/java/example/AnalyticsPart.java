/*
 * Drives the game's analytics calls in the order the game reaches them: a Firebase event, two
 * remote-config fetches, then a run of ThinkingData calls through TAManager, printing what each
 * SDK class recorded after each stage. GameExample.pass runs the work that each step posts to the
 * main looper. GameExample.printCallbacks prints and then clears the `jni*` calls that GameHost
 * holds, so each heading shows only the calls made since the previous one. Server values, the
 * device clock and the channel are set before the calls that read them.
 */
package example;

import Analysis.Firebase.FirebaseConfig;
import Analysis.Firebase.FirebaseManager;
import Analysis.ThinkingAnalytics.TAManager;

import android.os.Bundle;
import android.os.SystemClock;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import host.GameHost;

import java.util.Date;
import java.util.List;

/** The game's analytics calls: Firebase Analytics, Remote Config and ThinkingData (TAManager). */
class AnalyticsPart {

    static void run() {
        // Firebase Analytics: the game logs an event with its parameters.
        FirebaseManager.staticInit();
        // A zero-length pass runs the tasks staticInit posted that are already due, without moving
        // the clock.
        GameExample.pass(0);
        Bundle bundle = new Bundle();
        bundle.putInt("level", 3);
        bundle.putString("mode", "hard");
        FirebaseManager.sharedInstance().logEvent("level_start", bundle);
        System.out.println("== Firebase Analytics received");
        // Lists every event FirebaseAnalytics recorded, including the level_start event logged
        // above with its level and mode parameters.
        for (String event : FirebaseAnalytics.loggedEvents()) {
            System.out.println("   " + event);
        }

        // Remote config: the server holds some values; the game fetches them twice.
        FirebaseRemoteConfig.setServerValue("ads_enabled", "true");
        // The server values must exist before init and update, or the fetch would have nothing to
        // return.
        FirebaseRemoteConfig.setServerValue("ecpm_floor", "0.35");
        FirebaseRemoteConfig.setServerValue("max_level", "120");
        FirebaseConfig.init();
        FirebaseConfig.update();
        GameExample.pass(0);
        // The second update fetches the same server values; the heading printed below says it
        // reports them unchanged.
        FirebaseConfig.update();
        GameExample.pass(0);
        GameExample.printCallbacks("Remote config: two updates (values changed, then unchanged)");
        // event_name was never given a server value, so its getter shows what FirebaseConfig
        // returns for a missing key.
        System.out.println("   ads_enabled=" + FirebaseConfig.getBoolForKey("ads_enabled") + " ecpm_floor="
                + FirebaseConfig.getDoubleForKey("ecpm_floor") + " max_level=" + FirebaseConfig.getLongForKey("max_level")
                + " event_name=\"" + FirebaseConfig.getStringForKey("event_name") + "\" (no value)");

        // ThinkingData, started by AppActivity: the device clock is set to today, as java.util.Date (the
        // store's clock) reads it.
        System.out.println("== ThinkingData started by AppActivity: " + TAManager.isInit());
        // SystemClock and java.util.Date are aligned so that both time sources read the same
        // instant.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        // TAConstant.jniGetChannel answers with this value through GameHost.
        GameHost.setChannel("googleplay");
        TAManager.calibrateTime(1765540800000.0);
        TAManager.appLaunch(true, "en", 1, 1, 100);
        TAManager.appResume();
        // appResume comes immediately after the first launch, which the heading marks as not
        // counted; the second launch passes false as its first argument.
        TAManager.appLaunch(false, "en", 2, 1, 100);
        TAManager.levelStart(1, 2, 15, false, 0, 1, 0, 0);
        TAManager.levelEnd(1, 2, 15, false, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40, 1, 0, 3, 60, 16, 0, 2, 0, 0);
        TAManager.coinsChanged(false, 0, 5, 50, 110);
        TAManager.pay("coins_500", "Coin Pack", true, 2.5f, 16, 0, 0, 0, 6, 110, 500, "GPA.1");
        TAManager.videoAdCompleted(4, 1);
        TAManager.event("mk_shop_open", new String[] {"tab"}, new String[] {"gems"});
        TAManager.abTest1(2);
        // The same group is sent twice so the printed calls show how a repeat is handled.
        TAManager.abTest1(2);
        TAManager.setUserPropertyInt("mk_vip", 1);
        GameExample.printCallbacks("ThinkingData: launch, resume at once (not counted), second launch, events");
        System.out.println("== ThinkingData received (distinct id " + TAManager.getDistinctId() + ")");
        for (String call : ThinkingAnalyticsSDK.calls()) {
            System.out.println("   " + call);
        }
        List<Long> times = ThinkingAnalyticsSDK.eventTimes();
        // get(0) throws if no event was stamped; the first stamp reflects the calibrateTime call
        // above.
        System.out.println("   first event stamped " + times.get(0) + " (calibrated)");
        System.out.println("   user properties " + ThinkingAnalyticsSDK.userProperties());
    }
}
