// Stand-in for the Mintegral (MBridge) SDK: its SDK object keeps the consent status it is given, for the
// driver to read.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBridgeSDKFactory {
    private static final MBridgeSDK sdk = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return sdk;
    }

    public static final class MBridgeSDK {
        private Integer consentStatus = null;

        public synchronized void setConsentStatus(Context context, int status) {
            consentStatus = status;
        }

        /** The driver's part: the consent status given, or null. */
        public synchronized Integer consentStatus() {
            return consentStatus;
        }

        /** The driver's part: forgets the consent status. */
        public synchronized void reset() {
            consentStatus = null;
        }
    }
}
