// Stand-in for the ThinkingData analytics SDK (cn.thinkingdata.android.ThinkingAnalyticsSDK). The analytics
// server is not part of this build: nothing is sent. The SDK keeps, in memory and in order, every call it
// gets, the time it stamps on each tracked event, and the user properties as the server would hold them
// (set, set once, added). The distinct id is made once per app id and kept in the app's preferences. After
// calibrateTime(ms) the event times follow the given time, moved on by the device's elapsed time.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThinkingAnalyticsSDK {
    private static ThinkingAnalyticsSDK instance = null;
    private static final List<String> calls = new ArrayList<>();
    private static final List<Long> eventTimes = new ArrayList<>();
    private static JSONObject userProperties = new JSONObject();
    private static Long timeOffset = null;

    private final String distinctId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        SharedPreferences preferences = config.context.getSharedPreferences("ThinkingAnalyticsSDK", Context.MODE_PRIVATE);
        String id = preferences.getString("distinct_id_" + config.appId, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("distinct_id_" + config.appId, id).apply();
        }
        distinctId = id;
        record("sharedInstance " + config.appId + " " + config.serverUrl);
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        // A later config with another app id still gets the first instance here; the real SDK
        // keeps one instance per app id.
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
        }
        return instance;
    }

    /** Sets the SDK's clock to `timestamp` (ms since the epoch), for example a server's time. */
    public static synchronized void calibrateTime(long timestamp) {
        timeOffset = timestamp - SystemClock.elapsedRealtime();
        record("calibrateTime " + timestamp);
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    public void track(String eventName, JSONObject properties) {
        synchronized (ThinkingAnalyticsSDK.class) {
            record("track " + eventName + " " + properties);
            eventTimes.add(timeOffset == null ? System.currentTimeMillis() : SystemClock.elapsedRealtime() + timeOffset);
        }
    }

    public void user_set(JSONObject properties) throws JSONException {
        updateUser("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) throws JSONException {
        updateUser("user_setOnce", properties);
    }

    public void user_add(JSONObject properties) throws JSONException {
        updateUser("user_add", properties);
    }

    private static synchronized void updateUser(String call, JSONObject properties) throws JSONException {
        record(call + " " + properties);
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = properties.get(key);
            Object old = userProperties.opt(key);
            if (call.equals("user_add")) {
                Number sum = (Number) value;
                if (old != null) {
                    Number add = (Number) old;
                    boolean whole = (sum instanceof Integer || sum instanceof Long) && (add instanceof Integer || add instanceof Long);
                    sum = whole ? (Number) (sum.longValue() + add.longValue()) : (Number) (sum.doubleValue() + add.doubleValue());
                }
                userProperties.put(key, sum);
            } else if (old == null || call.equals("user_set")) {
                userProperties.put(key, value);
            }
        }
    }

    private static void record(String call) {
        calls.add(call);
    }

    /** Every call the SDK got, in order, as `track name {properties}`, `user_set {properties}`, ... */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The time (ms since the epoch) stamped on each tracked event, in order. */
    public static synchronized List<Long> eventTimes() {
        return new ArrayList<>(eventTimes);
    }

    /** The user properties as the server would hold them. */
    public static synchronized JSONObject userProperties() {
        return userProperties;
    }

    /** Forgets the calls, the user properties, the time calibration and the instance. */
    public static synchronized void reset() {
        calls.clear();
        eventTimes.clear();
        userProperties = new JSONObject();
        timeOffset = null;
        instance = null;
    }
}
