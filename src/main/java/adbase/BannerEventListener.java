package adbase;

/**
 * Told when a banner comes on screen and when it goes.
 */
public interface BannerEventListener {
    /** @param offset the banner's height in pixels. */
    void bannerWillDisplay(float offset);

    /**
     * Sent when a shown banner is hidden. It carries no height.
     */
    void bannerWillDismiss();
}
