package Bigcool2D.Utility;

import android.widget.Toast;

import org.cocos2dx.cpp.AppActivity;

/**
 * Shows short system messages to the player.
 */
public class BCSystemMessageHelper {
    /**
     * Show a short message over the game, on the UI thread.
     * @param text the message.
     */
    public static void showMessage(final String text) {
        // Call only after AppActivity.onCreate has run, since the shared instance is null before
        // it.
        final AppActivity activity = AppActivity.sharedInstance();
        // Toast needs a thread with a Looper, so the toast is posted to the UI thread whatever
        // thread calls.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
