package Global;

/**
 * The game's settings, with a development build's values. There is no Google Play billing key here, so
 * the purchase signature check rejects every purchase until a release build supplies one.
 */
public class GlobalConfig {
    /**
     * The other video tiers reuse this unit id, except the high tier, which stays empty.
     */
    public static String getAdmobVideoID() {
        return "ca-app-pub-3940256099942544/5224354917";
    }

    public static String getAdmobVideoIDHigh() {
        // No high tier in the development build: a fallback takes its place.
        return "";
    }

    public static String getAdmobVideoIDExtra() {
        return "ca-app-pub-3940256099942544/5224354917";
    }

    public static String getAdmobVideoIDValue() {
        return "ca-app-pub-3940256099942544/5224354917";
    }

    public static String getAdmobInterstitialID() {
        return "ca-app-pub-3940256099942544/1033173712";
    }

    /**
     * The value interstitial shares the regular interstitial's unit id in this build.
     */
    public static String getAdmobInterstitialIDValue() {
        return "ca-app-pub-3940256099942544/1033173712";
    }

    public static String getAdmobBannerID() {
        return "ca-app-pub-3940256099942544/6300978111";
    }

    public static String getIronSourceAppKey() {
        return "dev-ironsource-app-key";
    }

    public static String getTAAppID() {
        return "dev-thinkingdata-app-id";
    }

    public static String getTAServerUrl() {
        // This is a loopback address, so analytics reach a collector only when it runs on the same
        // device.
        return "http://127.0.0.1:8991";
    }

    public static String getGooglePlayBillingBase64Key() {
        return "";
    }
}
