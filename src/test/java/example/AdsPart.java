/*
 * Plays the game's ad calls as a script over five starts and prints what each step returns and
 * what the ad SDKs report back. restart ends each start: it prints the SDK and Firebase records,
 * destroys the activity and returns a new one, which is why activity is reassigned.
 * GameExample.pass lets time pass so posted and delayed work runs, as the 300 ms and 500 ms waits
 * show, and printCallbacks does this before printing. The order matters: consent is answered in
 * start 4 and cleared at its end, so start 5 is asked again.
 */
package example;

import Ads.AdBanner;
import Ads.AdManager;
import Ads.AdsFixture;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.metadata.MetaData;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The game's ad calls (AdManager, AdBanner) over several starts of the game: AdMob, ironSource, a device
 * too slow for ads, and consent in the EEA. The player closes the ads and answers the consent forms.
 */
class AdsPart {

    static void run(AppActivity activity) {
        System.out.println("== ads, start 1 (AdMob, consent disabled): the ironSource test suite, staticInit(1, ...),"
                + " then a video prepare and the banner before init completes");
        AdManager.staticShowIronSourceTestSuite();
        // The first argument picks the mediation that the headings name: 1 for AdMob, 2 for
        // ironSource.
        AdManager.staticInit(1, 0, 0, true, false, true, false);
        AdManager.staticPrepareAdVideo(false);
        AdBanner.staticShowBanner();
        // Blocks until the banner reports itself displayed, which requires init to finish; the
        // heading records that the earlier prepare was replayed by then.
        AdsFixture.waitFor(AdBanner::staticIsBannerDisplaying);
        printCallbacks("ads: init completed (isAdMediationInited=" + AdManager.isAdMediationInited()
                + ", getAdMediation=" + AdManager.getAdMediation() + "), the prepare replayed, the banner shown");

        AdManager.staticPrepareInterstitial(true);
        // Lets the interstitial's load result arrive before it is shown.
        GameExample.pass(0);
        System.out.println("   staticShowInterstitial -> " + AdManager.staticShowInterstitial(true, false) + "; the player closes it");
        GameExample.pass(0);
        // Closes the showing ad as the player would.
        MobileAds.closeAd();
        printCallbacks("ads: interstitial prepared, shown, closed and reloaded");

        // AdMob values are in micros: 12000 / 1,000,000 = 0.012 USD, the figure printed below.
        MobileAds.setPaidValue(12000, AdValue.PrecisionType.PRECISE);
        System.out.println("   staticIsAdVideoCached=" + AdManager.staticIsAdVideoCached(false) + ", staticShowAdVideo -> "
                + AdManager.staticShowAdVideo(false, false) + " (it earns 0.012 USD); the player watches it and closes it");
        GameExample.pass(0);
        MobileAds.closeAd();
        printCallbacks("ads: rewarded video shown, rewarded, closed and reloaded");
        // Only the next show fails.
        MobileAds.failNextShow();
        AdManager.staticShowAdVideo(false, false);
        printCallbacks("ads: a video that fails to show");

        AdBanner.staticDismissBanner();
        GameExample.pass(0);
        System.out.println("   staticIsBannerDisplaying=" + AdBanner.staticIsBannerDisplaying());
        AdBanner.staticShowBanner();
        GameExample.pass(0);
        // A lifecycle pause and resume without ending the activity.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        printCallbacks("ads: banner dismissed and shown again (isBannerDisplaying=" + AdBanner.staticIsBannerDisplaying()
                + "); AppActivity paused and resumed");
        activity = restart(activity);

        System.out.println("== ads, start 2 (ironSource, the app loads rewarded videos itself): staticInit(2, ...)");
        // Mediation 2, with the same calls made before init completes as in start 1.
        AdManager.staticInit(2, 0, 0, true, true, true, false);
        AdManager.staticPrepareAdVideo(false);
        AdManager.staticPrepareInterstitial(false);
        AdBanner.staticShowBanner();
        AdsFixture.waitFor(AdBanner::staticIsBannerDisplaying);
        // The video prepare is replayed 300 ms after the interstitial's.
        GameExample.pass(300);
        AdManager.staticShowIronSourceTestSuite();
        printCallbacks("ads: init completed (getAdMediation=" + AdManager.getAdMediation() + "), video and interstitial cached, banner shown");
        AdManager.staticShowAdVideo(false, false);
        GameExample.pass(0);
        IronSource.closeAd();
        // The revenue is set before the interstitial is shown, so it belongs to the interstitial's
        // impression.
        IronSource.setImpressionRevenue(0.004);
        AdManager.staticShowInterstitial(false, false);
        GameExample.pass(0);
        IronSource.closeAd();
        printCallbacks("ads: rewarded video and interstitial (it earns 0.004 USD) shown and closed by the player");
        activity = restart(activity);

