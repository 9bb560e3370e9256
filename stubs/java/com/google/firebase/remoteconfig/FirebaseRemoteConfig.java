// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): the members
// FirebaseConfig calls.
// The config server is not part of this build: the driver (the example or a test) gives the values that the
// server holds, and may make it unreachable. A fetch is made at most once per fetch interval of the settings;
// activating reports whether the active values changed. A key with no value reads as false, 0 or "", and a
// value of another type throws IllegalArgumentException.
package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance = null;
    private static final Map<String, String> serverValues = new HashMap<>();
    private static boolean serverReachable = true;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched = null;
    private Map<String, String> active = new HashMap<>();
    private long lastFetchTime = 0;

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        long now = SystemClock.elapsedRealtime();
        if (fetched == null || now - lastFetchTime >= settings.getMinimumFetchIntervalInSeconds() * 1000) {
            synchronized (FirebaseRemoteConfig.class) {
                if (!serverReachable) {
                    return Task.forException(new IOException("The config server cannot be reached"));
                }
                fetched = new HashMap<>(serverValues);
            }
            lastFetchTime = now;
        }
        boolean changed = !fetched.equals(active);
        active = new HashMap<>(fetched);
        return Task.forResult(changed);
    }

    public synchronized boolean getBoolean(String key) {
        String value = active.get(key);
        // Only true and false are read here; the real one also takes forms such as 1/0, yes/no and
        // on/off.
        if (value == null || value.equalsIgnoreCase("false")) {
            return false;
        }
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        throw new IllegalArgumentException("Not a boolean: " + value);
    }

    public synchronized double getDouble(String key) {
        String value = active.get(key);
        return value == null ? 0 : Double.parseDouble(value);
    }

    public synchronized long getLong(String key) {
        String value = active.get(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    /** The driver: the value the server holds for `key` (null removes it). */
    public static synchronized void setServerValue(String key, String value) {
        if (value == null) {
            serverValues.remove(key);
        } else {
            serverValues.put(key, value);
        }
    }

    /** The driver: whether the next fetches reach the server. */
    public static synchronized void setServerReachable(boolean reachable) {
        serverReachable = reachable;
    }

    /** Forgets the server's values, the instance and what it fetched. */
    public static synchronized void reset() {
        serverValues.clear();
        serverReachable = true;
        instance = null;
    }
}
