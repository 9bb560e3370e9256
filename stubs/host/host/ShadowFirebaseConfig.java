// Host stand-in (see GameHost): the game's side of Analysis.Firebase.FirebaseConfig's natives.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "Analysis.Firebase.FirebaseConfig")
public class ShadowFirebaseConfig {
    @Implementation
    protected static void jniFirebaseConfigUpdateCompleted(boolean success) {
        GameHost.record("jniFirebaseConfigUpdateCompleted", success);
    }
}
