// Stand-in for Google's User Messaging Platform (UMP) consent SDK: a loaded consent form. Showing it opens a
// plain dialog with a consent and a no-consent button. The answer covers the partners that the publisher put
// in the message (given by the driver through setPartners): consent allows every listed TCF vendor and
// Additional Consent provider, no consent none. It is written to the IABTCF_ keys, the status becomes
// OBTAINED, and the dismissal is reported. The driver answers by clicking a button of the dialog, or by
// answer(consent).
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Arrays;
import java.util.Base64;

public class ConsentForm {
    private static int[] tcfVendorIds = new int[0];
    private static int[] additionalProviderIds = new int[0];
    private static AlertDialog shownDialog = null;

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    /** The driver's part: the TCF vendor ids and the Additional Consent provider ids of the message. */
    public static void setPartners(int[] vendorIds, int[] providerIds) {
        tcfVendorIds = vendorIds.clone();
        additionalProviderIds = providerIds.clone();
    }

    /** The driver's part: clicks the consent or the no-consent button of the form that is shown. */
    public static void answer(boolean consent) {
        AlertDialog dialog = shownDialog;
        if (dialog != null)
            dialog.getButton(consent ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    public void show(Activity activity, final OnConsentFormDismissedListener dismissedListener) {
        DialogInterface.OnClickListener onAnswer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shownDialog = null;
                storeAnswer(which == DialogInterface.BUTTON_POSITIVE);
                dismissedListener.onConsentFormDismissed(null);
            }
        };
        shownDialog = new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This game and its partners use data from your device to show personalised ads and to measure them.")
                .setPositiveButton("Consent", onAnswer)
                .setNegativeButton("Do not consent", onAnswer)
                .setCancelable(false)
                .show();
    }

    private void storeAnswer(boolean consent) {
        // One '0'/'1' char per vendor from vendor 1 up to the highest listed id.
        int length = 0;
        for (int id : tcfVendorIds)
            length = Math.max(length, id);
        char[] vendorConsents = new char[length];
        Arrays.fill(vendorConsents, '0');
        if (consent) {
            for (int id : tcfVendorIds)
                vendorConsents[id - 1] = '1';
        }

        // "2~<consented ids>~dv.<disclosed ids>", ids separated by dots.
        StringBuilder providers = new StringBuilder();
        for (int id : additionalProviderIds)
            providers.append(providers.length() > 0 ? "." : "").append(id);
        String additionalConsent = "2~" + (consent ? providers : "") + "~dv." + providers;

        // The stand-in's TC string carries the vendor bits packed into bytes, base64url encoded.
        byte[] bits = new byte[(length + 7) / 8];
        for (int i = 0; i < length; i++) {
            if (vendorConsents[i] == '1')
                bits[i / 8] |= (byte) (0x80 >> (i % 8));
        }
        String tcString = Base64.getUrlEncoder().withoutPadding().encodeToString(bits);

        // Only these three IABTCF_ keys are written; the real SDK also stores gdprApplies, purpose
        // consents and more.
        consentInformation.storeAnswer(tcString, new String(vendorConsents), additionalConsent);
    }
}
