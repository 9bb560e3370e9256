/*
 * Robolectric tests of the consent flow through AdManager's static entry points, judged by the
 * calls the game host received and the state the fake SDKs recorded. setUp resets the fixture and
 * gives the consent form its vendor lists. startWithConsent starts a consent test device with
 * mediation 1, after which init waits on the answer. ConsentForm.answer answers the open form:
 * true accepts and false rejects.
 */
package Ads;

import static Ads.AdsFixture.pass;
import static Ads.AdsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.metadata.MetaData;

import host.GameHost;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Consent through AdManager's entry points: before init, after it, and cleared for the next start. */
@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {
    @Before
    public void setUp() {
        AdsFixture.start();
        // The publisher's message lists the networks' vendors: TCF 755, 867, Additional Consent 2878, 3234.
        ConsentForm.setPartners(new int[] {755, 867}, new int[] {2878, 3234});
    }

    @Test
    public void consentFormShownAsAVideoBeforeInitThenInitProceedsWithTheAnswer() {
        // Before consent is set up, asking for the alert fails at once and the game is told
        // jniAdConsentShowFailed.
        AdManager.staticShowConsentAlert();
        pass(0);
        assertEquals(Arrays.asList("jniAdConsentShowFailed()"), GameHost.calls());
        GameHost.reset();

        startWithConsent();
        // The consent form is cached and offered both as a video and as an interstitial of type 0.
        // MobileAds stays untouched until the form is answered.
        assertEquals(Arrays.asList("jniAdVideoDidCache(0)", "jniAdInterstitialDidCache(0)", "jniAdConsentDidCache()"), GameHost.calls());
        assertTrue(AdManager.staticIsConsentRequiredAndReady());
        assertTrue(AdManager.staticIsAdVideoCached(false));
        assertTrue(MobileAds.events().isEmpty());
        GameHost.reset();

        // Showing the video opens the consent form. Answering reports the video's show, completion
        // and dismissal, then the obtained consent (1 for accepted), and only then does init run.
        assertTrue(AdManager.staticShowAdVideo(false, true));
        pass(0);
        ConsentForm.answer(true);
        waitFor(AdManager::isAdMediationInited);
        assertEquals(Arrays.asList("jniAdVideoDidShow(0)", "jniAdVideoCompleted(0)", "jniAdVideoDidDismiss(0)", "jniAdConsentDidObtain(1)", "jniAdANRRateDetected(1)"), GameHost.calls());
        // The accepted answer reaches every network: ironSource, Unity's metadata, MBridge with
        // status 1, and InneractiveAdManager, which gets the TC string saved in the default
        // preferences.
        assertEquals(true, IronSource.consent());
        assertEquals(true, MetaData.committed("gdpr.consent"));
        assertEquals(Integer.valueOf(1), MBridgeSDKFactory.getMBridgeSDK().consentStatus());
        String tcString = PreferenceManager.getDefaultSharedPreferences(AppActivity.sharedInstance()).getString("IABTCF_TCString", null);
        assertNotNull(tcString);
        assertEquals(tcString, InneractiveAdManager.getGdprConsentString());
        assertTrue(AdManager.staticIsConsentObtainedAndAccepted());
        assertFalse(AdManager.staticIsConsentRequiredAndReady());
    }

    @Test
    public void rejectedConsentOffersTheUpdateFormAfterInitAndItsAnswerIsReapplied() {
        startWithConsent();
        AdManager.staticShowConsentAlert();
        // The rejection is applied to ironSource and to MBridge (status 0) at once, before init
        // completes.
        ConsentForm.answer(false);
        pass(0);
        assertEquals(false, IronSource.consent());
        assertEquals(Integer.valueOf(0), MBridgeSDKFactory.getMBridgeSDK().consentStatus());
        // The update form is cached at once, but reported only once init completed.
        assertFalse(GameHost.calls().contains("jniAdConsentUMPUpdateAlertDidCache()"));
        waitFor(AdManager::isAdMediationInited);
        // After init the order is: cache notices, obtained consent 2 for rejected, the ANR rate,
        // then the update form's cache notice.
        assertEquals(Arrays.asList("jniAdVideoDidCache(0)", "jniAdInterstitialDidCache(0)", "jniAdConsentDidCache()", "jniAdConsentDidObtain(2)", "jniAdANRRateDetected(1)", "jniAdConsentUMPUpdateAlertDidCache()"), GameHost.calls());
        assertTrue(AdManager.staticIsConsentObtainedAndRejected());
        assertFalse(AdManager.staticIsConsentObtainedAndAccepted());
        assertTrue(AdManager.staticIsConsentOptionsRequired());
        assertTrue(AdManager.staticIsConsentRejectedAndReadyAgain());
        GameHost.reset();

        AdManager.staticShowConsentOptionsAlert();
        ConsentForm.answer(true);
        // Consent is reapplied and reported 500 ms after the form closed.
        pass(450);
        assertEquals(false, IronSource.consent());
        assertEquals(Arrays.asList("jniAdConsentUMPUpdateAlertDidCache()"), GameHost.calls());
        pass(100);
        assertEquals(Arrays.asList("jniAdConsentUMPUpdateAlertDidCache()", "jniAdConsentDidObtain(1)"), GameHost.calls());
        assertEquals(true, IronSource.consent());
        assertEquals(true, MetaData.committed("gdpr.consent"));
        assertEquals(Integer.valueOf(1), MBridgeSDKFactory.getMBridgeSDK().consentStatus());
        assertTrue(AdManager.staticIsConsentObtainedAndAccepted());
    }

    @Test
    public void clearedConsentIsAskedAgainOnTheNextStart() {
        startWithConsent();
        assertTrue(AdManager.staticShowInterstitial(false, true));
        ConsentForm.answer(true);
        waitFor(AdManager::isAdMediationInited);
        assertTrue(GameHost.calls().containsAll(Arrays.asList("jniAdInterstitialDidDismiss(0)", "jniAdConsentDidObtain(1)")));

        // The answer is kept: the next start inits at once.
        AdsFixture.start();
        startWithConsent();
        assertFalse(GameHost.calls().contains("jniAdConsentDidCache()"));
        waitFor(AdManager::isAdMediationInited);

        // Clearing the stored consent info makes the following start cache the form again and hold
        // init back.
        AdManager.staticEnableConsentTestClearConsentInfo();
        AdsFixture.start();
        startWithConsent();
        assertTrue(GameHost.calls().contains("jniAdConsentDidCache()"));
        assertFalse(AdManager.isAdMediationInited());
    }

    /** A start in the EEA (the consent test device), with consent enabled. */
    private static void startWithConsent() {
        AdManager.staticEnableConsentTestAndAddTestDevice("TEST-DEVICE");
        AdManager.staticInit(1, 0, 0, false, false, false, false);
        // pass(0) runs the tasks already posted, so the consent cache notice is in before the
        // caller checks the host calls.
        pass(0);
    }
}
