package app.consent;

import Bigcool2D.Utility.BCSystemMessageHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;

/**
 * Wraps the Google UMP consent flow and answers per-id consent queries from the IAB values the SDK
 * stores in the default shared preferences. Two form paths exist: consentForm for the REQUIRED
 * status and readyFormToShow for asking more after OBTAINED.
 */
public class ConsentManager {
    private boolean hasUserResponded = false;
    private ConsentListener consentListener = null;
    /**
     * Guards hasUserResponded, isReady, loadingConsentInfo, consentForm and reads of
     * googleConsentManager; the UMP callbacks arrive on another thread than the polling callers.
     */
    private final Object userRespondedLock = new Object();
    private boolean isReady = false;
    private boolean loadingConsentInfo = false;
    private ConsentInformation googleConsentManager = null;
    private boolean loadingConsentForm = false;
    private ConsentForm consentForm = null;
    /**
     * Guards loadingForm and readyFormToShow of the async path, kept apart from consentForm so
     * both paths can be loading at once.
     */
    private final Object loadingConsentFormLock = new Object();
    private boolean loadingForm = false;
    private boolean pendingShowForm = false;
    private ConsentForm readyFormToShow = null;
    /**
     * Guards every cached consent string, list and map below; resetConsentData clears them all
     * together so stale answers are not mixed with fresh ones.
     */
    private final Object preferencesLock = new Object();
    private String tcfConsentString = null;
    private String tcfVendorConsents = null;
    private String gppAdditionalConsent = null;
    private ArrayList<String> gppAdditionalConsentList = null;
    /**
     * Keyed by the caller id, not the TCF vendor id; values are 0, 1 or 2 as in getConsentState.
     */
    private Map<Integer, Integer> cachedTcfPurposes = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> cachedGppVendors = new HashMap<Integer, Integer>();
    private ConsentDebugSettings.Builder debugSettings = null;

    public ConsentManager(ConsentListener listener) {
        this.consentListener = listener;
    }

    /**
     * Get Vendor Consents cached (by shared preferences).
     * @return Vendor Consents.
     */
    private String getVendorConsents() {
        synchronized (this.preferencesLock) {
            // Check if it is result of memory cache
            if (this.tcfVendorConsents != null)
                return this.tcfVendorConsents;
        }

        // Check if is invalid call
        if (this.googleConsentManager == null)
            return null;

        // The stored values are only read once consent was obtained
        if (this.googleConsentManager.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED)
            return this.tcfVendorConsents;

        // Any failure leaves the cache null, so the read is retried on the next call.
        try {
            // Get the shared preferences manager
            Context context = AppActivity.sharedInstance().getApplicationContext();
            // "<package>_preferences" is the default shared preferences file, where the UMP SDK
            // writes the IABTCF_ keys.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

            // Save into the memory cache
            synchronized (this.preferencesLock) {
                // Once stored, even "" is cached and is not read again until resetConsentData.
                this.tcfVendorConsents = sharedPreferences.getString("IABTCF_VendorConsents", "");
            }
        }
        catch (Exception exInner) {
        }

        return this.tcfVendorConsents;
    }

