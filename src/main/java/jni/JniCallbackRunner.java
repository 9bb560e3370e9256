package jni;

import org.cocos2dx.cpp.AppActivity;

/**
 * Runs the game's native callbacks on the game's GL thread.
 */
public class JniCallbackRunner {
    public static void post(Runnable runnable) {
        // The callback is queued, not run at once, and runs after whatever the GL thread already
        // holds.
        AppActivity.sharedInstance().runOnGLThread(runnable);
    }
}
