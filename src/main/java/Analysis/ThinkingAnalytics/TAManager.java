/*
 * Reports game analytics to the ThinkingData SDK through static methods that the game calls, and
 * keeps a small local store of the user properties it has already sent. init must run first: it
 * creates the store and the SDK instance. Every reporting method returns quietly while that
 * instance is null. Most methods wrap their work in a Runnable posted with runOnUiThread, so those
 * bodies run one at a time on the UI thread and share the static store without extra locking. The
 * exceptions are init, calibrateTime, getDistinctId and appResume, which run on the caller's
 * thread. User properties are compared with the store so that a property is only re-sent when its
 * value changes, and save() runs only when a stored value has changed.
 */
package Analysis.ThinkingAnalytics;

import Global.GlobalConfig;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.Date;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class TAManager {

    /**
     * Shared SDK handle. It stays null until init succeeds, and every reporting method checks it
     * before building properties.
     */
    private static ThinkingAnalyticsSDK mTASDKInstance;
    /**
     * Set before the SDK is created. If setup throws, later init calls still return at once and
     * the instance stays null, so all reporting is then skipped.
     */
    private static boolean mIsInit = false;
    /**
     * Last-sent user property values, shared by every method. Comparing against them avoids
     * resending a property that has not changed.
     */
    private static TASharedPrefsStore mTAData = null;

    /**
     * Creates the store before the SDK instance. Because the store already exists once the
     * instance is non-null, the lazy store creation in later methods does not fire after a normal
     * init. Any exception from config or SDK setup is swallowed.
     */
    public static void init(final Context context) {
        if (mIsInit) return;
        mIsInit = true;
        mTAData = new TASharedPrefsStore();
        try {
            // App id and server URL come from GlobalConfig, and the resulting config is what the
            // shared SDK instance is built from.
            TDConfig cfg = TDConfig.getInstance(context, GlobalConfig.getTAAppID(), GlobalConfig.getTAServerUrl());
            mTASDKInstance = ThinkingAnalyticsSDK.sharedInstance(cfg);
        } catch (Exception e) {
        }
    }

    public static boolean isInit() {return mIsInit;}

    /**
     * Called statically on the SDK class, so it does not need init or the instance. The cast
     * truncates toward zero, for example 1712.9 becomes 1712.
     */
    public static void calibrateTime(final double timestamp) {
        ThinkingAnalyticsSDK.calibrateTime((long) timestamp);
    }

    /**
     * Returns the SDK's distinct id. It returns an empty string when init has not produced an
     * instance or when the SDK call throws, so callers cannot tell those two cases apart.
     */
    public static String getDistinctId() {
        String retId = "";
        try {
            if (mTASDKInstance == null) return "";
            retId = mTASDKInstance.getDistinctId();
        } catch (Exception e) {
        }
        return retId;
    }

    /**
     * Sends mk_ab_test_1 as a user property only when the strategy differs from the stored one.
     * For example, a stored 2 followed by a call with 2 does nothing, while a call with 3 sends
     * the property and saves.
     */
    public static void abTest1(final int strategy) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                // This check is the dedupe. The same value never reaches the SDK twice in a row,
                // even across launches, as long as the store keeps the value.
                if (mTAData.abTest1 == strategy) return;
                // The stored value is updated before sending, so a failure inside the try still
                // records the strategy as sent.
                mTAData.abTest1 = strategy;
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("mk_ab_test_1", strategy);
                    mTASDKInstance.user_set(properties);
                } catch (Exception e) {
                }
                // Runs outside the try, so the new strategy is saved even if building or sending
                // the property threw.
                mTAData.save();
            }
        });
    }

    /**
     * Same dedupe-then-send pattern as abTest1, using the abTest2 field and the mk_ab_test_2
     * property.
     */
    public static void abTest2(final int strategy) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                if (mTAData.abTest2 == strategy) return;
                mTAData.abTest2 = strategy;
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("mk_ab_test_2", strategy);
                    mTASDKInstance.user_set(properties);
                } catch (Exception e) {
                }
                mTAData.save();
            }
        });
    }

    /**
     * Same dedupe-then-send pattern as abTest1, using the abTest3 field and the mk_ab_test_3
     * property.
     */
    public static void abTest3(final int strategy) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                if (mTAData.abTest3 == strategy) return;
                mTAData.abTest3 = strategy;
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("mk_ab_test_3", strategy);
                    mTASDKInstance.user_set(properties);
                } catch (Exception e) {
                }
                mTAData.save();
            }
        });
    }

    /**
     * Same pattern as abTest1, using the abTestLevel field and the mk_ab_test_level property.
     */
    public static void abTestLevel(final int strategy) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                if (mTAData.abTestLevel == strategy) return;
                mTAData.abTestLevel = strategy;
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("mk_ab_test_level", strategy);
                    mTASDKInstance.user_set(properties);
                } catch (Exception e) {
                }
                mTAData.save();
            }
        });
    }

    /**
     * Same pattern again, but it stores into abTestTag and sends the property under the bare key
     * mk_ab_test.
     */
    public static void abTestStart(final int strategy) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                if (mTAData.abTestTag == strategy) return;
                mTAData.abTestTag = strategy;
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("mk_ab_test", strategy);
                    mTASDKInstance.user_set(properties);
                } catch (Exception e) {
                }
                mTAData.save();
            }
        });
    }

    /**
     * Handles a cold start in three steps. On the store's first run it sends set-once properties,
     * then it sends only the user properties that changed, and it always tracks mk_app_start. It
     * then marks the launch so appResume can work, and it saves only if something was sent or
     * updated.
     */
    public static void appLaunch(final boolean isFirstTime, final String language, final int unlockLevel, final int townLevel, final int coins) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();

                // One timestamp is used for the first game time, the last game time and
                // lastLaunchTime, so all three agree within a launch.
                Date current = mTAData.currentTime();
                boolean needSave = false;
                // firstLaunched comes from the store and is cleared at the end of this method. The
                // set-once block therefore runs on the store's first launch only, not on every
                // isFirstTime call.
                if (mTAData.firstLaunched) {
                    needSave = true;
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("mk_channel", TAConstant.getChannel());
                        // mk_is_previous is the inverse of isFirstTime. A caller passing
                        // isFirstTime=false on the store's first run marks an existing player.
                        if (!isFirstTime) {
                            properties.put("mk_is_previous", true);
                        } else {
                            properties.put("mk_is_previous", false);
                        }
                        properties.put("mk_first_game_time", current);
                        mTASDKInstance.user_setOnce(properties);
                    } catch (Exception e) {
                    }
                }
                // user_set
                try {
                    JSONObject properties = new JSONObject();
                    // abort stays true only if none of the five checks below fires. In that case
                    // user_set is skipped entirely instead of sending an empty object.
                    boolean abort = true;
                    if (mTAData.firstLaunched || mTAData.unlockLevel != unlockLevel) {
                        needSave = true;
                        abort = false;
                        properties.put("mk_unlock_level", unlockLevel);
                        mTAData.unlockLevel = unlockLevel;
                    }
                    if (mTAData.firstLaunched || mTAData.townLevel != townLevel) {
                        needSave = true;
                        abort = false;
                        properties.put("mk_town_level", townLevel);
                        mTAData.townLevel = townLevel;
                    }
                    // TextUtils.equals treats two nulls as equal, but a null stored language is
                    // forced through here anyway. A null language argument is then stored as well.
                    if (mTAData.firstLaunched || mTAData.gameLanguage == null || !TextUtils.equals(mTAData.gameLanguage, language)) {
                        needSave = true;
                        abort = false;
                        properties.put("mk_language", language);
                        mTAData.gameLanguage = language;
                    }
                    if (mTAData.firstLaunched || mTAData.coins != coins) {
                        needSave = true;
                        abort = false;
                        properties.put("mk_coins", coins);
                        mTAData.coins = coins;
                    }
                    // DateUtils.isToday compares local calendar days. A last game time of 23:00
                    // yesterday with a launch at 08:00 today fails the check, so mk_last_game_time
                    // is sent at most once per day from here.
                    if (mTAData.firstLaunched || mTAData.lastGameTime == 0 || !DateUtils.isToday(mTAData.lastGameTime)) {
                        needSave = true;
                        abort = false;
                        properties.put("mk_last_game_time", current);
                        mTAData.lastGameTime = current.getTime();
                    }
                    // If a put above throws, this call is skipped, but the mTAData fields assigned
                    // before the throw keep their new values.
                    if (!abort) mTASDKInstance.user_set(properties);
                } catch (Exception e) {
                }
                // event
                try {
                    // The event is tracked on every launch, whether or not any user property
                    // changed, with is_resume false to set it apart from appResume's event.
                    JSONObject properties = new JSONObject();
                    properties.put("is_first_time", isFirstTime);
                    properties.put("is_resume", false);
                    properties.put("user_level", unlockLevel);
                    mTASDKInstance.track("mk_app_start", properties);
                } catch (Exception e) {
                }
                // launchFlag lets appResume report; without a prior appLaunch run, appResume
                // returns at once. lastLaunchTime feeds appResume's cooldown check.
                mTAData.launchFlag = true;
                mTAData.lastLaunchTime = current.getTime();
                mTAData.firstLaunched = false;
                // When nothing changed, needSave is false and these launch fields are not followed
                // by a save() call here.
                if (needSave) mTAData.save();
            }
        });
    }

    /**
     * Not posted to the UI thread, so it runs on the caller's thread while the other methods'
     * runnables touch the same store on the UI thread.
     */
    public static void appResume() {
        if (mTASDKInstance == null) return;

        if (mTAData == null) mTAData = new TASharedPrefsStore();
        // Requires appLaunch's runnable to have already run in this process; before that, resumes
        // are ignored.
        if (!mTAData.launchFlag) return;
        Date current = mTAData.currentTime();

        // Skips the resume when the last launch was today and the gap, in milliseconds from
        // getTime, is under TA_APP_LAUNCH_COOL_TIME. For example, a launch at 10:00 and a resume
        // at 10:01 give 60000 ms, which is skipped if the constant is larger. A launch from
        // yesterday always passes.
        if (mTAData.lastLaunchTime > 0 && DateUtils.isToday(mTAData.lastLaunchTime) && (current.getTime() - mTAData.lastLaunchTime < TAConstant.TA_APP_LAUNCH_COOL_TIME)) {
            return;
        }
        try {
            // Same once-per-local-day rule for mk_last_game_time as appLaunch. Here save() runs
            // only when this property is sent.
            if (mTAData.lastGameTime == 0 || !DateUtils.isToday(mTAData.lastGameTime)) {
                JSONObject properties = new JSONObject();
                properties.put("mk_last_game_time", current);
                mTASDKInstance.user_set(properties);
                mTAData.lastGameTime = current.getTime();
                mTAData.save();
            }
        } catch (Exception e) {
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("is_first_time", false);
            properties.put("is_resume", true);
            properties.put("user_level", mTAData.unlockLevel);
            mTASDKInstance.track("mk_app_start", properties);
        } catch (Exception e) {
        }
        // Updated after the optional save above, so this resume time becomes the new cooldown
        // start even when nothing was saved.
        mTAData.lastLaunchTime = current.getTime();
    }

    /**
     * Tracks a coin change event only and does not touch the stored coins value, which appLaunch,
     * levelEnd and pay keep in step.
     */
    public static void coinsChanged(final boolean isConsumption, final int consumeScene, final int bonusScene, final int changedCoins, final int userCoins) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A zero change is dropped before anything else, so no event is sent even with a
                // valid SDK instance.
                if (changedCoins == 0) return;
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("is_consumed", isConsumption);
                    // Only one scene is sent, picked by isConsumption and sent as a string. With
                    // isConsumption true, bonusScene is ignored, and with it false, consumeScene
                    // is ignored.
                    if (isConsumption) {
                        properties.put("consume_scene", Integer.toString(consumeScene));
                    } else {
                        properties.put("bonus_scene", Integer.toString(bonusScene));
                    }
                    properties.put("coins", changedCoins);
                    properties.put("user_coins", userCoins);
                    mTASDKInstance.track("mk_coins_changed", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Tracks an event by name with no properties. The null check sits inside the try, unlike most
     * other methods.
     */
    public static void event(final String eventId) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mTASDKInstance == null) return;

                    mTASDKInstance.track(eventId);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Pairs keys with values by index. Any exception, such as a null array or a null key, is
     * caught and the event is not sent.
     */
    public static void event(final String eventId, final String[] propertyKeys, final String[] propertyValues) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mTASDKInstance == null) return;
                    final JSONObject properties = new JSONObject();
                    // Extra entries on the longer side are dropped. With 3 keys and 2 values, only
                    // the first two pairs are sent, and empty arrays send the event with no
                    // properties.
                    int count = Math.min(propertyKeys.length, propertyValues.length);
                    for (int idx = 0; idx < count; ++idx) {
                        // JSONObject.put replaces an existing key, so for a duplicate key the
                        // later value wins.
                        properties.put(propertyKeys[idx], propertyValues[idx]);
                    }
                    mTASDKInstance.track(eventId, properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sends a user property update only when the unlock level changed, then always tracks
     * mk_level_end. Most counters are left out when zero. Some values go as strings and others as
     * numbers, and the two must match what the event's consumers expect.
     */
    public static void levelEnd(final int levelType, final int sceneId, final int levelId, final boolean isAlreadyPassed,
                            final int boosterVideo, final int booster1, final int booster2, final int booster3,
                            final int propHintNum, final int propHammerNum, final int propTeleportNum,
                            final int propHintFree, final int propHammerFree, final int propTeleportFree,
                            final int playonNum, final int playonFree, final int playonDisplay, final int playonFreeDisplay,
                            final int useCoins, final int endStatus, final int failClose, final int stars, final int userCoins, final int unlockLevel,
                            final int shuffle, final int winStreak, final int raceType, final int raceRound) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mTASDKInstance == null) return;

                                                            if (mTAData == null) mTAData = new TASharedPrefsStore();
                                                            boolean needSave = false;
                                                            // Coins and last game time are folded into this
                                                            // user_set only when the unlock level changed. A
                                                            // level end at the same unlock level leaves both
                                                            // stale in the store even if they differ.
                                                            if (mTAData.unlockLevel != unlockLevel) {
                                                                needSave = true;
                                                                try {
                                                                    JSONObject properties = new JSONObject();
                                                                    properties.put("mk_unlock_level", unlockLevel);
                                                                    // Compared against the store, so an unchanged
                                                                    // balance is not resent with the level change.
                                                                    if (mTAData.coins != userCoins) {
                                                                        properties.put("mk_coins", userCoins);
                                                                        mTAData.coins = userCoins;
                                                                    }
                                                                    // Same once-per-local-day rule for mk_last_game_time
                                                                    // as appLaunch, but only reached when the unlock
                                                                    // level changed.
                                                                    if (mTAData.lastGameTime == 0 || !DateUtils.isToday(mTAData.lastGameTime)) {
                                                                        Date current = mTAData.currentTime();
                                                                        properties.put("mk_last_game_time", current);
                                                                        mTAData.lastGameTime = current.getTime();
                                                                    }
                                                                    // Assigned after the puts, so a throw above leaves
                                                                    // the old unlock level and the next call tries
                                                                    // again; needSave is still true in that case.
                                                                    mTAData.unlockLevel = unlockLevel;
                                                                    mTASDKInstance.user_set(properties);
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                            // event
                                                            try {
                                                                JSONObject properties = new JSONObject();
                                                                properties.put("level_type", Integer.toString(levelType));
                                                                properties.put("level_scene_id", sceneId);
                                                                properties.put("level_id", levelId);
                                                                properties.put("is_already_passed", isAlreadyPassed);
                                                                // The zero-checks below omit unused boosters, props
                                                                // and play-ons. Booster, free-use, end_status and
                                                                // fail_close values are sent as strings, while the
                                                                // counts are sent as numbers.
                                                                if (boosterVideo != 0)
                                                                    properties.put("booster_video", Integer.toString(boosterVideo));
                                                                if (booster1 != 0)
                                                                    properties.put("use_booster_1", Integer.toString(booster1));
                                                                if (booster2 != 0)
                                                                    properties.put("use_booster_2", Integer.toString(booster2));
                                                                if (booster3 != 0)
                                                                    properties.put("use_booster_3", Integer.toString(booster3));
                                                                if (propHintNum != 0)
                                                                    properties.put("use_prop_1_num", propHintNum);
                                                                if (propHammerNum != 0)
                                                                    properties.put("use_prop_2_num", propHammerNum);
                                                                if (propTeleportNum != 0)
                                                                    properties.put("use_prop_3_num", propTeleportNum);
                                                                if (propHintFree != 0)
                                                                    properties.put("use_prop_1_free", Integer.toString(propHintFree));
                                                                if (propHammerFree != 0)
                                                                    properties.put("use_prop_2_free", Integer.toString(propHammerFree));
                                                                if (propTeleportFree != 0)
                                                                    properties.put("use_prop_3_free", Integer.toString(propTeleportFree));
                                                                if (playonNum != 0)
                                                                    properties.put("playon_num", playonNum);
                                                                if (playonFree != 0)
                                                                    properties.put("playon_free", Integer.toString(playonFree));
                                                                if (playonDisplay != 0)
                                                                    properties.put("playon_display", playonDisplay);
                                                                if (playonFreeDisplay != 0)
                                                                    properties.put("playon_free_display", playonFreeDisplay);
                                                                // useCoins, stars, shuffle, raceType and raceRound
                                                                // are sent only when positive, so zero and negative
                                                                // values are both omitted.
                                                                if (useCoins > 0)
                                                                    properties.put("use_coins", useCoins);
                                                                if (endStatus != 0)
                                                                    properties.put("end_status", Integer.toString(endStatus));
                                                                if (failClose != 0)
                                                                    properties.put("fail_close", Integer.toString(failClose));
                                                                if (stars > 0)
                                                                    properties.put("stars", stars);
                                                                if (shuffle > 0)
                                                                    properties.put("shuffle", shuffle);
                                                                // Unlike the others, zero is kept here: a streak of
                                                                // 0 is sent, and only a negative value omits the
                                                                // key.
                                                                if (winStreak >= 0)
                                                                    properties.put("win_streak", winStreak);
                                                                if (raceType > 0)
                                                                    properties.put("race_type", raceType);
                                                                if (raceRound > 0)
                                                                    properties.put("race_round", raceRound);
                                                                mTASDKInstance.track("mk_level_end", properties);
                                                            } catch (Exception e) {
                                                            }
                                                            // Saves only when the unlock-level branch ran, since
                                                            // that branch alone changes stored fields in this
                                                            // method.
                                                            if (needSave) mTAData.save();
                                                        }
                                                    });
    }

    /**
     * Tracks mk_level_start with the same level and booster keys and the same string or number
     * encoding as levelEnd, so the two events line up. It changes no user property or stored
     * field.
     */
    public static void levelStart(final int levelType, final int sceneId, final int levelId, final boolean isAlreadyPassed,
                               final int boosterVideo, final int booster1, final int booster2, final int booster3) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                // event
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("level_type", Integer.toString(levelType));
                    properties.put("level_scene_id", sceneId);
                    properties.put("level_id", levelId);
                    properties.put("is_already_passed", isAlreadyPassed);
                    if (boosterVideo != 0)
                        properties.put("booster_video", Integer.toString(boosterVideo));
                    if (booster1 != 0)
                        properties.put("use_booster_1", Integer.toString(booster1));
                    if (booster2 != 0)
                        properties.put("use_booster_2", Integer.toString(booster2));
                    if (booster3 != 0)
                        properties.put("use_booster_3", Integer.toString(booster3));
                    mTASDKInstance.track("mk_level_start", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Tracks one coupon event. Nothing in the store is read or changed.
     */
    public static void luckyCoupon(final int couponType, final int userLevel, final float maxPaidUsd) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("coupon_type", couponType);
                    properties.put("user_level", userLevel);
                    // The float widens to double in JSONObject.put, so 0.99f is sent as
                    // 0.9900000095367432. The same applies to payUsd in pay.
                    properties.put("max_paid_usd", maxPaidUsd);
                    mTASDKInstance.track("mk_lucky_coupon", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Tracks one merge order event and keeps no state.
     */
    public static void mergeOrder(final int orderId, final int orderType, final int orderDifficulty, final int townLevel) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("order_id", orderId);
                    properties.put("order_type", orderType);
                    // Difficulty is optional: zero or a negative value omits the key, while the
                    // other three fields are always sent.
                    if (orderDifficulty > 0) properties.put("order_difficulty", orderDifficulty);
                    properties.put("town_level", townLevel);
                    mTASDKInstance.track("mk_merge_order", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void missionBox(final int userLevel, final int boxId) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("user_level", userLevel);
                    properties.put("box_id", boxId);
                    mTASDKInstance.track("mk_mission_box", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Tracks one mission completion event and keeps no state.
     */
    public static void missionCompleted(final int userLevel, final int mapLevel, final int missionId) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("user_level", userLevel);
                    // The mapLevel argument is sent under the key day.
                    properties.put("day", mapLevel);
                    properties.put("mission_id", missionId);
                    mTASDKInstance.track("mk_mission_completed", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Tracks the mission open event with only the user level.
     */
    public static void missionOpen(final int userLevel) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("user_level", userLevel);
                    mTASDKInstance.track("mk_mission_open", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reports a purchase in four steps: it adds to the running pay totals, sets first-pay
     * properties on a first purchase, updates the last-pay properties, then tracks mk_pay. Each
     * step has its own try, so one failing does not stop the rest.
     */
    public static void pay(final String productId, final String productName, final boolean isFirstPaid, final float payUsd,
                            final int userLevel, final int levelType, final int levelSceneId, final int levelId,
                            final int payScene, final int userCoins, final int payCoins, final String orderId) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                boolean needSave = false;
                // The balance after the purchase. For example, userCoins 500 and payCoins 1000
                // give 1500, which is compared with the stored coins.
                final int totalCoins = userCoins + payCoins;
                // user add
                if (payUsd > 0) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("mk_pay_total", payUsd);
                        properties.put("mk_pay_times", 1);
                        mTASDKInstance.user_add(properties);
                    } catch (Exception e) {
                    }
                }
                Date current = mTAData.currentTime();
                // Driven by the caller's flag, not by the store, and sent with set-once so an
                // existing first-pay record is not replaced.
                if (isFirstPaid) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("mk_first_pay_level", userLevel);
                        properties.put("mk_first_pay_time", current);
                        properties.put("mk_first_pay_product", productName);
                        mTASDKInstance.user_setOnce(properties);
                    } catch (Exception e) {
                    }
                }
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("mk_last_pay_level", userLevel);
                    properties.put("mk_last_pay_time", current);
                    // Only the coin total is deduplicated. The last-pay level and time are sent on
                    // every purchase.
                    if (totalCoins != mTAData.coins) {
                        properties.put("mk_coins", totalCoins);
                        mTAData.coins = totalCoins;
                        needSave = true;
                    }
                    mTASDKInstance.user_set(properties);
                } catch (Exception e) {
                }
                // event
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("product_id", productId);
                    properties.put("product_name", productName);
                    // A null orderId throws here. The catch then drops the whole mk_pay event,
                    // although the user property updates above have already gone out.
                    if (orderId.length() > 0) properties.put("transaction_id", orderId);
                    properties.put("is_first_pay", isFirstPaid);
                    properties.put("pay_money", payUsd);
                    properties.put("user_level", userLevel);
                    // A levelType of 0 means the purchase is not tied to a level, so all three
                    // level keys are left out together.
                    if (levelType != 0) {
                        properties.put("level_type", Integer.toString(levelType));
                        properties.put("level_scene_id", levelSceneId);
                        properties.put("level_id", levelId);
                    }
                    properties.put("pay_scene", Integer.toString(payScene));
                    properties.put("user_coins", userCoins);
                    properties.put("pay_coins", payCoins);
                    mTASDKInstance.track("mk_pay", properties);
                } catch (Exception e) {
                }
                if (needSave) mTAData.save();
            }
        });
    }

    /**
     * Tracks one pinata event and keeps no state.
     */
    public static void pinataParty(final int townLevel, final int pinataId) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("town_level", townLevel);
                    properties.put("pinata_id", pinataId);
                    mTASDKInstance.track("mk_pinata_party", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Tracks one race event. Type and status are always sent.
     */
    public static void raceChallenge(final int raceType, final int status, final int round, final int ranking, final int unlockLevel) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("race_type", raceType);
                    properties.put("race_status", status);
                    // Round, ranking and user level are sent only when positive, so zero drops the
                    // key.
                    if (round > 0) properties.put("race_round", round);
                    if (ranking > 0) properties.put("race_ranking", ranking);
                    if (unlockLevel > 0) properties.put("user_level", unlockLevel);
                    mTASDKInstance.track("mk_race_challenge", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sets any integer user property by name, without the store and without deduplication, so
     * every call reaches the SDK.
     */
    public static void setUserPropertyInt(final String name, final int value) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                try {
                    JSONObject properties = new JSONObject();
                    properties.put(name, value);
                    mTASDKInstance.user_set(properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Like setUserPropertyInt but through user_setOnce, again with no store check.
     */
    public static void setUserPropertyOnceInt(final String name, final int value) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                try {
                    JSONObject properties = new JSONObject();
                    properties.put(name, value);
                    mTASDKInstance.user_setOnce(properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Tracks a building upgrade with id, level and step. No state is kept.
     */
    public static void townBuilidngUpgrade(final int buildingId, final int buildingLevel, final int buildingStep) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("building_id", buildingId);
                    properties.put("building_level", buildingLevel);
                    properties.put("building_step", buildingStep);
                    mTASDKInstance.track("mk_town_building", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Keeps the stored town level in step and always tracks mk_town_level_up, even when the level
     * is unchanged.
     */
    public static void townLevelUp(final int townLevel) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                boolean needSave = false;
                // The user property is sent and saved only on a change, so repeating the same
                // level sends just the event.
                if (mTAData.townLevel != townLevel) {
                    needSave = true;
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("mk_town_level", townLevel);
                        mTAData.townLevel = townLevel;
                        mTASDKInstance.user_set(properties);
                    } catch (Exception e) {
                    }
                }
                // Uses the key town_level, while the user property above uses mk_town_level.
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("town_level", townLevel);
                    mTASDKInstance.track("mk_town_level_up", properties);
                } catch (Exception e) {
                }
                if (needSave) mTAData.save();
            }
        });
    }

    /**
     * Tracks a season event, with matchIndex sent as season_open_index.
     */
    public static void treasureSeason(final int seasonId, final int userLevel, final int seasonLevel, final int matchIndex) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("season_id", seasonId);
                    properties.put("user_level", userLevel);
                    properties.put("season_level", seasonLevel);
                    properties.put("season_open_index", matchIndex);
                    mTASDKInstance.track("mk_treasure_season", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Same payload and keys as treasureSeason, under the event name mk_treasure_season_purchase.
     */
    public static void treasureSeasonPurchase(final int seasonId, final int userLevel, final int seasonLevel, final int matchIndex) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("season_id", seasonId);
                    properties.put("user_level", userLevel);
                    properties.put("season_level", seasonLevel);
                    properties.put("season_open_index", matchIndex);
                    mTASDKInstance.track("mk_treasure_season_purchase", properties);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Marks the user as having completed a video once, then tracks every completion with its scene
     * and the caller's daily count.
     */
    public static void videoAdCompleted(final int videoScene, final int todayCount) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance == null) return;

                if (mTAData == null) mTAData = new TASharedPrefsStore();
                boolean needSave = false;
                // The stored flag is set only after user_setOnce returns, so a failed attempt is
                // retried on the next completion.
                if (!mTAData.videoCompleted) {
                    try {
                        needSave = true;
                        JSONObject properties = new JSONObject();
                        properties.put("mk_is_video_completed", true);
                        mTASDKInstance.user_setOnce(properties);
                        mTAData.videoCompleted = true;
                    } catch (Exception e) {
                        // Clears needSave so a failed first attempt is not saved; the flag may
                        // already be true, but it is not written.
                        needSave = false;
                    }
                }
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("video_scene", Integer.toString(videoScene));
                    properties.put("today_completed", todayCount);
                    mTASDKInstance.track("mk_video_completed", properties);
                } catch (Exception e) {
                }
                if (needSave) mTAData.save();
            }
        });
    }
}
