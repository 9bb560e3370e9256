/*
 * Keeps one lazily created banner controller that picks a mediation backend, waits for mediation
 * init before showing, and forwards lifecycle and display events. The static methods are the
 * outside API: show and dismiss run on the activity's UI thread, lifecycle calls go through the
 * static lock, and banner callbacks are posted back to native code through JNI. A show request
 * that arrives before init sets a waiting flag. onAdMediationInitCompleted later acts on that
 * flag, and a dismiss clears it.
 */
package Ads;

import adbase.BannerAd;
import adbase.BannerEventListener;

import android.content.Context;
import android.os.Build;

import ads.mediation.AdmobBanner;
import ads.mediation.IronSourceBannerAd;

import org.cocos2dx.cpp.AppActivity;

public class AdBanner implements BannerEventListener {

    private boolean m_isWaitingInitToShow = false;
    private BannerAd m_bannerAd = null;
    /**
     * Guards creation and reads of m_bannerAd. It is separate from the class-level lock that
     * guards the singleton.
     */
    private final Object m_bannerLock = new Object();

    private static AdBanner __sharedAdBannerInstance = null;
    private final static Object __shareAdBannerLock = new Object();

    private static boolean isBannerEnable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Does nothing until sharedInstance has created the instance. Init completion therefore shows
     * a banner only when a show was already deferred on an existing instance.
     */
    static public void onAdMediationInitCompleted() {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.onInitCompleted();
            }
        }
    }

    private void onInitCompleted() {
        if (m_isWaitingInitToShow) {
            showBanner();
        }
    }

    /**
     * The lifecycle entry points never create the singleton. Before the first sharedInstance call
     * they do nothing, and with no banner created they only pass through.
     */
    static public void onDestroy(Context context) {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.destroy(context);
            }
        }
    }

    private void destroy(Context context) {
        if (m_bannerAd != null) {
            m_bannerAd.destroy(context);
        }
    }

    static public void onPause(Context context) {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.pause(context);
            }
        }
    }

    private void pause(Context context) {
        if (m_bannerAd != null) {
            m_bannerAd.pause(context);
        }
    }

    static public void onResume(Context context) {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.resume(context);
            }
        }
    }

    private void resume(Context context) {
        if (m_bannerAd != null) {
            m_bannerAd.resume(context);
        }
    }

    /**
     * The device and ad-disable checks come first, so a disabled state never leaves a pending show
     * behind. Only after them is a not-yet-initialised mediation recorded for a later retry.
     */
    private void showBanner() {
        if (!isBannerEnable()) {
            return;
        }

        if (AdManager.isAdDisable()) {
            return;
        }

        if (!AdManager.isAdMediationInited()) {
            m_isWaitingInitToShow = true;
            return;
        }

        m_isWaitingInitToShow = false; // 지연됐던 플래그 초기화

        synchronized (m_bannerLock) {
            // The banner is created once and reused. Mediation value 1 builds an AdmobBanner and 2
            // builds an IronSourceBannerAd. Any other value leaves m_bannerAd null, so the load
            // below is skipped. The listener is attached before the first load so display
            // callbacks reach this object.
            if (m_bannerAd == null) {
                int adMediation = AdManager.getAdMediation();
                if (adMediation == 1) {
                    m_bannerAd = new AdmobBanner();
                } else if (adMediation == 2) {
                    m_bannerAd = new IronSourceBannerAd();
                }

                if (m_bannerAd != null) {
                    m_bannerAd.setListener(this);
                }
            }
        }

        if (m_bannerAd != null) {
            // Runs outside the lock. Every show call issues a new load on the existing banner.
            m_bannerAd.load();
        }
    }

    public static AdBanner sharedInstance() {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance == null) {
                __sharedAdBannerInstance = new AdBanner();
            }
            return __sharedAdBannerInstance;
        }
    }

    /**
     * Callable from any thread. The work is posted to the UI thread, and the instance is created
     * there if needed.
     */
    public static void staticShowBanner() {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().showBanner();
            }
        });
    }

    public static void staticDismissBanner() {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().dismissBanner();
            }
        });
    }

    /**
     * Returns false without creating the instance when none exists.
     */
    public static boolean staticIsBannerDisplaying() {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                return __sharedAdBannerInstance.isBannerDisplaying();
            }
            return false;
        }
    }

    @Override
    public void bannerWillDisplay(final float offset) {
        jni.JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                jniAdBannerWillDisplay(offset);
            }
        });
    }

    @Override
    public void bannerWillDismiss() {
        jni.JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                jniAdBannerWillDismiss();
            }
        });
    }

    private boolean isBannerDisplaying() {
        synchronized (m_bannerLock) {
            if (m_bannerAd == null) {
                return false;
            }
            return m_bannerAd.isDisplaying();
        }
    }

    private void dismissBanner() {
        // Clearing the flag stops a later init completion from showing a banner the caller has
        // already dismissed.
        m_isWaitingInitToShow = false;
        synchronized (m_bannerLock) {
            if (m_bannerAd != null) {
                m_bannerAd.hide();
            }
        }
    }

    public static native void jniAdBannerWillDisplay(float offset);
    public static native void jniAdBannerWillDismiss();
}
