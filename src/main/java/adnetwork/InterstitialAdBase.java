package adnetwork;

/**
 * Receives the interstitial events of the ad networks it was set on.
 */
public abstract class InterstitialAdBase {
    /**
     * Each callback gets the network that raised it, so one listener can serve several networks.
     */
    public abstract void onAdLoaded(AdProvider ad);

    public abstract void onAdFailedToLoad(AdProvider ad);

    public abstract void onAdShown(AdProvider ad);

    public abstract void onAdClosed(AdProvider ad);
}
