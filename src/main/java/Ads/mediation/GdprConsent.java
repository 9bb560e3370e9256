package ads.mediation;

import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

/**
 * Passes a GDPR consent string to the Fyber/Inneractive SDK.
 */
public abstract class GdprConsent {

    public static void setGdprConsent(String consent) {

        // Null or empty strings are ignored so an earlier consent string stays in place.
        if (TextUtils.isEmpty(consent)){
            return;
        }

        InneractiveAdManager.setGdprConsentString(consent);
    }
}
