// Stand-in for Google's User Messaging Platform (UMP) consent SDK: the consent information of the device.
// An update request works out the status for the device's region (in the EEA only when the request's debug
// geography says so): REQUIRED there until a form was answered, then OBTAINED; NOT_REQUIRED elsewhere. A
// form is available where consent applies. The status and the form's availability are kept across starts
// in the stand-in's own preferences; the answers are in the IABTCF_ keys of the default shared preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {
    static final String TC_STRING = "IABTCF_TCString";
    static final String VENDOR_CONSENTS = "IABTCF_VendorConsents";
    static final String ADDITIONAL_CONSENT = "IABTCF_AddtlConsent";
    private static final String STATUS = "status";
    private static final String FORM_AVAILABLE = "formAvailable";

    private final SharedPreferences store;
    private final SharedPreferences defaultPreferences;

    ConsentInformation(Context context) {
        this.store = context.getSharedPreferences("ump_consent_information", Context.MODE_PRIVATE);
        this.defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int REQUIRED = 1;
        public static final int NOT_REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public int getConsentStatus() {
        return store.getInt(STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean isConsentFormAvailable() {
        return store.getBoolean(FORM_AVAILABLE, false);
    }

    public void requestConsentInfoUpdate(Activity activity, final ConsentRequestParameters params, final OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        // No server is asked, so the update never fails.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean inEea = params.debugSettings != null && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
                int status = ConsentStatus.NOT_REQUIRED;
                if (inEea)
                    status = getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
                store.edit().putInt(STATUS, status).putBoolean(FORM_AVAILABLE, inEea).apply();
                successListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    /** Clears the status and the stored answers, as on a fresh install. */
    public void reset() {
        store.edit().clear().apply();
        defaultPreferences.edit().remove(TC_STRING).remove(VENDOR_CONSENTS).remove(ADDITIONAL_CONSENT).apply();
    }

    /** Keeps a form's answer: the IABTCF_ values and the OBTAINED status. */
    void storeAnswer(String tcString, String vendorConsents, String additionalConsent) {
        defaultPreferences.edit().putString(TC_STRING, tcString).putString(VENDOR_CONSENTS, vendorConsents).putString(ADDITIONAL_CONSENT, additionalConsent).apply();
        store.edit().putInt(STATUS, ConsentStatus.OBTAINED).apply();
    }
}
