/*
 * Tests ConsentManager on a Robolectric AppActivity. events collects both the listener's callbacks
 * (formLoaded, flowDone, consentRequired) and the form callback's answers (ok, error) in firing
 * order, so assertions check sequence as well as presence. startInEea turns on the EEA debug
 * geography and waits for the form, answer clicks a dialog button, and obtain runs both and clears
 * the log. Consent answers are read back from the default SharedPreferences IABTCF keys, which
 * lets a second manager act as the game's next start.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    /**
     * Cleared by the helpers so each assertion sees only the events that follow.
     */
    private final List<String> events = new ArrayList<String>();
    private AppActivity activity;
    private ConsentManager manager;

    /**
     * Passed to showForm and showFormIfRequired; a call made with no form to show reports error
     * synchronously.
     */
    private final ConsentCallback callback = new ConsentCallback() {
        @Override
        public void onFormOK() {
            events.add("ok");
        }

        @Override
        public void onFormError() {
            events.add("error");
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The game's partners: TCF vendors of ids 7, 6, 1, 5 and Additional Consent providers of ids 4, 6, 2, 3.
        ConsentForm.setPartners(new int[] {262, 667, 755, 867}, new int[] {89, 1423, 2878, 3234});
        // newManager is also used to act as the next start, sharing the same preferences.
        manager = newManager();
    }

    private ConsentManager newManager() {
        return new ConsentManager(new ConsentListener() {
            @Override
            public void onFormLoaded() {
                events.add("formLoaded");
            }

            @Override
            public void onConsentFlowDone() {
                events.add("flowDone");
            }

            @Override
            public void onConsentRequired() {
                events.add("consentRequired");
            }
        });
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, which is how the consent answers and form
        // loads arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Requests consent with the EEA debug geography and waits for the form. */
    private void startInEea() {
        manager.enableDebugMode("");
        manager.requestUpdate();
        idle();
        // Drops formLoaded so tests see only what their own steps cause.
        events.clear();
    }

    /** Clicks a button of the consent dialog that is showing, as the player would. */
    private void answer(boolean consent) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Positive means consent and negative means refusal; idle() then lets the answer's
        // callbacks run.
        dialog.getButton(consent ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private void obtain(boolean consent) {
        startInEea();
        manager.showForm(callback);
        answer(consent);
        events.clear();
    }

    @Test
    public void requestUpdateOutsideEeaEndsTheFlow() {
        // Without debug mode the device is not treated as in the EEA, so the update ends the flow
        // with a not-required status and loads no form.
        manager.requestUpdate();
        idle();
        assertEquals(Arrays.asList("flowDone"), events);
        assertTrue(manager.isConsentHandled());
        assertTrue(manager.isNotRequiredStatus());
        assertFalse(manager.isFormReady());
    }

    @Test
    public void requestUpdateInEeaLoadsTheForm() {
        manager.enableDebugMode("");
        manager.requestUpdate();
        // The form loads asynchronously and is not ready until the looper runs.
        assertFalse(manager.isFormReady());
        idle();
        assertEquals(Arrays.asList("formLoaded"), events);
        assertTrue(manager.isFormReady());
        assertFalse(manager.isConsentHandled());
        assertFalse(manager.isRequiredStatus());
        // Before any answer, the state for id 1 is 0, not present.
        assertEquals(0, manager.getConsentState(1));
    }

    @Test
    public void showFormWithConsentEndsTheFlow() {
        // With no update requested yet there is no form, so the callback reports error at once.
        manager.showForm(callback);
        assertEquals(Arrays.asList("error"), events);

        startInEea();
        manager.showForm(callback);
        answer(true);
        // Full consent ends the flow; the shown form is used up and no second form is loaded.
        assertEquals(Arrays.asList("ok", "flowDone"), events);
        assertTrue(manager.isConsentHandled());
        assertFalse(manager.isFormReady());
        assertTrue(manager.hasFullConsent());
        assertFalse(manager.isAsyncFormReady());
    }

    @Test
    public void showFormWithoutConsentLoadsTheSecondForm() {
        startInEea();
        manager.showForm(callback);
        answer(false);
        // After a refusal a second form is loaded and consentRequired fires after flowDone.
        assertEquals(Arrays.asList("ok", "flowDone", "consentRequired"), events);
        assertTrue(manager.isAsyncFormReady());
        assertTrue(manager.needsPartialConsent());
        assertFalse(manager.hasBasicConsent());
    }

    @Test
    public void showFormIfRequiredShowsTheSecondForm() {
        manager.showFormIfRequired(callback);
        assertEquals(Arrays.asList("error"), events);

        obtain(false);
        // True while a second form waits after a refusal; after consenting it turns false.
        assertTrue(manager.requestConsentIfNeeded());
        manager.showFormIfRequired(callback);
        answer(true);
        assertTrue(manager.hasFullConsent());
        // The answered form is replaced by a new one, ready for a later change of mind.
        assertEquals(Arrays.asList("ok", "consentRequired"), events);
        assertFalse(manager.requestConsentIfNeeded());
    }

    @Test
    public void showFormIfRequiredLoadsAFormWhenNoneIsWaiting() {
        obtain(true);
        assertFalse(manager.isAsyncFormReady());
        // No form is waiting after consent, so one is loaded first and idle() is needed before the
        // dialog can be answered.
        manager.showFormIfRequired(callback);
        idle();
        answer(false);
        assertEquals(Arrays.asList("ok", "consentRequired"), events);
        assertTrue(manager.needsPartialConsent());
    }

    @Test
    public void requestConsentIfNeededAsksOnTheNextStart() {
        obtain(false);
        ConsentManager restarted = newManager();
        restarted.enableDebugMode("");
        // False because the new manager's form has not loaded yet.
        assertFalse(restarted.requestConsentIfNeeded());
        // The stored status ends the flow before the update answers.
        assertEquals(Arrays.asList("flowDone"), events);
        idle();
        // The first flowDone comes from the stored status, the second from the update's answer,
        // and consentRequired comes with the loaded form.
        assertEquals(Arrays.asList("flowDone", "flowDone", "consentRequired"), events);
        assertTrue(restarted.requestConsentIfNeeded());
    }

    @Test
    public void consentStatesComeFromVendorBitsAndAdditionalConsent() {
        // Vendors 262 (id 7) and 755 (id 1) listed; provider 89 (id 4) and 1423 (id 6).
        ConsentForm.setPartners(new int[] {262, 755}, new int[] {89, 1423});
        obtain(true);
        assertEquals(1, manager.getConsentState(1));
        assertEquals(1, manager.getConsentState(7));
        // Vendor 867 lies beyond the vendor string: disallowed.
        assertEquals(2, manager.getConsentState(5));
        // Vendor 667 is '0', yet provider 1423 is on the additional list.
        assertEquals(1, manager.getConsentState(6));
        // Provider 89 (id 4) is listed, so it is allowed.
        assertEquals(1, manager.getConsentState(4));
        // Providers 2878 (id 2) and 3234 (id 3) are not on the list, so they are disallowed (2).
        assertEquals(2, manager.getConsentState(2));
        assertEquals(2, manager.getConsentState(3));
        // Id 8 maps to no partner, which gives 0.
        assertEquals(0, manager.getConsentState(8));
        // With some partners disallowed, neither basic nor full consent holds, and partial consent
        // is needed.
        assertFalse(manager.hasBasicConsent());
        assertFalse(manager.hasFullConsent());
        assertTrue(manager.needsPartialConsent());
        assertTrue(manager.isRequiredStatus());
        // The TC string is the one stored under IABTCF_TCString.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_TCString", null), manager.getTcString());
        assertFalse(manager.getTcString().isEmpty());
    }

    @Test
    public void storedAnswersAreReadOnTheNextStart() {
        obtain(true);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_AddtlConsent", "2878.3234").commit();
        ConsentManager restarted = newManager();
        restarted.requestUpdate();
        // requestUpdate reads the stored answers right away, with no idle() needed.
        assertEquals(1, restarted.getConsentState(1));
        // An additional consent string without its "~" structure counts as not present.
        assertEquals(0, restarted.getConsentState(2));
        // With id 2 reported as not present, basic consent is false.
        assertFalse(restarted.hasBasicConsent());
    }

    @Test
    public void answersAreCachedUntilTheNextAnswer() {
        obtain(true);
        String tcString = manager.getTcString();
        assertTrue(manager.hasBasicConsent());
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABTCF_VendorConsents", "0").putString("IABTCF_AddtlConsent", "2~~dv.").putString("IABTCF_TCString", "x").commit();
        // Values written straight to the preferences are ignored: the manager keeps its cached
        // answers.
        assertTrue(manager.hasBasicConsent());
        assertEquals(tcString, manager.getTcString());

        manager.showFormIfRequired(callback);
        idle();
        answer(false);
        // A new answer refreshes the cache, so the refusal now shows as disallowed and the TC
        // string changes.
        assertEquals(2, manager.getConsentState(1));
        assertEquals(2, manager.getConsentState(2));
        assertFalse(tcString.equals(manager.getTcString()));
    }

    @Test
    public void enableDebugModeWarnsAndAsksAsInEea() {
        // A non-empty test device id shows the warning toast; idle() lets the posted toast appear.
        manager.enableDebugMode("33BE2250B43518CCDA7DE426D04EE231");
        idle();
        assertEquals("Test: you are enable testing! Remember disable it on release version!!!", ShadowToast.getTextOfLatestToast());
        manager.requestUpdate();
        idle();
        assertEquals(Arrays.asList("formLoaded"), events);
    }

    @Test
    public void onResumeClearsTheConsentInformation() {
        obtain(true);
        assertTrue(manager.hasFullConsent());
        // onResume forgets the handled flag, the status, the per-partner states and the stored TC
        // string.
        manager.onResume();
        assertFalse(manager.isConsentHandled());
        assertFalse(manager.isRequiredStatus());
        assertEquals(0, manager.getConsentState(1));
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_TCString", null));

        // Debug mode from obtain still applies, so the update loads a form as in the EEA.
        manager.requestUpdate();
        idle();
        assertEquals(Arrays.asList("formLoaded"), events);
        assertTrue(manager.isFormReady());
    }
}