        System.out.println("== ads, start 3: the last start measured ANR rate 4, staticInit(1, ...), prepares");
        // The rate is reported before init and also passed as staticInit's second argument.
        AdManager.onUserANRRateDetected(4);
        AdManager.staticInit(1, 4, 0, true, false, false, false);
        AdManager.staticPrepareAdVideo(false);
        // Gives init a full second, so the printed flags show the state after that wait.
        GameExample.pass(1000);
        printCallbacks("ads: isAdDisable=" + AdManager.isAdDisable() + ", isAdMediationInited=" + AdManager.isAdMediationInited()
                + ", staticIsAdVideoCached=" + AdManager.staticIsAdVideoCached(false));
        activity = restart(activity);

        System.out.println("== ads, start 4 (AdMob, consent enabled, the consent test device in the EEA)");
        // The publisher's consent message lists the ad networks' vendors.
        ConsentForm.setPartners(new int[] {755, 867}, new int[] {2878, 3234});
        AdManager.staticEnableConsentTestAndAddTestDevice("TEST-DEVICE-HASHED-ID");
        AdManager.staticForceAllAdsIncludeConsent(true);
        AdManager.staticInit(1, 0, 0, false, false, false, false);
        GameExample.pass(0);
        printCallbacks("ads: consent form cached (staticIsConsentRequiredAndReady=" + AdManager.staticIsConsentRequiredAndReady() + ")");
        // Passing true as the second argument asks for consent before the video; the form is
        // answered on the next line.
        System.out.println("   staticShowAdVideo(includeConsent) -> " + AdManager.staticShowAdVideo(false, true) + "; the player does not consent");
        ConsentForm.answer(false);
        // Init completes only after the consent answer, so the wait is on isAdMediationInited.
        AdsFixture.waitFor(AdManager::isAdMediationInited);
        printCallbacks("ads: consent answered, init completed; the networks got: " + consentValues());
        System.out.println("   staticIsConsentObtainedAndAccepted=" + AdManager.staticIsConsentObtainedAndAccepted()
                + ", staticIsConsentObtainedAndRejected=" + AdManager.staticIsConsentObtainedAndRejected()
                + ", staticIsConsentOptionsRequired=" + AdManager.staticIsConsentOptionsRequired()
                + ", staticIsConsentRejectedAndReadyAgain=" + AdManager.staticIsConsentRejectedAndReadyAgain());
        AdManager.staticShowConsentOptionsAlert();
        System.out.println("   staticShowConsentOptionsAlert; the player consents");
        ConsentForm.answer(true);
        // 600 ms covers the 500 ms wait before consent is applied again.
        GameExample.pass(600);
        printCallbacks("ads: 500 ms after the form closed, consent reapplied: " + consentValues());

        // Called before restart, so start 5 begins with no stored consent.
        AdManager.staticEnableConsentTestClearConsentInfo();
        activity = restart(activity);
        System.out.println("== ads, start 5: staticEnableConsentTestClearConsentInfo was called in start 4");
        AdManager.staticEnableConsentTestAndAddTestDevice("TEST-DEVICE-HASHED-ID");
        AdManager.staticInit(1, 0, 0, false, false, false, false);
        GameExample.pass(0);
        printCallbacks("ads: consent is asked again (staticIsConsentRequiredAndReady=" + AdManager.staticIsConsentRequiredAndReady() + ")");
    }

    /** Prints what the ad SDKs and Firebase recorded, ends the activity, and starts the game's process anew. */
    private static AppActivity restart(AppActivity activity) {
        GameExample.pass(0);
        print("AdMob stand-in recorded", MobileAds.events());
        print("ironSource stand-in recorded", IronSource.events());
        print("Firebase Analytics received", FirebaseAnalytics.loggedEvents());
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        printCallbacks("ads: AppActivity destroyed (banner destroyed: "
                + (MobileAds.events().contains("banner destroy") || IronSource.events().contains("destroyBanner")) + ")");
        // Starts a new activity for the next start of the game.
        return AdsFixture.start().get();
    }

    /** Lets the callbacks posted to the GL thread arrive, then prints them. */
    private static void printCallbacks(String heading) {
        GameExample.pass(0);
        GameExample.printCallbacks(heading);
    }

    private static String consentValues() {
        // Shows only the first 12 characters of the TC string.
        return "ironSource " + IronSource.consent() + ", Unity gdpr.consent " + MetaData.committed("gdpr.consent") + ", Mintegral "
                + MBridgeSDKFactory.getMBridgeSDK().consentStatus() + ", Fyber the TC string " + InneractiveAdManager.getGdprConsentString().substring(0, 12) + "...";
    }

    /**
     * Prints each record on its own indented line under the heading.
     */
    private static void print(String heading, java.util.List<String> records) {
        System.out.println("   " + heading + ":");
        for (String record : records) {
            System.out.println("      " + record);
        }
    }
}
