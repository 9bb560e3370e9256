/*
 * Holds the fixed string keys and one timing value that the rest of the program uses when it
 * reports events and properties, plus a lazily cached channel string fetched once from native
 * code. Constants fall into three groups by prefix: the TA_USER_PROPERTY_ keys, the TA_EVENT_
 * names and the TA_EVENT_PROPERTY_ keys. All values are compile-time constants except the channel,
 * which comes from the first getChannel call and is kept in a static field for the life of the
 * process. Callers should treat every key string as part of an external naming contract, since
 * changing one renames the data it labels.
 */
package Analysis.ThinkingAnalytics;

public class TAConstant {
    /**
     * Evaluates to 1,800,000 (30 × 60 × 1000). The product is computed in int arithmetic and only
     * then widened to double; it fits easily, so there is no overflow. Read as milliseconds, this
     * is 30 minutes.
     */
    public static final double TA_APP_LAUNCH_COOL_TIME = (30 * 60 * 1000);

    /**
     * Keys in this group and the next use TA_USER_PROPERTY_ names and carry an "mk_" prefix in
     * their values. Each value must stay unique within the group, or two properties would collapse
     * into one.
     */
    public static final String TA_USER_PROPERTY_IS_PREVIOUS = "mk_is_previous";
    public static final String TA_USER_PROPERTY_PAY_TOTAL = "mk_pay_total";
    public static final String TA_USER_PROPERTY_LAST_PAY_TIME = "mk_last_pay_time";
    public static final String TA_USER_PROPERTY_LAST_PAY_LEVEL = "mk_last_pay_level";
    public static final String TA_USER_PROPERTY_FIRST_PAY_TIME = "mk_first_pay_time";
    public static final String TA_USER_PROPERTY_FIRST_PAY_LEVEL = "mk_first_pay_level";
    public static final String TA_USER_PROPERTY_FIRST_PAY_PRODUCT = "mk_first_pay_product";
    public static final String TA_USER_PROPERTY_COINS = "mk_coins";
    public static final String TA_USER_PROPERTY_UNLOCK_LEVEL = "mk_unlock_level";
    public static final String TA_USER_PROPERTY_PAY_TIMES = "mk_pay_times";
    public static final String TA_USER_PROPERTY_IS_VIDEO_COMPLETED = "mk_is_video_completed";
    public static final String TA_USER_PROPERTY_CHANNEL = "mk_channel";
    public static final String TA_USER_PROPERTY_FIRST_GAME_TIME = "mk_first_game_time";
    public static final String TA_USER_PROPERTY_LAST_GAME_TIME = "mk_last_game_time";
    public static final String TA_USER_PROPERTY_LANGUAGE = "mk_language";
    public static final String TA_USER_PROPERTY_TOWN_LEVEL = "mk_town_level";

    /**
     * These A/B keys and the daily-bonus key share the same "mk_" naming as the property keys
     * above. The three numbered AB keys match the abTest1..3 counters that TASharedPrefsStore
     * keeps.
     */
    public static final String TA_USER_PROPERTY_AB_TEST = "mk_ab_test";
    public static final String TA_USER_PROPERTY_AB_TEST_LEVEL = "mk_ab_test_level";
    public static final String TA_USER_PROPERTY_AB_TEST_1 = "mk_ab_test_1";
    public static final String TA_USER_PROPERTY_AB_TEST_2 = "mk_ab_test_2";
    public static final String TA_USER_PROPERTY_AB_TEST_3 = "mk_ab_test_3";
    public static final String TA_USER_PROPERTY_TEST_DAILY_BONUS = "mk_test_daily_bonus";