    /**
     * Gets the TCF vendor consent state.
     * @return the consent state [0=Not Present | 1=Allow | 2=Disallow]
     */
    private int getPurposeIdConsentState(int purposeId) {
        try {
            // Check if it is result of memory cache
            synchronized (this.preferencesLock) {
                // The isEmpty test only skips the lookup; a miss still falls through to a fresh
                // read.
                if (!this.cachedTcfPurposes.isEmpty()) {
                    Integer cachedPurpose = this.cachedTcfPurposes.get(purposeId);
                    if (cachedPurpose != null)
                        return cachedPurpose;
                }
            }

            // Gets the TCF vendor id
            int tcfVendorId = this.getPurposeId(purposeId);

            // Check if is invalid reference
            if (tcfVendorId == 0)
                return 0;

            // Get the vendor consents string
            String vendorConsentsString = this.getVendorConsents();
            // Empty also covers the "" default when the key is missing, so nothing is cached and
            // the next call reads again.
            if (TextUtils.isEmpty(vendorConsentsString))
                return 0;

            // Get the vendor index
            int vendorIndex = tcfVendorId - 1;

            // A missing or '0' bit means disallowed
            int vendorResult = 1;
            // The TCF vendor string is one '0'/'1' char per vendor, starting at vendor 1, so
            // vendor 755 is char index 754. A string shorter than that counts as disallowed, not
            // absent.
            if (vendorIndex < 0 || vendorIndex >= vendorConsentsString.length() || vendorConsentsString.charAt(vendorIndex) == '0')
                vendorResult = 2;

            // Save into the memory cache
            synchronized (this.preferencesLock) {
                this.cachedTcfPurposes.put(purposeId, vendorResult);
            }

            return vendorResult;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Called after a consent form was dismissed.
     */
    private void onFormDismissed() {
    }

    /**
     * Get Additional Consent cached (by shared preferences).
     * @return Additional Consent.
     */
    private String getAdditionalConsentCached() {
        synchronized (this.preferencesLock) {
            // Check if it is result of memory cache
            if (this.gppAdditionalConsent != null)
                return this.gppAdditionalConsent;
        }

        // Check if is invalid call
        if (this.googleConsentManager == null)
            return null;

        // The stored values are only read once consent was obtained
        if (this.googleConsentManager.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED)
            return this.gppAdditionalConsent;

        try {
            // Get the shared preferences manager
            Context context = AppActivity.sharedInstance().getApplicationContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

            // Save into the memory cache
            synchronized (this.preferencesLock) {
                // The Additional Consent string, in the form "version~id.id.id".
                this.gppAdditionalConsent = sharedPreferences.getString("IABTCF_AddtlConsent", "");
            }
        }
        catch (Exception exInner) {
        }

        return this.gppAdditionalConsent;
    }

    /**
     * Gets the consent state from the additional consent list.
     * @param vendorId the id to look up
     * @return the consent state [0=Not Present | 1=Allow | 2=Disallow]
     */
    private int getGppVendorIdConsentState(int vendorId) {
        try {
            // Check if it is result of memory cache
            synchronized (this.preferencesLock) {
                if (!this.cachedGppVendors.isEmpty()) {
                    Integer cachedVendorState = this.cachedGppVendors.get(vendorId);
                    if (cachedVendorState != null)
                        return cachedVendorState;
                }
            }

            // Gets the additional consent provider id
            int gppVendorId = this.getVendorId(vendorId);

            // Check if is invalid reference
            if (gppVendorId == 0)
                return 0;

            // Check if was loaded
            if (this.gppAdditionalConsentList != null) {
                // Check if vendor id is accepted
                synchronized (this.preferencesLock) {
                    // The id list is parsed at most once per reset; later lookups only test
                    // membership, e.g. list ["89","2878"] gives 1 for caller id 4 (provider 89).
                    int vendorResult = this.gppAdditionalConsentList.contains(Integer.toString(gppVendorId)) ? 1 : 2;
                    this.cachedGppVendors.put(vendorId, vendorResult);
                    return vendorResult;
                }
            }

            // Get the ACS string
            String acsString = this.getAdditionalConsentCached();
            if (TextUtils.isEmpty(acsString))
                return 0;

            // Structure=version~id.id.id (dot as separator)

            // Split into info
            String[] acsInfo = acsString.split("~");

            // Check if is valid structure
            if (acsInfo != null && acsInfo.length > 1) {
                // Split the list
                String[] gppVendorIds = acsInfo[1].split("\\.");

                // Save the vendors
                synchronized (this.preferencesLock) {
                    // Stored as strings so membership is a plain text match against
                    // Integer.toString of the provider id.
                    this.gppAdditionalConsentList = new ArrayList<String>(Arrays.asList(gppVendorIds));

                    // Check if vendor id is accepted
                    int vendorResult = this.gppAdditionalConsentList.contains(Integer.toString(gppVendorId)) ? 1 : 2;
                    this.cachedGppVendors.put(vendorId, vendorResult);
                    return vendorResult;
                }
            }

            // Invalid structure, remember it as not present
            synchronized (this.preferencesLock) {
                // Caching 0 stops reparsing a malformed string for this id until the next reset.
                this.cachedGppVendors.put(vendorId, 0);
            }
            return 0;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Gets the consent state.
     * @param purpose the id to look up
     * @return the int state [0=Not Present | 1=Allow | 2=Disallow]
     */
    public int getConsentState(int purpose) {
        // Try to check if the TCF vendor is accepted
        int purposeConsentState = this.getPurposeIdConsentState(purpose);

        // Check the purpose state
        if (purposeConsentState == 1)
            return purposeConsentState;

        // Try to search into the additional consent list
        int vendorConsentState = this.getGppVendorIdConsentState(purpose);

        // Check vendor state
        if (vendorConsentState != 0)
            return vendorConsentState;

        // Return the purpose original state
        return purposeConsentState;
    }

    /**
     * Get the full IAB TCF 2.0 consent string.
     * @return the TCF 2.0 value.
     */
    public String getTcString() {
        synchronized (this.preferencesLock) {
            // Check if it is result of memory cache
            if (this.tcfConsentString != null)
                return this.tcfConsentString;
        }

        // Check if is invalid call
        if (this.googleConsentManager == null)
            return null;

        // The stored values are only read once consent was obtained
        if (this.googleConsentManager.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED)
            return this.tcfConsentString;

        try {
            // Get the shared preferences manager
            Context context = AppActivity.sharedInstance().getApplicationContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

            // Save into the memory cache
            synchronized (this.preferencesLock) {
                this.tcfConsentString = sharedPreferences.getString("IABTCF_TCString", "");
            }
        }
        catch (Exception exInner) {
        }

        return this.tcfConsentString;
    }

    /**
     * Gets the TCF vendor id for the given id.
     * @param purpose the id to look up.
     * @return the TCF vendor id, or 0 if unknown.
     */
    public int getPurposeId(int purpose) {
        // Maps caller ids 1, 5, 6 and 7 to TCF vendor ids; other ids return 0 and are not present
        // in the TCF check.
        switch (purpose) {
            case 1:
                return 755;
            case 5:
                return 867;
            case 6:
                return 667;
            case 7:
                return 262;
        }

        return 0;
    }

    /**
     * Check if the ids 1 and 2 are both allowed.
     * @return True if both are allowed.
     */
    public boolean hasBasicConsent() {
        // Id 1 is only on the TCF list and id 2 only on the additional list, so both sources must
        // allow.
        return this.getConsentState(1) == 1 && this.getConsentState(2) == 1;
    }

    /**
     * Check if one of the ids 1 and 2 is not allowed.
     * @return True if consent is still needed.
     */
    public boolean needsConsent() {
        // Check if the main ids are allowed
        return this.getConsentState(1) != 1 || this.getConsentState(2) != 1;
    }

    /**
     * Check if consent is not required.
     * @return the state result.
     */
    public boolean isNotRequiredStatus() {
        synchronized (this.userRespondedLock) {
            return this.googleConsentManager != null && this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED;
        }
    }

    /**
     * Check if consent was obtained.
     * @return the state result.
     */
    public boolean isRequiredStatus() {
        synchronized (this.userRespondedLock) {
            return this.googleConsentManager != null && this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;
        }
    }

    /**
     * Check if consent was obtained and the basic consent is given.
     * @return True if full consent is given.
     */
    public boolean hasFullConsent() {
        // Check if consent was obtained
        if (!this.isRequiredStatus())
            return false;

        // Check if consent is valid
        if (!this.hasBasicConsent())
            return false;

        return true;
    }

    /**
     * Check if consent was obtained but the basic consent is not given.
     * @return True if more consent is needed.
     */
    public boolean needsPartialConsent() {
        // Check if consent was obtained
        if (!this.isRequiredStatus())
            return false;

        // True only when consent was obtained yet an id 1 or 2 is not allowed, which is when a
        // second form is offered.
        return this.needsConsent();
    }

    /**
     * Request the consent information update.
     */
    private void requestConsentInfo() {
        // The flag stops a second update request while one is running; both result callbacks clear
        // it.
        synchronized (this.userRespondedLock) {
            if (loadingConsentInfo)
                return;

            this.loadingConsentInfo = true;
        }

        // Create the consent parameters
        ConsentRequestParameters params;
        if (this.debugSettings != null) {
            params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .setConsentDebugSettings(this.debugSettings.build())
                    .build();
        }
        else {
            params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }

        // Create the consent service
        synchronized (this.userRespondedLock) {
            // Created lazily on the first request and reused afterwards.
            if (this.googleConsentManager == null)
                this.googleConsentManager = UserMessagingPlatform.getConsentInformation(AppActivity.sharedInstance());
        }

        // Create the request for consent
        googleConsentManager.requestConsentInfoUpdate(AppActivity.sharedInstance(), params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                synchronized (userRespondedLock) {
                    loadingConsentInfo = false;
                }

                // Check registered service
                onConsentUpdated(false);
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                synchronized (userRespondedLock) {
                    loadingConsentInfo = false;
                }

                // Check registered service
                onConsentUpdated(true);
            }
        });

        // Check if the known status already finishes the flow
        if (this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED || this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
            synchronized (this.userRespondedLock) {
                this.hasUserResponded = true;
            }

            // Check if was registered service
            if (this.consentListener != null)
                this.consentListener.onConsentFlowDone();
        }
    }

    /**
     * Reset All Consent preferences (to be called when Show consent form).
     */
    private void resetConsentData() {
        // Reset all cached data
        synchronized (this.preferencesLock) {
            this.tcfConsentString = null;
            this.tcfVendorConsents = null;
            this.gppAdditionalConsent = null;
            this.gppAdditionalConsentList = null;
            this.cachedTcfPurposes.clear();
            this.cachedGppVendors.clear();
        }
    }

    /**
     * Create the consent form.
     */
    private void loadForm() {
        if (!this.isReady)
            return;

        // Get Google manager
        if (this.googleConsentManager == null)
            return;

        // Check if form is loading
        if (this.loadingConsentForm)
            return;

        // Check if form is available
        if (!this.googleConsentManager.isConsentFormAvailable())
            return;

        // Update loading flag
        this.loadingConsentForm = true;

        // Reset to create the consent objects
        synchronized (this.userRespondedLock) {
            // Clearing first makes isFormReady false while the new form is loading.
            this.consentForm = null;
        }

        // Create the form
        UserMessagingPlatform.loadConsentForm(AppActivity.sharedInstance(), new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm form) {
                // loadingConsentForm is only touched on the UI thread that loads and calls back,
                // so it takes no lock.
                loadingConsentForm = false;

                synchronized (userRespondedLock) {
                    consentForm = form;
                }

                // Success, notify the listener
                if (consentListener != null)
                    consentListener.onFormLoaded();
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                loadingConsentForm = false;
            }
        });
    }

