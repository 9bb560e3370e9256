package support;

import android.app.Activity;
import android.content.Context;

/**
 * An ad SDK that follows the activity's lifecycle.
 */
public interface SupportAd {
    /**
     * The activity itself is passed to these two methods. Only destroy makes do with a Context.
     */
    void onPause(Activity activity);

    void onResume(Activity activity);

    /** Releases what the SDK holds; nothing by default. */
    default void destroy(Context context) {
    }
}
