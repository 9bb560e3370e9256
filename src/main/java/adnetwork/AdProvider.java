package adnetwork;

/**
 * An ad network in its interstitial role, as InterstitialGroup loads and shows it.
 */
public interface AdProvider {
    /** The network's type code, reported to the game with each interstitial event. */
    int getAdId();

    /**
     * True while a loaded ad is held, ready for showInterstitial.
     */
    boolean isInterstitialReady();

    /** True once a load in flight is given up, so the group may move on. */
    boolean isInterstitialTimedOut();

    /** Returns true when a load was requested or is still in flight. */
    boolean loadInterstitial(boolean isMuted);

    /**
     * Returns whether the ad was shown. isMuted asks for it to play without sound.
     */
    boolean showInterstitial(boolean isMuted);

    void setInterstitialListener(InterstitialAdBase listener);
}