    /**
     * Create the consent form.
     * @param showWhenLoaded True to show the form once it is loaded.
     */
    private void loadFormAsync(boolean showWhenLoaded, final ConsentCallback consentCallback) {
        if (!this.isReady) {
            // Check if the form is to be shown
            if (showWhenLoaded && consentCallback != null)
                consentCallback.onFormError();

            return;
        }

        // Check if form is available
        if (!this.googleConsentManager.isConsentFormAvailable()) {
            // Check if the form is to be shown
            if (showWhenLoaded && consentCallback != null)
                consentCallback.onFormError();

            return;
        }

        // A show request made while a load is running only sets pendingShowForm, so the running
        // load shows the form when it arrives.
        synchronized (this.loadingConsentFormLock) {
            // Check if the form is to be shown
            if (showWhenLoaded)
                this.pendingShowForm = true;

            // Check if form is loading
            if (this.loadingForm)
                return;

            // Update loading flag
            this.loadingForm = true;
        }

        // Create the form
        UserMessagingPlatform.loadConsentForm(AppActivity.sharedInstance(), new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm form) {
                synchronized (loadingConsentFormLock) {
                    loadingForm = false;
                    readyFormToShow = form;
                }

                // Check if we have to show it
                if (pendingShowForm) {
                    showPendingForm(consentCallback);
                }
                else {
                    // Success, notify the listener
                    if (consentListener != null)
                        consentListener.onConsentRequired();
                }
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                synchronized (loadingConsentFormLock) {
                    loadingForm = false;
                }

                // Check if the form is to be shown
                if (pendingShowForm && consentCallback != null)
                    consentCallback.onFormError();

                // Clear the pending flag
                pendingShowForm = false;
            }
        });
    }

    /**
     * Show the pending form.
     * @param consentCallback Output consent callback.
     */
    private void showPendingForm(final ConsentCallback consentCallback) {
        // Update the display flag
        pendingShowForm = false;

        // Show the loaded form
        ConsentForm form = this.readyFormToShow;
        if (form != null) {
            form.show(AppActivity.sharedInstance(), new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(FormError formError) {
                    if (formError == null) {
                        // Update result GDPR
                        resetConsentData();

                        // Success
                        if (consentCallback != null) {
                            consentCallback.onFormOK();
                        }
                    }
                    else if (consentCallback != null) {
                        consentCallback.onFormError();
                    }

                    // Clear the old form
                    synchronized (loadingConsentFormLock) {
                        // Cleared before loading a new form, since a form can be shown only once.
                        readyFormToShow = null;
                    }

                    // Load the new form
                    loadFormAsync(false, null);

                    onFormDismissed();
                }
            });
        }
    }

    /**
     * Monitor consent state updated.
     * @param updateFailed True if the consent info update failed.
     */
    private void onConsentUpdated(boolean updateFailed) {
        // The parameter is true when the update failed. On failure isReady is set only if a stored
        // form is still available, so requestUpdate tries again.
        if (this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            synchronized (this.userRespondedLock) {
                if (updateFailed) {
                    if (this.googleConsentManager.isConsentFormAvailable())
                        this.isReady = true;
                }
                else {
                    this.isReady = true;
                }
            }

            if (this.googleConsentManager.isConsentFormAvailable()) {
                // Load the consent form
                this.loadForm();
            }
            else if (!updateFailed) {
                synchronized (this.userRespondedLock) {
                    this.hasUserResponded = true;
                }

                // Notify service
                if (consentListener != null)
                    consentListener.onConsentFlowDone();
            }
        }
        else if (this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED || this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
            synchronized (this.userRespondedLock) {
                if (updateFailed) {
                    if (this.googleConsentManager.isConsentFormAvailable())
                        this.isReady = true;
                }
                else {
                    this.isReady = true;
                }

                // Mark that user has responded (can be finished)
                this.hasUserResponded = true;
            }

            // Notify service
            if (consentListener != null)
                consentListener.onConsentFlowDone();

            // Check if consent was obtained but more consent is needed
            if (this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED && this.googleConsentManager.isConsentFormAvailable() && this.needsConsent()) {
                // Load the consent form
                this.loadFormAsync(false, null);
            }
        }
    }

    /**
     * Gets the Additional Consent provider id for the given id.
     * @param vendorId the id to look up.
     * @return the provider id, or 0 if unknown.
     */
    public int getVendorId(int vendorId) {
        // Maps caller ids 2, 3, 4 and 6 to Additional Consent provider ids; 0 means the id is
        // unknown there.
        switch (vendorId) {
            case 2:
                return 2878;
            case 3:
                return 3234;
            case 4:
                return 89;
            case 6:
                return 1423;
        }

        return 0;
    }

    /**
     * Check if the consent form loaded for the required status is ready.
     * @return True if the form can be shown.
     */
    public boolean isFormReady() {
        synchronized (this.userRespondedLock) {
            return this.isReady && this.googleConsentManager != null && this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED && this.googleConsentManager.isConsentFormAvailable() && this.consentForm != null;
        }
    }

    /**
     * Check if an asynchronously loaded form is waiting to be shown.
     * @return True if the form is loaded.
     */
    public boolean isAsyncFormReady() {
        synchronized (this.loadingConsentFormLock) {
            return this.readyFormToShow != null;
        }
    }

    /**
     * Check if consent was obtained and a consent form can be shown.
     * @return True if the form can be shown.
     */
    public boolean isConsentFormRequired() {
        synchronized (this.userRespondedLock) {
            // The NOT_REQUIRED test is redundant once OBTAINED is required; only obtained consent
            // with an available form qualifies.
            return this.hasUserResponded && this.googleConsentManager != null && this.googleConsentManager.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED && this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED && this.googleConsentManager.isConsentFormAvailable();
        }
    }

    /**
     * Checks if the consent is necessary.
     * @return True if the consent is handled.
     */
    public boolean isConsentHandled() {
        synchronized (this.userRespondedLock) {
            // Check if has user responded
            if (this.hasUserResponded)
                return true;

            // Check if the status finishes the flow
            if (this.isReady && googleConsentManager != null && (this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED || this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED || this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED && !this.googleConsentManager.isConsentFormAvailable()))
                return true;
        }

        return false;
    }

    /**
     * Perform the resume request.
     */
    public void onResume() {
        // Clear the stored consent information, so the next request asks again
        synchronized (this.userRespondedLock) {
            if (this.googleConsentManager == null)
                this.googleConsentManager = UserMessagingPlatform.getConsentInformation(AppActivity.sharedInstance());
            this.googleConsentManager.reset();
            this.hasUserResponded = false;
            this.isReady = false;
        }

        // Forget the cached answers
        this.resetConsentData();
    }

    /**
     * Request update the consent information.
     */
    public void requestUpdate() {
        // Without a ready state or a known status, the info update runs first; the form is loaded
        // from its callback.
        if (!this.isReady || this.googleConsentManager == null || this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
            // Load the consent service
            this.requestConsentInfo();
            return;
        }

        // Check if form exists
        if (this.consentForm == null && this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
            this.loadForm();
    }

    /**
     * Show the consent form loaded for the required status.
     * @param consentCallback Output consent callback.
     */
    public void showForm(final ConsentCallback consentCallback) {
        ConsentForm form = this.consentForm;
        if (form == null) {
            if (consentCallback != null)
                consentCallback.onFormError();
        }
        else {
            form.show(AppActivity.sharedInstance(), new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(FormError formError) {
                    synchronized (userRespondedLock) {
                        // Cleared before handling the result since a shown form can't be shown
                        // again.
                        consentForm = null;
                    }

                    if (formError != null) {
                        if (consentCallback != null)
                            consentCallback.onFormError();

                        // Load the form again
                        loadForm();
                    }
                    else {
                        // Update result GDPR
                        resetConsentData();

                        if (consentCallback != null)
                            consentCallback.onFormOK();
                    }

                    // Runs for both results; an error with a known final status also ends the
                    // flow.
                    if (isConsentHandled()) {
                        synchronized (userRespondedLock) {
                            hasUserResponded = true;
                        }

                        if (consentListener != null)
                            consentListener.onConsentFlowDone();

                        // Check if consent was obtained but more consent is needed
                        if (googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED && googleConsentManager.isConsentFormAvailable() && needsConsent())
                            loadFormAsync(false, null);
                    }

                    onFormDismissed();
                }
            });
        }
    }

    /**
     * Request the consent information or the consent form if needed.
     * @return True if a loaded consent form is waiting to be shown.
     */
    public boolean requestConsentIfNeeded() {
        // Check if is pending load the consent
        boolean pendingRequestUpdate;
        synchronized (this.userRespondedLock) {
            // Not ready and no form available means the info update has not finished yet.
            pendingRequestUpdate = !this.isReady && (this.googleConsentManager == null || !this.googleConsentManager.isConsentFormAvailable());
        }

        if (pendingRequestUpdate) {
            synchronized (this.userRespondedLock) {
                // Check if it is currently loading
                if (this.loadingConsentInfo)
                    return false;
            }

            // Load the consent service
            AppActivity.sharedInstance().runOnUiThread(() -> {
                requestConsentInfo();
            });
            // Returns false now; the caller polls again later.
            return false;
        }

        // Check if has to load a new form
        boolean pendingLoadForm;
        synchronized (this.userRespondedLock) {
            pendingLoadForm = this.googleConsentManager != null && this.googleConsentManager.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED && this.googleConsentManager.isConsentFormAvailable() && this.needsConsent();
        }

        if (pendingLoadForm) {
            boolean canLoad;
            synchronized (this.loadingConsentFormLock) {
                // Check if a form is ready
                if (this.readyFormToShow != null)
                    return true;

                canLoad = !this.loadingForm;
            }

            if (canLoad) {
                // Load the consent form
                AppActivity.sharedInstance().runOnUiThread(() -> {
                    loadFormAsync(false, null);
                });
            }
        }

        return false;
    }

    /**
     * Attempt to present the consent form.
     * @param consentCallback Output consent callback.
     */
    public void showFormIfRequired(final ConsentCallback consentCallback) {
        // Check if the form can be shown
        if (!this.isConsentFormRequired()) {
            // Check if is registered
            if (consentCallback != null)
                consentCallback.onFormError();

            // No form
            return;
        }

        // Check if can just show the ready form
        if (this.readyFormToShow != null) {
            // The form was already loaded by requestConsentIfNeeded or a previous dismissal.
            showPendingForm(consentCallback);
            return;
        }

        boolean isReady;
        boolean tryLoad;
        synchronized (this.userRespondedLock) {
            // Check if it is ready
            isReady = this.isReady;

            // Request the consent information if not loading yet
            tryLoad = !isReady && !this.loadingConsentInfo;
        }

        // If not ready, try to update
        if (!isReady) {
            if (tryLoad)
                this.requestConsentInfo();

            // Check if is registered
            if (consentCallback != null)
                consentCallback.onFormError();

            return;
        }

        // Loads and shows in one go; the callback gets onFormOK or onFormError once the form is
        // dismissed or fails.
        this.loadFormAsync(true, consentCallback);
    }

    /**
     * Enable the debug geography for the consent requests.
     * @param testDeviceId hashed test device id, may be empty.
     */
    public void enableDebugMode(String testDeviceId) {
        // Show the message
        BCSystemMessageHelper.showMessage("Test: you are enable testing! Remember disable it on release version!!!");

        // Create the debug settings
        if (this.debugSettings == null) {
            // Built once and kept; repeated calls add more test device ids to the same builder.
            this.debugSettings = new ConsentDebugSettings.Builder(AppActivity.sharedInstance());
        }

        // Enable debug settings
        this.debugSettings.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);

        // Check if exists test id
        if (!TextUtils.isEmpty(testDeviceId))
            this.debugSettings.addTestDeviceHashedId(testDeviceId);
    }
}
