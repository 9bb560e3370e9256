package adnetwork;

/**
 * Receives the rewarded video events of the ad networks it was set on.
 */
public abstract class VideoAdListener {
    /**
     * Each event names the network that raised it, so one listener can serve a whole queue.
     */
    public abstract void onVideoLoaded(VideoAd ad);

    public abstract void onVideoFailedToLoad(VideoAd ad);

    public abstract void onVideoShown(VideoAd ad);

    /**
     * The video was ready but could not play, which is not the same as a failed load.
     */
    public abstract void onVideoFailedToShow(VideoAd ad);

    /** The player earned the reward. */
    public abstract void onRewardGranted(VideoAd ad);

    public abstract void onVideoClosed(VideoAd ad);
}
