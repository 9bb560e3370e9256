// Stand-in for the Fyber (Inneractive) SDK: keeps the GDPR consent string it is given, for the driver to read.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private static String gdprConsentString = null;

    public static synchronized void setGdprConsentString(String consent) {
        gdprConsentString = consent;
    }

    public static synchronized String getGdprConsentString() {
        return gdprConsentString;
    }

    /** The driver's part: forgets the consent string. */
    public static synchronized void reset() {
        gdprConsentString = null;
    }
}
