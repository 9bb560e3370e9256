// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics). The analytics service
// is not part of this build: the one instance keeps every logged event in memory, in order, for the driver
// (the example or a test) to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance = null;
    private static final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Keeps any name; the real SDK drops invalid or reserved event names.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name).append(" {");
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                event.append(event.charAt(event.length() - 1) == '{' ? "" : ", ").append(key).append('=').append(params.get(key));
            }
        }
        synchronized (FirebaseAnalytics.class) {
            events.add(event.append('}').toString());
        }
    }

    /** The logged events, in order, each as `name {key=value, ...}` with the keys sorted. */
    public static synchronized List<String> loggedEvents() {
        return new ArrayList<>(events);
    }

    /** Forgets the logged events and the instance. */
    public static synchronized void reset() {
        events.clear();
        instance = null;
    }
}