    /**
     * Event names also use the "mk_" prefix. A name is the label under which one occurrence is
     * reported, so renaming one splits its history in two.
     */
    public static final String TA_EVENT_APP_START = "mk_app_start";
    public static final String TA_EVENT_LEVEL_START = "mk_level_start";
    public static final String TA_EVENT_LEVEL_END = "mk_level_end";
    public static final String TA_EVENT_MERGE_ORDER = "mk_merge_order";
    public static final String TA_EVENT_PAY = "mk_pay";
    public static final String TA_EVENT_COINS_CHANGED = "mk_coins_changed";
    public static final String TA_EVENT_VIDEO_COMPLETED = "mk_video_completed";
    public static final String TA_EVENT_PINATA_PARTY = "mk_pinata_party";
    public static final String TA_EVENT_LUCKY_COUPON = "mk_lucky_coupon";
    public static final String TA_EVENT_MISSION_OPEN = "mk_mission_open";
    public static final String TA_EVENT_MISSION_COMPLETED = "mk_mission_completed";
    public static final String TA_EVENT_MISSION_BOX = "mk_mission_box";
    public static final String TA_EVENT_TOWN_BUILDING = "mk_town_building";
    public static final String TA_EVENT_TOWN_LEVEL_UP = "mk_town_level_up";
    public static final String TA_EVENT_TREASURE_SEASON = "mk_treasure_season";
    public static final String TA_EVENT_TREASURE_SEASON_PURCHASE = "mk_treasure_season_purchase";
    public static final String TA_EVENT_RACE_CHALLENGE = "mk_race_challenge";

