// Stand-in for the Unity Ads SDK's metadata: entries set on a MetaData take effect when it is committed, and
// the committed values are kept for the driver to read.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    public void commit() {
        synchronized (committed) {
            committed.putAll(entries);
        }
    }

    /** The driver's part: the committed value of a key, or null. */
    public static Object committed(String key) {
        synchronized (committed) {
            return committed.get(key);
        }
    }

    /** The driver's part: forgets the committed values. */
    public static void reset() {
        synchronized (committed) {
            committed.clear();
        }
    }
}
