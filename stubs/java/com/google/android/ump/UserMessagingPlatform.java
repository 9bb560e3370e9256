// Stand-in for Google's User Messaging Platform (UMP) consent SDK: its entry points. A form loads, answering
// on the main looper, when the consent information says one is available; otherwise the load fails.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener successListener, final OnConsentFormLoadFailureListener failureListener) {
        final ConsentInformation consentInformation = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (consentInformation.isConsentFormAvailable())
                    successListener.onConsentFormLoadSuccess(new ConsentForm(consentInformation));
                else
                    failureListener.onConsentFormLoadFailure(new FormError("No available form can be built."));
            }
        });
    }
}
