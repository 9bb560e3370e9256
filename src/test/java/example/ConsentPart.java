/*
 * Takes ConsentManager through four stages: a debug update request, a form the player refuses, a
 * form the player accepts, and an onResume that clears the stored answers before another update.
 * Each stage lets 100 ms pass on the main looper so that the posted results reach the listener and
 * the callback, then prints the manager's state. The static partner lists and answers on
 * ConsentForm are shared with the manager, and the form must be showing before ConsentForm.answer
 * is called.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import app.consent.ConsentCallback;
import app.consent.ConsentListener;
import app.consent.ConsentManager;

import com.google.android.ump.ConsentForm;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The consent job: ConsentManager's flow as the game's ad code runs it, in the EEA debug geography, with the
 * player refusing the first form and consenting in the second.
 */
class ConsentPart {

    static void run(AppActivity activity) {
        // The publisher's message lists the game's ad partners (TCF vendors, Additional Consent providers).
        ConsentForm.setPartners(new int[] {262, 667, 755, 867}, new int[] {89, 1423, 2878, 3234});
        // Each listener method only prints, so the output shows where its callback falls between
        // the headings.
        ConsentManager consent = new ConsentManager(new ConsentListener() {
            @Override
            public void onFormLoaded() {
                System.out.println("   listener: onFormLoaded");
            }

            @Override
            public void onConsentFlowDone() {
                System.out.println("   listener: onConsentFlowDone");
            }

            @Override
            public void onConsentRequired() {
                System.out.println("   listener: onConsentRequired");
            }
        });
        ConsentCallback callback = new ConsentCallback() {
            @Override
            public void onFormOK() {
                System.out.println("   callback: onFormOK");
            }

            @Override
            public void onFormError() {
                System.out.println("   callback: onFormError");
            }
        };

        System.out.println("== consent: enableDebugMode, requestUpdate");
        // Debug mode is enabled before requestUpdate so the update runs with the debug settings.
        consent.enableDebugMode("TEST-DEVICE-HASHED-ID");
        consent.requestUpdate();
        GameExample.pass(100);
        // Robolectric returns null here when no toast has been shown.
        System.out.println("   system message: " + ShadowToast.getTextOfLatestToast());
        System.out.println("   isFormReady=" + consent.isFormReady() + " isConsentHandled=" + consent.isConsentHandled());

        System.out.println("== consent: showForm, the player does not consent");
        consent.showForm(callback);
        // The form appears as an AlertDialog, and its message is printed before the player
        // answers.
        System.out.println("   dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Answers the dialog that showForm opened; the pass that follows delivers the result to
        // the callback and listener.
        ConsentForm.answer(false);
        GameExample.pass(100);
        printAnswers(consent);

        // requestConsentIfNeeded runs while this string is built, so it is called before
        // showFormIfRequired.
        System.out.println("== consent: requestConsentIfNeeded=" + consent.requestConsentIfNeeded() + ", showFormIfRequired, the player consents");
        consent.showFormIfRequired(callback);
        ConsentForm.answer(true);
        GameExample.pass(100);
        printAnswers(consent);

        System.out.println("== consent: onResume clears the consent information, requestUpdate");
        // onResume is called directly here, not through the activity lifecycle.
        consent.onResume();
        System.out.println("   isConsentHandled=" + consent.isConsentHandled() + " isRequiredStatus=" + consent.isRequiredStatus());
        consent.requestUpdate();
        GameExample.pass(100);
        System.out.println("   isFormReady=" + consent.isFormReady());
    }

    private static void printAnswers(ConsentManager consent) {
        StringBuilder states = new StringBuilder();
        // Queries ids 1 through 7 inclusive, one getConsentState call each.
        for (int id = 1; id <= 7; id++)
            states.append(" ").append(id).append("=").append(consent.getConsentState(id));
        System.out.println("   getConsentState:" + states);
        System.out.println("   hasBasicConsent=" + consent.hasBasicConsent() + " hasFullConsent=" + consent.hasFullConsent()
                + " needsPartialConsent=" + consent.needsPartialConsent() + " isAsyncFormReady=" + consent.isAsyncFormReady()
                + " tcString: " + consent.getTcString().length() + " chars");
    }
}
