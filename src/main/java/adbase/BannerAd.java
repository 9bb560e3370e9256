package adbase;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import org.cocos2dx.cpp.AppActivity;

/**
 * A banner of one ad network, placed in the view group that AppActivity hands over. It keeps the load
 * state: ready once an ad was loaded, loading once that ad was announced as displayed (until it is
 * hidden), and the time of the last failed load. The listener is told bannerWillDisplay(height) when a
 * ready banner comes on screen and bannerWillDismiss() when it is hidden.
 */
public abstract class BannerAd {
    /** How long after a failed load a banner shown again asks for a new ad. */
    protected static final long RETRY_INTERVAL_MS = 30 * 1000;

    /**
     * Held when resetLoadState clears ready and loading and when onLoaded sets loading. The other
     * flags are written without it.
     */
    protected final Object lock = new Object();
    protected boolean ready = false;
    /**
     * Here loading means the loaded ad was already announced to the listener, so onLoaded does not
     * announce it twice.
     */
    protected boolean loading = false;
    protected boolean hidden = true;
    protected boolean loadFailed = false;
    private long loadFailedAtMs = 0;
    /** The view group that AppActivity handed over last, shared by every banner. */
    protected static ViewGroup container = null;
    protected String bannerUnitId = null;
    private BannerEventListener listener = null;

    /** Called by AppActivity with the view group over the game view that banners are placed in. */
    public static void setContainer(ViewGroup container) {
        // The last call wins for every banner, including banners made before a recreated activity
        // handed over its layout.
        BannerAd.container = container;
    }

    public void setListener(BannerEventListener listener) {
        this.listener = listener;
    }

    /** Shows the banner, loading an ad when it has none or a retry is due. */
    public abstract void load();

    public abstract void hide();

    public abstract void pause(Context context);

    public abstract void resume(Context context);

    public void destroy(Context context) {
        // Forgets the loaded ad and any failure, so the next load starts from scratch.
        resetLoadState();
    }

    public boolean isDisplaying() {
        // A banner asked to show that has no ad yet does not count as displaying.
        return ready && !hidden;
    }

    /** The banner's height in pixels. */
    protected abstract float getHeight();

    /** The screen's width in dp. */
    protected int getAdWidth() {
        DisplayMetrics metrics = AppActivity.sharedInstance().getResources().getDisplayMetrics();
        // For example, 1080 px at density 3.0 gives 360 dp. The cast drops any fraction.
        return (int) (metrics.widthPixels / metrics.density);
    }

    protected void resetLoadState() {
        synchronized (lock) {
            ready = false;
            loading = false;
        }
        loadFailed = false;
        loadFailedAtMs = 0;
    }

    /** An ad was loaded: it is announced at once when the banner is meant to be on screen. */
    protected void onLoaded() {
        ready = true;
        loadFailed = false;
        // Announce only when the banner is meant to be visible and this ad was not announced yet.
        if (!hidden && !loading) {
            synchronized (lock) {
                loading = true;
            }
            onReadyToShow();
        }
    }

    /** A load failed: an ad loaded before stays in place, and a new one is asked for when due. */
    protected void onLoadFailed() {
        loadFailed = true;
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        loadFailedAtMs = SystemClock.elapsedRealtime();
    }

    protected boolean isRetryDue() {
        // For example, a failure at 10000 ms makes a retry due from 40000 ms. This is false when
        // no load failed.
        return loadFailed && SystemClock.elapsedRealtime() - loadFailedAtMs >= RETRY_INTERVAL_MS;
    }

    protected void onReadyToShow() {
        // With no listener set, the ad comes on screen without telling the game.
        if (listener != null) {
            listener.bannerWillDisplay(getHeight());
        }
    }

    protected void notifyHidden() {
        if (listener != null) {
            listener.bannerWillDismiss();
        }
    }
}
