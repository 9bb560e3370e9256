// Host stand-in (see GameHost): the game's side of Ads.AdManager's natives.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "Ads.AdManager")
public class ShadowAdManager {
    @Implementation
    protected static void jniAdVideoCompleted(int adId) {
        GameHost.record("jniAdVideoCompleted", adId);
    }

    @Implementation
    protected static void jniAdVideoDidShow(int adId) {
        GameHost.record("jniAdVideoDidShow", adId);
    }

    @Implementation
    protected static void jniAdVideoDidShowFailed(int adId) {
        GameHost.record("jniAdVideoDidShowFailed", adId);
    }

    @Implementation
    protected static void jniAdVideoDidCache(int adId) {
        GameHost.record("jniAdVideoDidCache", adId);
    }

    @Implementation
    protected static void jniAdVideoDidCacheFailed() {
        GameHost.record("jniAdVideoDidCacheFailed");
    }

    @Implementation
    protected static void jniAdVideoDidDismiss(int adId) {
        GameHost.record("jniAdVideoDidDismiss", adId);
    }

    @Implementation
    protected static void jniAdInterstitialDidShow(int adId) {
        GameHost.record("jniAdInterstitialDidShow", adId);
    }

    @Implementation
    protected static void jniAdInterstitialDidCache(int adId) {
        GameHost.record("jniAdInterstitialDidCache", adId);
    }

    @Implementation
    protected static void jniAdInterstitialDidDismiss(int adId) {
        GameHost.record("jniAdInterstitialDidDismiss", adId);
    }

    @Implementation
    protected static void jniAdConsentUMPUpdateAlertDidCache() {
        GameHost.record("jniAdConsentUMPUpdateAlertDidCache");
    }

    @Implementation
    protected static void jniAdConsentDidCache() {
        GameHost.record("jniAdConsentDidCache");
    }

    @Implementation
    protected static void jniAdConsentDidObtain(int consentState) {
        GameHost.record("jniAdConsentDidObtain", consentState);
    }

    @Implementation
    protected static void jniAdConsentShowFailed() {
        GameHost.record("jniAdConsentShowFailed");
    }

    @Implementation
    protected static void jniAdANRRateDetected(int ANRRate) {
        GameHost.record("jniAdANRRateDetected", ANRRate);
    }

    @Implementation
    protected static void jniAdANRRateDetectedIronSource(int ANRRate) {
        GameHost.record("jniAdANRRateDetectedIronSource", ANRRate);
    }
}
