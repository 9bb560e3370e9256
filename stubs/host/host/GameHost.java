// Stand-in for the game's C++ side (the Cocos2d-x game that loads this Java layer). The shadows beside this
// file answer the `jni*` natives of the Java classes: every call is recorded here with its arguments, in
// order, and the few natives that return a value answer from what the driver (the example or a test) gives.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameHost {
    /** Where the game's assets lie, relative to the project root (the working directory of a run). */
    public static final String ASSETS = "src/main/assets/";

    private static final List<String> calls = new ArrayList<>();
    private static final Set<String> consumableIds = new HashSet<>();
    private static String channel = null;

    private GameHost() {}

    /** Forgets the recorded calls and what the driver gave. */
    public static synchronized void reset() {
        calls.clear();
        consumableIds.clear();
        channel = null;
    }

    /** The recorded `jni*` calls, in order, each as `name(arg, ...)`. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void setConsumableIds(String... ids) {
        consumableIds.clear();
        consumableIds.addAll(Arrays.asList(ids));
    }

    public static synchronized void setChannel(String value) {
        channel = value;
    }

    static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            call.append(i == 0 ? "" : ", ").append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
        }
        calls.add(call.append(')').toString());
    }

    static synchronized boolean isConsumable(String productId) {
        return consumableIds.contains(productId);
    }

    static synchronized String channel() {
        return channel;
    }

    /** The value of `key` in the plist `file` of the game's assets, or the key itself when it has none. */
    static String localizedString(String key, String file) {
        try {
            String plist = new String(Files.readAllBytes(Paths.get(ASSETS, file)), StandardCharsets.UTF_8);
            Matcher entry = Pattern.compile("<key>" + Pattern.quote(key) + "</key>\\s*<string>(.*?)</string>", Pattern.DOTALL).matcher(plist);
            if (entry.find()) {
                return entry.group(1);
            }
        } catch (IOException e) {
            // A missing file answers like a missing key.
        }
        return key;
    }
}
