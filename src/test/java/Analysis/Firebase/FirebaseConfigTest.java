/*
 * Checks FirebaseConfig against FirebaseRemoteConfig with server values set per test. update
 * fetches and activates the values and reports the result to the game through GameHost as
 * jniFirebaseConfigUpdateCompleted; the typed getters read the values back. Each test resets
 * GameHost, the remote config and FirebaseConfig's static instance, then starts a new AppActivity,
 * so no fetch interval or value carries over. Fetch results arrive on the main looper, so each
 * update is followed by idle.
 */
package Analysis.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import host.GameHost;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseConfigTest {

    @Before
    public void setUp() {
        GameHost.reset();
        FirebaseRemoteConfig.reset();
        // Cleared so that no instance from an earlier test is used.
        FirebaseConfig.mFIRRemoteInstance = null;
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Advances the main looper's clock by the duration and runs what falls due, which also lets
     * fetch intervals elapse.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void updateActivatesTheServedValuesAndTellsTheGame() {
        FirebaseRemoteConfig.setServerValue("ads_enabled", "true");
        FirebaseRemoteConfig.setServerValue("ecpm_floor", "0.35");
        FirebaseRemoteConfig.setServerValue("max_level", "120");
        FirebaseRemoteConfig.setServerValue("event_name", "spring");
        FirebaseConfig.init();
        FirebaseConfig.update();
        idle(Duration.ZERO);

        // true reports that new values were activated.
        assertEquals(Arrays.asList("jniFirebaseConfigUpdateCompleted(true)"), GameHost.calls());
        assertTrue(FirebaseConfig.getBoolForKey("ads_enabled"));
        assertEquals(0.35, FirebaseConfig.getDoubleForKey("ecpm_floor"), 0);
        assertEquals(120, FirebaseConfig.getLongForKey("max_level"));
        assertEquals("spring", FirebaseConfig.getStringForKey("event_name"));
    }

    @Test
    public void updateReportsFalseUntilTheFetchIntervalOfInitLetsAChangeIn() {
        FirebaseRemoteConfig.setServerValue("max_level", "120");
        FirebaseConfig.update();
        idle(Duration.ZERO);
        FirebaseRemoteConfig.setServerValue("max_level", "150");
        FirebaseConfig.update();
        // After 11 hours the second update still has not brought in 150, and it reported false, so
        // the fetch interval is longer than 11 hours.
        idle(Duration.ofHours(11));
        assertEquals(120, FirebaseConfig.getLongForKey("max_level"));

        // One more hour, 12 in all, lets the next update fetch the change.
        idle(Duration.ofHours(1));
        FirebaseConfig.update();
        idle(Duration.ZERO);

        assertEquals(Arrays.asList("jniFirebaseConfigUpdateCompleted(true)", "jniFirebaseConfigUpdateCompleted(false)",
                "jniFirebaseConfigUpdateCompleted(true)"), GameHost.calls());
        assertEquals(150, FirebaseConfig.getLongForKey("max_level"));
    }

    @Test
    public void aFailedFetchSendsNoCallback() {
        // With the server unreachable the fetch fails, and update sends no callback at all, not
        // even false.
        FirebaseRemoteConfig.setServerReachable(false);
        FirebaseConfig.update();
        idle(Duration.ZERO);

        assertEquals(Collections.emptyList(), GameHost.calls());
    }

    @Test
    public void missingOrMistypedValuesGiveTheDefaults() {
        // These values do not parse as the types the getters ask for.
        FirebaseRemoteConfig.setServerValue("ads_enabled", "sometimes");
        FirebaseRemoteConfig.setServerValue("max_level", "many");
        FirebaseConfig.update();
        idle(Duration.ZERO);

        // Unparseable or missing keys give false, 0, 0.0 and the empty string.
        assertFalse(FirebaseConfig.getBoolForKey("ads_enabled"));
        assertEquals(0, FirebaseConfig.getLongForKey("max_level"));
        assertEquals(0, FirebaseConfig.getDoubleForKey("max_level"), 0);
        assertEquals("", FirebaseConfig.getStringForKey("unknown"));
        assertFalse(FirebaseConfig.getBoolForKey("unknown"));
    }
}
