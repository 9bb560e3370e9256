package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.GameHost;

import java.time.Duration;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: Robolectric launches AppActivity, then this class plays the game's part, calling
 * each job's entry points in turn, and prints the `jni*` callbacks that came back and what the stand-ins
 * recorded. Run it with the README's start command; the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() {
        // Cleared before the activity starts, so the first heading also lists the callbacks made
        // during startup.
        GameHost.reset();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("AppActivity started: " + (AppActivity.sharedInstance() == activity));
        // Each job's part is added below, in the order the game reaches them.
        AnalyticsPart.run();
        ConsentPart.run(activity);
        IapPart.run(activity);
        AdsPart.run(activity);
    }

    /** Lets time pass on the main looper, running what falls due. */
    static void pass(long millis) {
        // Moves the looper's fake clock forward by millis and runs every task due by then; 0 runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Prints the `jni*` callbacks since the last call, under a heading. */
    static void printCallbacks(String heading) {
        System.out.println("== " + heading);
        for (String call : GameHost.calls()) {
            System.out.println("   " + call);
        }
        // Also forgets the channel and consumable ids given to GameHost, so a driver must set them
        // again after each heading.
        GameHost.reset();
    }
}