    /**
     * Unlike the two groups above, these event property keys carry no "mk_" prefix. Some of them
     * reuse a word that also appears as a user property key, such as town_level next to
     * mk_town_level. The differing prefix keeps the two from clashing.
     */
    public static final String TA_EVENT_PROPERTY_FAIL_CLOSE = "fail_close";
    public static final String TA_EVENT_PROPERTY_USE_PROP_1_NUM = "use_prop_1_num";
    public static final String TA_EVENT_PROPERTY_USE_PROP_1_FREE = "use_prop_1_free";
    public static final String TA_EVENT_PROPERTY_USE_PROP_2_NUM = "use_prop_2_num";
    public static final String TA_EVENT_PROPERTY_USE_PROP_2_FREE = "use_prop_2_free";
    public static final String TA_EVENT_PROPERTY_USE_PROP_3_NUM = "use_prop_3_num";
    public static final String TA_EVENT_PROPERTY_USE_PROP_3_FREE = "use_prop_3_free";
    public static final String TA_EVENT_PROPERTY_USER_COINS = "user_coins";
    public static final String TA_EVENT_PROPERTY_USER_LEVEL = "user_level";
    public static final String TA_EVENT_PROPERTY_LEVEL_ID = "level_id";
    public static final String TA_EVENT_PROPERTY_LEVEL_TYPE = "level_type";
    public static final String TA_EVENT_PROPERTY_USE_COINS = "use_coins";
    public static final String TA_EVENT_PROPERTY_COINS = "coins";
    public static final String TA_EVENT_PROPERTY_STARS = "stars";
    public static final String TA_EVENT_PROPERTY_END_STATUS = "end_status";
    public static final String TA_EVENT_PROPERTY_IS_CONSUMED = "is_consumed";
    public static final String TA_EVENT_PROPERTY_DAY = "day";
    public static final String TA_EVENT_PROPERTY_JOIN_NUM = "join_num";
    public static final String TA_EVENT_PROPERTY_WIN_STREAK = "win_streak";
    public static final String TA_EVENT_PROPERTY_TODAY_COMPLETED = "today_completed";
    public static final String TA_EVENT_PROPERTY_IS_FIRST_TIME = "is_first_time";
    public static final String TA_EVENT_PROPERTY_ORDER_ID = "order_id";
    public static final String TA_EVENT_PROPERTY_ORDER_TYPE = "order_type";
    public static final String TA_EVENT_PROPERTY_ORDER_DIFFICULTY = "order_difficulty";
    public static final String TA_EVENT_PROPERTY_VIDEO_SCENE = "video_scene";
    public static final String TA_EVENT_PROPERTY_BONUS_SCENE = "bonus_scene";
    public static final String TA_EVENT_PROPERTY_BOOSTER_VIDEO = "booster_video";
    public static final String TA_EVENT_PROPERTY_FLOWER_LEVEL = "flower_level";
    public static final String TA_EVENT_PROPERTY_PINATA_ID = "pinata_id";
    public static final String TA_EVENT_PROPERTY_TOWN_LEVEL = "town_level";
    public static final String TA_EVENT_PROPERTY_COUPON_TYPE = "coupon_type";
    public static final String TA_EVENT_PROPERTY_PRODUCT_ID = "product_id";
    public static final String TA_EVENT_PROPERTY_PRODUCT_NAME = "product_name";
    public static final String TA_EVENT_PROPERTY_TRANSACTION_ID = "transaction_id";
    public static final String TA_EVENT_PROPERTY_USE_BOOSTER_1 = "use_booster_1";
    public static final String TA_EVENT_PROPERTY_USE_BOOSTER_2 = "use_booster_2";
    public static final String TA_EVENT_PROPERTY_USE_BOOSTER_3 = "use_booster_3";
    public static final String TA_EVENT_PROPERTY_PAY_MONEY = "pay_money";
    public static final String TA_EVENT_PROPERTY_PAY_COINS = "pay_coins";
    public static final String TA_EVENT_PROPERTY_IS_FIRST_PAY = "is_first_pay";
    public static final String TA_EVENT_PROPERTY_MAX_PAID_USD = "max_paid_usd";
    public static final String TA_EVENT_PROPERTY_BOX_ID = "box_id";
    public static final String TA_EVENT_PROPERTY_MISSION_ID = "mission_id";
    public static final String TA_EVENT_PROPERTY_LEVEL_SCENE_ID = "level_scene_id";
    public static final String TA_EVENT_PROPERTY_SHUFFLE = "shuffle";
    public static final String TA_EVENT_PROPERTY_SEASON_ID = "season_id";
    public static final String TA_EVENT_PROPERTY_SEASON_LEVEL = "season_level";
    public static final String TA_EVENT_PROPERTY_PAY_SCENE = "pay_scene";
    public static final String TA_EVENT_PROPERTY_CONSUME_SCENE = "consume_scene";
    public static final String TA_EVENT_PROPERTY_BUILDING_ID = "building_id";
    public static final String TA_EVENT_PROPERTY_BUILDING_LEVEL = "building_level";
    public static final String TA_EVENT_PROPERTY_BUILDING_STEP = "building_step";
    public static final String TA_EVENT_PROPERTY_SEASON_OPEN_INDEX = "season_open_index";
    public static final String TA_EVENT_PROPERTY_RACE_TYPE = "race_type";
    public static final String TA_EVENT_PROPERTY_RACE_STATUS = "race_status";
    public static final String TA_EVENT_PROPERTY_RACE_ROUND = "race_round";
    public static final String TA_EVENT_PROPERTY_RACE_RANKING = "race_ranking";
    public static final String TA_EVENT_PROPERTY_IS_ALREADY_PASSED = "is_already_passed";
    public static final String TA_EVENT_PROPERTY_PLAYON_NUM = "playon_num";
    public static final String TA_EVENT_PROPERTY_PLAYON_DISPLAY = "playon_display";
    public static final String TA_EVENT_PROPERTY_PLAYON_FREE = "playon_free";
    public static final String TA_EVENT_PROPERTY_PLAYON_FREE_DISPLAY = "playon_free_display";
    public static final String TA_EVENT_PROPERTY_IS_RESUME = "is_resume";

    /**
     * A null value here means the native lookup has not yet produced a value. Once set, the value
     * is reused by every later getChannel call.
     */
    private static String kChannel = null;

    /**
     * Returns the cached channel string, asking native code only while the cache is still null. If
     * the native side returns null, nothing is cached and the next call asks again. The
     * check-then-set is not synchronized, so two threads racing on the first call may each call
     * the native method.
     */
    public static String getChannel() {
        if(kChannel == null) {
            // This is the only place the native lookup runs. After the first non-null result, the
            // cost and any side effects of the JNI call are not repeated.
            kChannel = jniGetChannel();
        }
        return kChannel;
    }

    /**
     * The body is supplied by native code through JNI. If no matching native implementation has
     * been linked when this is first called, Java throws UnsatisfiedLinkError.
     */
    public static native String jniGetChannel();
}
