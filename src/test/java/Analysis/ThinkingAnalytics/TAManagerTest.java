/*
 * Checks the calls TAManager makes into ThinkingAnalyticsSDK, which records each call as a string,
 * and the state it keeps in TASharedPrefsStore across simulated restarts. setUp sets the channel,
 * clears TAConstant's cached channel and the SDK record, then calls restart. restart clears
 * TAManager's three statics and starts a new AppActivity, which initialises TAManager again while
 * the app's preferences stay. sent drops the initial sharedInstance call and blanks dates, so
 * whole call lists can be compared; store reaches the private store so a test can shift its last
 * launch time.
 */
package Analysis.ThinkingAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import host.GameHost;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TAManagerTest {
    @Before
    public void setUp() throws Exception {
        GameHost.reset();
        // The game reports this channel through jniGetChannel, and it becomes mk_channel in the
        // first launch's setOnce.
        GameHost.setChannel("googleplay");
        // Cleared so the channel is asked from the game again; restart does not clear it, so it
        // stays cached across restarts.
        setStatic(TAConstant.class, "kChannel", null);
        // The store's times come from java.util.Date, DateUtils.isToday from the device clock: make them agree.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        ThinkingAnalyticsSDK.reset();
        restart();
    }

    /** A new process: TAManager forgets everything but the app's preferences, and AppActivity starts it. */
    private void restart() throws Exception {
        // Only these statics are reset, so anything kept in preferences is still seen after the
        // restart.
        setStatic(TAManager.class, "mIsInit", false);
        setStatic(TAManager.class, "mTASDKInstance", null);
        setStatic(TAManager.class, "mTAData", null);
        // Starting the activity is what initialises TAManager again.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static TASharedPrefsStore store() throws Exception {
        Field field = TAManager.class.getDeclaredField("mTAData");
        field.setAccessible(true);
        return (TASharedPrefsStore) field.get(null);
    }

    /** The SDK's calls since init, the `sharedInstance` call left out, with the dates blanked. */
    private static List<String> sent() {
        List<String> calls = ThinkingAnalyticsSDK.calls();
        // Drops the first entry, the sharedInstance call made at init.
        calls.remove(0);
        // Quoted values that begin like Date.toString output, a capitalised three-letter weekday
        // and month, become DATE, quotes included.
        calls.replaceAll(call -> call.replaceAll("\"[A-Z][a-z]{2} [A-Z][a-z]{2} [^\"]*\"", "DATE"));
        return calls;
    }

    @Test
    public void appActivityStartsTheSdkWithTheGameSettingsAndKeepsOneDistinctId() throws Exception {
        // The app id and server address come from the game's settings.
        assertEquals("sharedInstance dev-thinkingdata-app-id http://127.0.0.1:8991", ThinkingAnalyticsSDK.calls().get(0));
        String id = TAManager.getDistinctId();
        assertFalse(id.isEmpty());
        ThinkingAnalyticsSDK.reset();
        restart();
        // After a restart with the SDK record cleared, the same distinct id comes back.
        assertEquals(id, TAManager.getDistinctId());
    }

    @Test
    public void firstLaunchSendsSetOnceFieldsThenLaterLaunchesOnlyChangedFields() throws Exception {
        // The first launch sends setOnce, a full user_set and mk_app_start. The repeat sends only
        // the changed town level. After the restart, the launch sends only the new language, with
        // is_first_time false.
        TAManager.appLaunch(true, "en", 3, 1, 200);
        TAManager.appLaunch(true, "en", 3, 2, 200);
        restart();
        TAManager.appLaunch(false, "fr", 3, 2, 200);

        assertEquals(Arrays.asList(
                "user_setOnce {\"mk_channel\":\"googleplay\",\"mk_is_previous\":false,\"mk_first_game_time\":DATE}",
                "user_set {\"mk_unlock_level\":3,\"mk_town_level\":1,\"mk_language\":\"en\",\"mk_coins\":200,\"mk_last_game_time\":DATE}",
                "track mk_app_start {\"is_first_time\":true,\"is_resume\":false,\"user_level\":3}",
                "user_set {\"mk_town_level\":2}",
                "track mk_app_start {\"is_first_time\":true,\"is_resume\":false,\"user_level\":3}",
                "user_set {\"mk_language\":\"fr\"}",
                "track mk_app_start {\"is_first_time\":false,\"is_resume\":false,\"user_level\":3}"), sent());
        // The channel is asked from the game only once for all three launches, because the cached
        // kChannel survives the restart.
        assertEquals(Arrays.asList("jniGetChannel()"), GameHost.calls());
    }

    @Test
    public void resumeCountsOnlyAfterALaunchAndThirtyMinutesAfterTheLastStart() throws Exception {
        // A resume before any launch sends nothing, and a resume right after the launch is within
        // 30 minutes, so only the launch's three calls are sent.
        TAManager.appResume();
        TAManager.appLaunch(true, "en", 7, 1, 0);
        TAManager.appResume();
        assertEquals(3, sent().size());

        // Moving the last launch 31 minutes back lets the next resume send one mk_app_start with
        // is_resume true; the resume right after it sends nothing.
        store().lastLaunchTime -= 31 * 60 * 1000;
        TAManager.appResume();
        TAManager.appResume();

        List<String> sent = sent();
        assertEquals(Arrays.asList("track mk_app_start {\"is_first_time\":false,\"is_resume\":true,\"user_level\":7}"), sent.subList(3, sent.size()));
    }

    @Test
    public void storedStateSurvivesANewStoreExceptTheLaunchFields() {
        // A new store reads these saved fields back from preferences, except launchFlag and
        // lastLaunchTime, which start as false and 0.
        TASharedPrefsStore first = new TASharedPrefsStore();
        first.firstLaunched = false;
        first.gameLanguage = "de";
        first.coins = 42;
        first.abTest2 = 5;
        first.launchFlag = true;
        first.lastLaunchTime = 1000;
        first.save();

        TASharedPrefsStore second = new TASharedPrefsStore();
        assertFalse(second.firstLaunched);
        assertEquals("de", second.gameLanguage);
        assertEquals(42, second.coins);
        assertEquals(5, second.abTest2);
        assertFalse(second.launchFlag);
        assertEquals(0, second.lastLaunchTime);
    }

    @Test
    public void abTestGroupsAreSentOnlyWhenTheyChangeAcrossRestarts() throws Exception {
        // abTest1(2) is sent once: both the repeat and the same value after the restart are
        // skipped, while new groups are sent.
        TAManager.abTest1(2);
        TAManager.abTest1(2);
        TAManager.abTestStart(4);
        restart();
        TAManager.abTest1(2);
        TAManager.abTestLevel(1);

        assertEquals(Arrays.asList("user_set {\"mk_ab_test_1\":2}", "user_set {\"mk_ab_test\":4}",
                "user_set {\"mk_ab_test_level\":1}"), sent());
    }

    @Test
    public void gameEventsAndUserPropertiesReachTheSdk() throws Exception {
        TAManager.levelStart(1, 2, 15, false, 0, 1, 0, 0);
        // Only the second coinsChanged call appears in the expected list, with is_consumed false.
        TAManager.coinsChanged(true, 3, 9, 0, 500);
        TAManager.coinsChanged(false, 3, 9, 50, 550);
        // The first completed video also sets mk_is_video_completed once, before its own track
        // event.
        TAManager.videoAdCompleted(4, 1);
        TAManager.videoAdCompleted(4, 2);
        // Keys pair with values by position, so tab gets gems and the extra key, which has no
        // value, is dropped.
        TAManager.event("mk_shop_open", new String[] {"tab", "extra"}, new String[] {"gems"});
        // Both setOnce calls are sent, but the SDK keeps the first value, as the check on 1 below
        // shows.
        TAManager.setUserPropertyOnceInt("mk_test_daily_bonus", 1);
        TAManager.setUserPropertyOnceInt("mk_test_daily_bonus", 2);
        TAManager.setUserPropertyInt("mk_vip", 3);

        assertEquals(Arrays.asList(
                "track mk_level_start {\"level_type\":\"1\",\"level_scene_id\":2,\"level_id\":15,\"is_already_passed\":false,\"use_booster_1\":\"1\"}",
                "track mk_coins_changed {\"is_consumed\":false,\"bonus_scene\":\"9\",\"coins\":50,\"user_coins\":550}",
                "user_setOnce {\"mk_is_video_completed\":true}",
                "track mk_video_completed {\"video_scene\":\"4\",\"today_completed\":1}",
                "track mk_video_completed {\"video_scene\":\"4\",\"today_completed\":2}",
                "track mk_shop_open {\"tab\":\"gems\"}",
                "user_setOnce {\"mk_test_daily_bonus\":1}",
                "user_setOnce {\"mk_test_daily_bonus\":2}",
                "user_set {\"mk_vip\":3}"), sent());
        assertEquals(1, ThinkingAnalyticsSDK.userProperties().getInt("mk_test_daily_bonus"));
    }

    @Test
    public void payAddsToTheTotalsAndStoresTheCoinsAfterThePurchase() throws Exception {
        TAManager.pay("coins_500", "Coin Pack", true, 2.5f, 12, 0, 0, 0, 6, 120, 500, "GPA.1");
        TAManager.pay("coins_500", "Coin Pack", false, 2.5f, 12, 1, 3, 40, 6, 620, 500, "");

        List<String> sent = sent();
        assertEquals("user_set {\"mk_last_pay_level\":12,\"mk_last_pay_time\":DATE,\"mk_coins\":620}", sent.get(2));
        assertEquals("track mk_pay {\"product_id\":\"coins_500\",\"product_name\":\"Coin Pack\",\"is_first_pay\":false,"
                + "\"pay_money\":2.5,\"user_level\":12,\"level_type\":\"1\",\"level_scene_id\":3,\"level_id\":40,"
                + "\"pay_scene\":\"6\",\"user_coins\":620,\"pay_coins\":500}", sent.get(sent.size() - 1));
        // The store holds 620 + 500 = 1120, the user's coins after the purchase plus the purchased
        // ones.
        assertEquals(1120, new TASharedPrefsStore().coins);
        // The totals add up to 2.5 + 2.5 = 5.0 over 2 payments.
        assertEquals(5.0, ThinkingAnalyticsSDK.userProperties().getDouble("mk_pay_total"), 0);
        assertEquals(2, ThinkingAnalyticsSDK.userProperties().getInt("mk_pay_times"));
    }

    @Test
    public void calibratedTimeStampsTheEvents() {
        // The time is given in milliseconds as a double, and the next event is stamped with
        // exactly that time.
        TAManager.calibrateTime(1.7e12);
        TAManager.missionOpen(4);

        assertEquals(Arrays.asList(1700000000000L), ThinkingAnalyticsSDK.eventTimes());
    }
}
