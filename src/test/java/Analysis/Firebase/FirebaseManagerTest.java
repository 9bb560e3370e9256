/*
 * Logs one event through FirebaseManager after staticInit on a started AppActivity, then checks
 * that FirebaseAnalytics recorded it with its name and its bundle's parameters.
 */
package Analysis.Firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest {

    @Test
    public void loggedEventReachesAnalyticsWithItsParameters() {
        FirebaseAnalytics.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        FirebaseManager.staticInit();
        // Runs what staticInit posted to the main looper before the event is logged.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle bundle = new Bundle();
        bundle.putString("currency", "USD");
        bundle.putDouble("value", 0.02);
        FirebaseManager.sharedInstance().logEvent("Ad_Impression_Revenue", bundle);

        assertEquals(Arrays.asList("Ad_Impression_Revenue {currency=USD, value=0.02}"), FirebaseAnalytics.loggedEvents());
    }
}
