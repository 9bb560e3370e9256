package adnetwork;

/**
 * An ad network in its rewarded video role, as VideoAdQueue caches and shows it.
 */
public interface VideoAd {
    /** The network's type code, reported to the game with each video event. */
    int getId();

    /** A low-priority ad is cached after the others, and skipped while a regular one is ready. */
    boolean isLowPriority();

    /**
     * True while a cached video is held, ready for showRewarded.
     */
    boolean isRewardedReady();

    /** True once a load in flight is given up, so the queue may move on. */
    boolean isRewardedTimedOut();

    /** Returns true when a load was requested or is still in flight. */
    boolean cache(boolean isMuted);

    /**
     * Returns whether the video was shown. Later events arrive through the listener.
     */
    boolean showRewarded(boolean isMuted);

    void setRewardedListener(VideoAdListener listener);
}
