// Stand-in for the Google Mobile Ads SDK (AdMob): the state of the adapters when initialising completed.
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the real one maps each adapter to its status.
 */
public interface InitializationStatus {
}
