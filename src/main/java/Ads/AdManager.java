/*
 * Runs ad mediation and a consent flow as a single shared manager. Native game code drives it
 * through the static entry points and hears back through native callbacks. Most static wrappers
 * move work onto the app activity's UI thread and call the matching instance method. init either
 * starts mediation at once or first asks ConsentManager for an update, and that listener's
 * onConsentFlowDone then calls doInit, which builds the interstitial group and video queue for
 * mediation 1 or 2. A later call to onMediationInitCompleted marks the manager inited, pushes
 * consent to the SDKs and replays prepare requests queued while uninitialized. Until then, a ready
 * consent form is shown in place of an ad and reported with ad id 0.
 */
package Ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.consent.ConsentCallback;
import app.consent.ConsentListener;
import app.consent.ConsentManager;

import support.SupportAd;

import ads.mediation.AdmobExtraVideo;
import ads.mediation.AdmobHighVideo;
import ads.mediation.AdmobValueVideo;
import ads.mediation.FallbackAdNetwork;
import ads.mediation.GdprConsent;
import ads.mediation.IronSourceManager;
import ads.mediation.ConsentLegitimateSetter;
import ads.mediation.ConsentPurposeSetter;

import jni.JniCallbackRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;

/**
 * m_adConsentLock guards only the flips of m_isInited and m_isMediationIniting and the m_adConsent
 * snapshots taken by the consent queries; every other field is read and written without a lock.
 */
public class AdManager {
    /**
     * Callbacks into native code; this class calls each one inside a runnable posted through
     * JniCallbackRunner, and the consent-form paths pass ad id 0.
     */
    public static native void jniAdVideoCompleted(int adId);

    public static native void jniAdVideoDidShow(int adId);
    public static native void jniAdVideoDidShowFailed(int adId);
    public static native void jniAdVideoDidCache(int adId);
    public static native void jniAdVideoDidCacheFailed();
    public static native void jniAdVideoDidDismiss(int adId);

    public static native void jniAdInterstitialDidShow(int adId);
    public static native void jniAdInterstitialDidCache(int adId);
    public static native void jniAdInterstitialDidDismiss(int adId);

    public static native void jniAdConsentUMPUpdateAlertDidCache();
    public static native void jniAdConsentDidCache();
    /**
     * consentState is built in onJniCallbackConsentDidObtain: 0 when no consent manager exists, 1
     * when it reports basic consent, 2 otherwise.
     */
    public static native void jniAdConsentDidObtain(int consentState);
    public static native void jniAdConsentShowFailed();
    /**
     * Both ANR-rate callbacks carry the same value that onUserANRRateDetected or
     * onUserANRRateDetectedIronSource stores into m_userANRRate.
     */
    public static native void jniAdANRRateDetected(int ANRRate);
    public static native void jniAdANRRateDetectedIronSource(int ANRRate);


    /**
     * Atomic because staticForceAllAdsIncludeConsent sets it on the caller's thread while posted
     * runnables read it. Starting as true means a ready consent form counts as a showable ad even
     * when the caller passes includeConsent false.
     */
    private AtomicBoolean m_forceAdsIncludeConsent = new AtomicBoolean(true);
    private final Object m_adConsentLock = new Object();
    private ConsentManager m_adConsent = null;
    private boolean m_isAdConsentDisabled = false;
    /**
     * Set when the consent manager reports onConsentRequired before mediation is inited;
     * initCompleted clears it and replays the cache callback.
     */
    private boolean m_isAdConsentUpdateCacheWaitingForInit = false;
    private boolean m_isAutoCacheDisabled = false;

    private static final Object __shareAdManagerLock = new Object();
    /**
     * Created lazily by sharedInstance. The static getters and lifecycle hooks check it for null
     * instead of creating it.
     */
    private static AdManager __sharedAdManagerInstance = null;
    /**
     * Updated by the ANR-rate detection hooks; a value of 4 makes isAdDisable true, which stops
     * doInit and both prepare methods.
     */
    private int m_userANRRate = 0;
    /**
     * Value handed to init and later passed to FallbackAdNetwork.initialize or
     * IronSourceManager.initialize.
     */
    private int m_lastUserANRRate = 0;

    private boolean m_isInited = false;
    private boolean m_isMediationIniting = false;
    /**
     * doInit turns any value other than 1 or 2 into 1, so after mediation starts it is 1 or 2;
     * getAdMediation exposes it.
     */
    private int m_mediation = 0;
    /**
     * Read only in the non-value branch of mediation 1, where 0 adds the AdmobHighVideo and
     * AdmobExtraVideo units.
     */
    private int m_mediationFill = 0;
    private boolean m_isBannerEnabled = false;
    private boolean m_isAdMediationValueEnabled = true;


    private InterstitialGroup m_interstitialGroup1 = null;
    private VideoAdQueue m_videoGroup1 = null;

    private ArrayList<SupportAd> m_allSupportAds = null;

    private boolean m_interstitialPrepareIsMute = false;
    /**
     * Pending prepare requests recorded while not inited; only the latest mute flag is kept, and
     * initCompleted replays each request once.
     */
    private boolean m_isWaitingToInterstitialPrepare = false;
    private boolean m_videoPrepareIsMute = false;
    private boolean m_isWaitingToVideoPrepare = false;

    /**
     * Intentionally empty, so log calls cost nothing.
     */
    public static void log(String text)
    {
    }

    /**
     * Before init, a deferred prepareAdVideo request counts as loading, so the game does not issue
     * another one while consent or mediation is pending.
     */
    public boolean isLoadingAdVideo() {
        if (!m_isInited) {
            if (m_isWaitingToVideoPrepare)
                return true;
            return false;
        }
        return m_videoGroup1 != null ? m_videoGroup1.hasQueuedAd() : false;
    }

    public static boolean staticIsLoadingAdVideo() {
        return sharedInstance().isLoadingAdVideo();
    }



    /**
     * Before init, the answer is whether the consent form is ready, provided includeConsent or the
     * forced flag asks for it. For example, with the form ready and m_forceAdsIncludeConsent true,
     * this returns true even for includeConsent false.
     */
    protected boolean isAdVideoCached(boolean includeConsent) {
        if (!m_isInited) {
            if (includeConsent || m_forceAdsIncludeConsent.get()) {
                if (m_adConsent != null && m_adConsent.isFormReady())
                    return true;
            }
            return false;
        }
        return m_videoGroup1 != null ? m_videoGroup1.hasReadyAd() : false;
    }

    public static boolean staticIsAdVideoCached(boolean includeConsent) {
        return sharedInstance().isAdVideoCached(includeConsent);
    }



    /**
     * Unlike the video check, the consent form is not considered here; staticShowInterstitial adds
     * that case itself.
     */
    public boolean isInterstitialReady() {
        if (!m_isInited)
            return false;
        return m_interstitialGroup1 != null ? m_interstitialGroup1.hasLoadedAd() : false;
    }

    /**
     * True only before mediation is inited. The manager is snapshotted under the lock and
     * isFormReady runs outside it, so the lock is not held during the consent call.
     */
    protected boolean isConsentRequiredAndReady() {
        ConsentManager adConsent;
        synchronized (m_adConsentLock) {
            if (m_isInited)
                return false;
            adConsent = m_adConsent;
            if (adConsent == null)
                return false;
        }
        return adConsent.isFormReady();
    }

    public static boolean staticIsConsentRequiredAndReady() {
        return sharedInstance().isConsentRequiredAndReady();
    }




    /**
     * Reads the flag without creating the singleton, so it returns false before the first
     * sharedInstance call.
     */
    public static boolean isAdMediationInited() {
        synchronized (__shareAdManagerLock) {
            if (__sharedAdManagerInstance == null)
                return false;
            return __sharedAdManagerInstance.m_isInited;
        }
    }

    /**
     * False while no consent manager exists, which is the case whenever consent is disabled and no
     * test hook has created one.
     */
    protected boolean isConsentObtainedAndAccepted() {
        ConsentManager adConsent;
        synchronized (m_adConsentLock) {
            adConsent = m_adConsent;
            if (adConsent == null)
                return false;
        }
        return adConsent.hasFullConsent();
    }

    public static boolean staticIsConsentObtainedAndAccepted() {
        return sharedInstance().isConsentObtainedAndAccepted();
    }


    /**
     * Mirrors the accepted check but returns needsPartialConsent from the same snapshot.
     */
    protected boolean isConsentObtainedAndRejected() {
        ConsentManager adConsent;
        synchronized (m_adConsentLock) {
            adConsent = m_adConsent;
            if (adConsent == null)
                return false;
        }
        return adConsent.needsPartialConsent();
    }

    public static boolean staticIsConsentObtainedAndRejected() {
        return sharedInstance().isConsentObtainedAndRejected();
    }




    /**
     * Reverse of isConsentRequiredAndReady: false before init, and otherwise returns the result of
     * requestConsentIfNeeded on the snapshot.
     */
    protected boolean isConsentRejectedAndReadyAgain() {
        ConsentManager adConsent;
        synchronized (m_adConsentLock) {
            if (!m_isInited)
                return false;
            adConsent = m_adConsent;
            if (adConsent == null)
                return false;
        }
        return adConsent.requestConsentIfNeeded();
    }
    public static boolean staticIsConsentRejectedAndReadyAgain() {
        return sharedInstance().isConsentRejectedAndReadyAgain();
    }

    /**
     * Works before or after init; false without a consent manager.
     */
    protected boolean isConsentOptionsRequired() {
        ConsentManager adConsent;
        synchronized (m_adConsentLock) {
            adConsent = m_adConsent;
            if (adConsent == null)
                return false;
        }
        return adConsent.isConsentFormRequired();
    }
    public static boolean staticIsConsentOptionsRequired() {
        return sharedInstance().isConsentOptionsRequired();
    }

    /**
     * Creation happens under the class lock, so concurrent first callers get the same instance.
     */
    public static AdManager sharedInstance() {
        synchronized (__shareAdManagerLock) {
            if (null == __sharedAdManagerInstance) {
                __sharedAdManagerInstance = new AdManager();
            }
            return __sharedAdManagerInstance;
        }
    }

    /**
     * Called only from initCompleted after m_isInited is set, so the replayed prepareInterstitial
     * loads ads rather than queueing again before the flag is cleared. A true result tells the
     * caller an interstitial load has just started.
     */
    private boolean checkInterstitialPrepareQueue() {
        if (m_isWaitingToInterstitialPrepare) {
            prepareInterstitial(m_interstitialPrepareIsMute);
            m_isWaitingToInterstitialPrepare = false;
            return true;
        }
        return false;
    }

    private void checkVideoPrepareQueue() {
        if (m_isWaitingToVideoPrepare) {
            prepareAdVideo(m_videoPrepareIsMute);
            m_isWaitingToVideoPrepare = false;
        }
    }

    /**
     * m_isInited is set first so that the replayed prepares and the consent push see an inited
     * manager.
     */
    private void initCompleted() {
        synchronized (m_adConsentLock) {
            m_isInited = true;
            m_isMediationIniting = false;
        }

        updateConsentAfterInit();
        if (checkInterstitialPrepareQueue()) {
            // When an interstitial load was just replayed, the video replay waits 300 ms so the
            // two loads do not start together.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkVideoPrepareQueue();
                }
            }, 300L);
        } else
            checkVideoPrepareQueue();
        AdBanner.onAdMediationInitCompleted();
        // Replays an onConsentRequired event that arrived before init, but only if the
        // asynchronous form is ready by now.
        if (m_isAdConsentUpdateCacheWaitingForInit) {
            m_isAdConsentUpdateCacheWaitingForInit = false;
            if (m_adConsent != null && m_adConsent.isAsyncFormReady())
                onJniCallbackUpdateConsentFormDidCache();
        }
    }

    /**
     * Entry point for the mediation SDK's init signal. It does nothing if no manager exists, and
     * otherwise runs initCompleted on the main looper 500 ms after reaching the UI thread.
     */
    public static void onMediationInitCompleted() {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (__shareAdManagerLock) {
                    if (__sharedAdManagerInstance == null)
                        return;

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            __sharedAdManagerInstance.initCompleted();
                        }
                    }, 500L);

                }
            }
        });
    }


    /**
     * The onJniCallback helpers capture their arguments and post them through JniCallbackRunner
     * instead of calling the natives directly.
     */
    protected void onJniCallbackAdVideoDidShow(int adId) {
        JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                jniAdVideoDidShow(adId);
            }
        });
    }

    protected void onJniCallbackAdVideoDidShowFailed(int adId) {
        JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                jniAdVideoDidShowFailed(adId);
            }
        });
    }

    protected void onJniCallbackConsentShowFailed() {
        JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                jniAdConsentShowFailed();
            }
        });
    }

    /**
     * Sends completed and then dismissed in one runnable, so the game treats a finished consent
     * form as a fully watched video.
     */
    protected void onJniCallbackAdVideoAndConsentDidDismiss(final int adId) {
        JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                jniAdVideoCompleted(adId);
                jniAdVideoDidDismiss(adId);
            }
        });
    }

    /**
     * m_forceAdsIncludeConsent is read when the runnable runs, not when it is posted. If it is
     * true, the game is also told that a video and an interstitial with id 0 are cached, which
     * lets it show the form as an ad.
     */
    protected void onJniCallbackConsentFormDidCache() {
        JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                if (m_forceAdsIncludeConsent.get()) {
                    jniAdVideoDidCache(0);
                    jniAdInterstitialDidCache(0);
                }
                jniAdConsentDidCache();
            }
        });
    }

    protected void onJniCallbackUpdateConsentFormDidCache() {
        JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                jniAdConsentUMPUpdateAlertDidCache();
            }
        });
    }

    protected void onJniCallbackAdInterstitialAndConsentDidDismiss(final int adId) {
        JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                jniAdInterstitialDidDismiss(adId);
            }
        });
    }

    /**
     * The state is computed before posting, so it reflects the consent manager at the time of the
     * call.
     */
    protected void onJniCallbackConsentDidObtain() {
        int consentState = 0;
        if (m_adConsent != null) {
            if (m_adConsent.hasBasicConsent())
                consentState = 1;
            else
                consentState = 2;
        }

        final int consentState_ = consentState;
        JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                jniAdConsentDidObtain(consentState_);
            }
        });
    }





    /**
     * Used only before mediation init. It reports a show failure when already inited, when the
     * form is not ready, or when there is no manager; a successful form reports the obtained
     * consent state.
     */
    protected void showConsentAlert() {

        if (m_isInited) {
            onJniCallbackConsentShowFailed();
            return;
        }

        if (!isConsentRequiredAndReady()) {
            onJniCallbackConsentShowFailed();
            return;
        }

        if (m_adConsent == null) {
            onJniCallbackConsentShowFailed();
            return;
        }


        m_adConsent.showForm(new ConsentCallback() {
            @Override
            public void onFormError() {
                onJniCallbackConsentShowFailed();
            }

            @Override
            public void onFormOK() {
                onJniCallbackConsentDidObtain();
            }
        });

    }


    /**
     * Usable after init as well. After the form succeeds it waits 500 ms, reapplies consent to the
     * SDKs through updateAllConsent (a no-op before init), and then reports the consent state.
     */
    protected void showConsentOptionsAlert() {
        if (m_adConsent == null) {
            onJniCallbackConsentShowFailed();
            return;
        }

        m_adConsent.showFormIfRequired(new ConsentCallback() {
            @Override
            public void onFormError() {
                onJniCallbackConsentShowFailed();
            }

            @Override
            public void onFormOK() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateAllConsent();
                        onJniCallbackConsentDidObtain();
                    }
                }, 500L);
            }
        });
    }

    /**
     * init forces consent off when this returns false.
     */
    public static boolean staticIsSupportAdConsent() {
        // Android 5.0 (21)
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean staticIsSupportAdmobMediation() {
        // Android 5.0 (21)
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The null check happens outside the lock, so two callers on different threads could both pass
     * it. Callers in this class reach it on the UI thread.
     */
    private void createAdConsent() {
        if (m_adConsent == null) {
            synchronized (m_adConsentLock) {
                m_adConsent = new ConsentManager(new ConsentListener() {
                    @Override
                    public void onConsentRequired() {
                        // A re-consent requirement is forwarded to the game immediately if
                        // mediation is up; otherwise it is parked until initCompleted.
                        if (m_isInited) {
                            onJniCallbackUpdateConsentFormDidCache();
                            m_isAdConsentUpdateCacheWaitingForInit = false;
                        } else {
                            m_isAdConsentUpdateCacheWaitingForInit = true;
                        }
                    }

                    @Override
                    public void onFormLoaded() {
                        onJniCallbackConsentFormDidCache();
                    }

                    @Override
                    public void onConsentFlowDone() {
                        // The consent flow finishing is what starts mediation when consent is
                        // enabled; doInit's own guards make repeated events harmless.
                        doInit();
                    }
                });

            }
        }
    }

    /**
     * An inited manager or one already initializing returns at once. When ads are disabled by ANR
     * rate, the manager is marked inited with no groups built, so later queries return false and
     * show calls do nothing.
     */
    private void doInit() {
        if (m_isInited) {
            return;
        }

        if (isAdDisable()) {
            synchronized (m_adConsentLock) {
                m_isMediationIniting = false;
                m_isInited = true;
            }
            return;
        }

        if (m_isMediationIniting)
            return;
        m_isMediationIniting = true;

        if (m_mediation != 1 && m_mediation != 2)
            m_mediation = 1;
        // Mediation 1 builds its groups before the consent state is applied, and only
        // FallbackAdNetwork is initialized here. The IronSourceManager created below is not added
        // to either group and only receives lifecycle calls.
        if (m_mediation == 1) {
            updateConsentBeforeInit();
            m_interstitialGroup1 = new InterstitialGroup();
            m_videoGroup1 = new VideoAdQueue();
            {
                if (m_isAdMediationValueEnabled)
                    {
                        {
                            // One top-enabled AdmobValueVideo instance is shared by the
                            // interstitial group and the video queue; a second, non-top instance
                            // is added to the video queue only.
                            AdmobValueVideo fillInter = new AdmobValueVideo();
                            fillInter.setValueTopEnabled(true);
                            m_interstitialGroup1.addInterstitial(fillInter);
                            m_videoGroup1.addAd(fillInter);
                        }
                        AdmobValueVideo fillVideo = new AdmobValueVideo();
                        fillVideo.setValueTopEnabled(false);
                        m_videoGroup1.addAd(fillVideo);
                    }
                else {
                    // The same FallbackAdNetwork instance serves both groups.
                    FallbackAdNetwork fallbackAd = new FallbackAdNetwork();
                    m_interstitialGroup1.addInterstitial(fallbackAd);
                    m_videoGroup1.addAd(fallbackAd);
                    if (m_mediationFill == 0) {
                        AdmobHighVideo _videoAd = new AdmobHighVideo();
                        // An empty video unit id is replaced by a second FallbackAdNetwork, so the
                        // video queue still gets two entries. The extra unit is added only when
                        // its id is non-empty.
                        if (!TextUtils.isEmpty(_videoAd.getVideoUnitId()))
                            m_videoGroup1.addAd(_videoAd);
                        else
                            m_videoGroup1.addAd(new FallbackAdNetwork());
                        AdmobExtraVideo _extraVideoAd = new AdmobExtraVideo();
                        if (!TextUtils.isEmpty(_extraVideoAd.getVideoUnitId()))
                            m_videoGroup1.addAd(_extraVideoAd);
                    } else {
                        m_videoGroup1.addAd(new FallbackAdNetwork());
                    }
                }
            }
            m_allSupportAds = new ArrayList<>();

            IronSourceManager _ironSourceManager = new IronSourceManager();
            m_allSupportAds.add(_ironSourceManager);

            // Runs in both the value and fallback branches of mediation 1.
            FallbackAdNetwork.initialize(m_lastUserANRRate);
        } else if (m_mediation == 2) {
            updateConsentBeforeInit();
            IronSourceManager _ironSourceManager = new IronSourceManager();
            m_videoGroup1 = new VideoAdQueue();
            m_videoGroup1.addAd(_ironSourceManager);
            m_interstitialGroup1 = new InterstitialGroup();
            m_interstitialGroup1.addInterstitial(_ironSourceManager);
            m_allSupportAds = new ArrayList<>();
            m_allSupportAds.add(_ironSourceManager);
            _ironSourceManager.initialize(m_lastUserANRRate, m_isAutoCacheDisabled, m_isBannerEnabled);
        }
    }

    public static void staticShowIronSourceTestSuite() {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().showIronSourceTestSuite();
            }
        });
    }

    /**
     * Parameters are captured as finals and applied on the UI thread; init ignores them once
     * mediation is initializing or done.
     */
    public static void staticInit(final int mediation, final int lastUserANRRate, final int mediationFill, final boolean isAdConsentDisabled, final boolean isAutoCacheDisabled, final boolean isBannerEnabled, final boolean isAdMediationValueEnabled) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().init(mediation, lastUserANRRate, mediationFill, isAdConsentDisabled, isAutoCacheDisabled, isBannerEnabled, isAdMediationValueEnabled);
            }
        });
    }

    public static void staticPrepareInterstitial(final boolean isMute) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().prepareInterstitial(isMute);
            }
        });
    }

    public static void staticPrepareAdVideo(final boolean isMute) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().prepareAdVideo(isMute);
            }
        });
    }

    /**
     * Readiness is computed on the calling thread before the UI-thread show runs. Before init, a
     * ready consent form makes it true when either consent flag is set; otherwise it depends on
     * the interstitial group.
     */
    public static boolean staticShowInterstitial(final boolean isMute, final boolean includeConsent) {
        boolean isReady;
        if (sharedInstance().isConsentRequiredAndReady() && (sharedInstance().m_forceAdsIncludeConsent.get() || includeConsent)) {
            isReady = true;
        } else
            isReady = sharedInstance().isInterstitialReady();
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().showInterstitial(isMute, includeConsent);
            }
        });
        return isReady;
    }

    /**
     * The returned value comes from isAdVideoCached on the calling thread, while the show itself
     * is posted to the UI thread.
     */
    public static boolean staticShowAdVideo(final boolean isMute, final boolean includeConsent) {
        boolean isReady = sharedInstance().isAdVideoCached(includeConsent);
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().showAdVideo(isMute, includeConsent);
            }
        });
        return isReady;
    }

    public static void staticShowConsentAlert() {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().showConsentAlert();
            }
        });
    }

    public static void staticShowConsentOptionsAlert() {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().showConsentOptionsAlert();
            }
        });
    }

    public static void staticEnableConsentTestClearConsentInfo() {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().enableConsentTestClearConsentInfo();
            }
        });
    }

    public static void staticEnableConsentTestAndAddTestDevice(final String deviceHashedId) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sharedInstance().enableConsentTestAndAddTestDevice(deviceHashedId);
            }
        });
    }

    /**
     * Sets the flag directly without a thread hop, which the AtomicBoolean allows.
     */
    public static void staticForceAllAdsIncludeConsent(final boolean includeConsent) {
        sharedInstance().forceAllAdsIncludeConsent(includeConsent);
    }


    protected void showIronSourceTestSuite() {
        // Only before mediation init starts, or when ironSource is the mediation
        if (!m_isInited && !m_isMediationIniting || m_mediation == 2) {
            IronSourceManager.warmUp();
        }
    }

    /**
     * Ignored after init. Otherwise it creates the consent manager if needed and enables debug
     * mode for the given device id before any requestUpdate.
     */
    protected void enableConsentTestAndAddTestDevice(String deviceHashedId) {
        if (m_isInited)
            return;
        createAdConsent();
        m_adConsent.enableDebugMode(deviceHashedId);
    }

    /**
     * Runs at any stage, creating the consent manager first if none exists.
     */
    protected void enableConsentTestClearConsentInfo() {
        createAdConsent();
        m_adConsent.onResume();
    }

    public void forceAllAdsIncludeConsent(final boolean includeConsent) {
        m_forceAdsIncludeConsent.set(includeConsent);
    }

    /**
     * Any exception while reading the rate is swallowed, and the answer then falls back to false.
     */
    public static boolean isAdDisable() {
        try {
            if (sharedInstance().m_userANRRate == 4)
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Neither getter creates the singleton or takes the lock; both return 0 when no instance
     * exists.
     */
    public static int getUserANRRate() {
        if (__sharedAdManagerInstance == null)
            return 0;

        return __sharedAdManagerInstance.m_userANRRate;
    }

    public static int getAdMediation() {
        if (__sharedAdManagerInstance == null)
            return 0;

        return __sharedAdManagerInstance.m_mediation;
    }

    /**
     * The field update goes to the UI thread and the native report goes through JniCallbackRunner;
     * nothing here orders the two.
     */
    public static void onUserANRRateDetected(final int ANRRate) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().m_userANRRate = ANRRate;
            }
        });

        JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                jniAdANRRateDetected(ANRRate);
            }
        });
    }

    /**
     * Same as onUserANRRateDetected, but the value is reported through the IronSource-specific
     * native callback.
     */
    public static void onUserANRRateDetectedIronSource(final int ANRRate) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().m_userANRRate = ANRRate;
            }
        });

        JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                jniAdANRRateDetectedIronSource(ANRRate);
            }
        });
    }


    /**
     * Settings are stored only while mediation is not initializing, so a second call mid-init
     * keeps the first configuration. The prepare methods call this with the stored fields; before
     * any staticInit, that means m_mediation 0, which doInit turns into 1.
     */
    public void init(int mediation, int lastUserANRRate, int mediationFill, boolean isAdConsentDisabled, boolean isAutoCacheDisabled, boolean isBannerEnabled, boolean isAdMediationValueEnabled) {

        if (m_isInited) {
            return;
        }
        if (!m_isMediationIniting) {
            m_lastUserANRRate = lastUserANRRate;
            m_mediation = mediation;
            m_mediationFill = mediationFill;
            m_isAdConsentDisabled = isAdConsentDisabled;
            m_isAutoCacheDisabled = isAutoCacheDisabled;
            m_isBannerEnabled = isBannerEnabled;
            m_isAdMediationValueEnabled = isAdMediationValueEnabled;
        }

        // Below API 21 consent is always disabled, whatever the caller passed.
        if (!staticIsSupportAdConsent()) {
            m_isAdConsentDisabled = true;
        }

        if (m_isAdConsentDisabled) {
            doInit();
        } else if (m_adConsent == null) {
            createAdConsent();
            // A first-time consent request; the manager's onConsentFlowDone later triggers doInit.
            m_adConsent.requestUpdate();
        } else {
            // A consent manager that already exists, for example from a test hook, skips a new
            // request once consent is handled.
            if (m_adConsent.isConsentHandled())
                doInit();
            else
                m_adConsent.requestUpdate();
        }
    }

    /**
     * With consent disabled, all three SDK setters receive 1. When consent is required, each
     * setter receives getConsentState with its own index. When consent is not required, only the
     * purpose setter is set to 1.
     */
    private void updateConsentBeforeInit() {
        if (m_isAdConsentDisabled) {
            ConsentPurposeSetter.applyConsent(1);
            ConsentLegitimateSetter.applyConsent(1);
            IronSourceManager.setConsent(1);
        } else if (m_adConsent != null && m_adConsent.isRequiredStatus()) {
            ConsentPurposeSetter.applyConsent(m_adConsent.getConsentState(3));
            ConsentLegitimateSetter.applyConsent(m_adConsent.getConsentState(5));
            IronSourceManager.setConsent(m_adConsent.getConsentState(2));
        } else if (m_adConsent != null && m_adConsent.isNotRequiredStatus())
        {
            ConsentPurposeSetter.applyConsent(1);
        }
    }

    /**
     * The TC string is pushed only after init and only when consent is enabled and required.
     */
    private void updateConsentAfterInit() {
        if (!m_isAdConsentDisabled && m_adConsent != null && m_adConsent.isRequiredStatus()) {
            GdprConsent.setGdprConsent(m_adConsent.getTcString());
        }
    }


    /**
     * Used after the options form; it reapplies both stages only when inited, consent enabled and
     * consent required.
     */
    private void updateAllConsent() {
        if (!m_isInited)
            return;
        if (m_isAdConsentDisabled)
            return;
        if (m_adConsent != null && m_adConsent.isRequiredStatus()) {
            updateConsentBeforeInit();
            updateConsentAfterInit();
        }
    }


    /**
     * Disabled ads leave nothing queued. If init cannot finish now, because consent is pending or
     * mediation is still initializing, the request is remembered. For example, calls with mute
     * true then false before init lead to one replay with false.
     */
    public void prepareInterstitial(boolean isMute) {
        if (isAdDisable())
            return;

        if (!m_isInited) {
            init(m_mediation, m_lastUserANRRate, m_mediationFill, m_isAdConsentDisabled, m_isAutoCacheDisabled, m_isBannerEnabled, m_isAdMediationValueEnabled);
        }

        if (!m_isInited) {
            m_isWaitingToInterstitialPrepare = true;
            m_interstitialPrepareIsMute = isMute;
        } else {
            if (m_interstitialGroup1 != null)
                m_interstitialGroup1.loadAds(isMute);
        }
    }


    /**
     * Same deferral as prepareInterstitial, with its own flags, so a deferred video and a deferred
     * interstitial are both replayed.
     */
    public void prepareAdVideo(boolean isMute) {
        if (isAdDisable())
            return;
        if (!m_isInited) {
            init(m_mediation, m_lastUserANRRate, m_mediationFill, m_isAdConsentDisabled, m_isAutoCacheDisabled, m_isBannerEnabled, m_isAdMediationValueEnabled);
        }
        if (!m_isInited) {
            m_isWaitingToVideoPrepare = true;
            m_videoPrepareIsMute = isMute;
        } else {
            if (m_videoGroup1 != null)
                m_videoGroup1.load(isMute);
        }
    }

    /**
     * Before init, only the consent form can be shown, and only when asked for and ready; in every
     * other case this returns with no callback.
     */
    public void showAdVideo(boolean isMute, boolean includeConsent) {
        if (!m_isInited) {
            if (includeConsent || m_forceAdsIncludeConsent.get()) {
                if (m_adConsent != null && m_adConsent.isFormReady()) {
                    showConsentAsVideo();
                }
            }
            return;
        }
        if (m_videoGroup1 != null)
            m_videoGroup1.showAd(isMute);
    }


    public void showInterstitial(boolean isMute, boolean includeConsent) {

        if (!m_isInited) {
            if (includeConsent || m_forceAdsIncludeConsent.get()) {
                if (m_adConsent != null && m_adConsent.isFormReady()) {
                    showConsentAsInterstitial();
                }
            }
            return;
        }

        if (m_interstitialGroup1 != null)
            m_interstitialGroup1.showAd(isMute);
    }


    /**
     * DidShow is posted right after showForm is called, before either form callback. The game may
     * therefore see DidShow followed by DidShowFailed on a form error, or by completed and
     * dismissed plus the consent state on success.
     */
    protected void showConsentAsVideo() {
        if (m_adConsent == null) {
            onJniCallbackAdVideoDidShowFailed(0);
            return;
        }

        m_adConsent.showForm(new ConsentCallback() {
            @Override
            public void onFormError() {
                onJniCallbackAdVideoDidShowFailed(0);
            }

            @Override
            public void onFormOK() {
                onJniCallbackAdVideoAndConsentDidDismiss(0);
                onJniCallbackConsentDidObtain();
            }
        });
        onJniCallbackAdVideoDidShow(0);
    }

    /**
     * No show callback is posted and form errors are ignored; only success is reported, as an
     * interstitial dismissal plus the consent state.
     */
    protected void showConsentAsInterstitial() {
        if (m_adConsent == null)
            return;

        m_adConsent.showForm(new ConsentCallback() {
            @Override
            public void onFormError() {
            }

            @Override
            public void onFormOK() {
                onJniCallbackAdInterstitialAndConsentDidDismiss(0);
                onJniCallbackConsentDidObtain();
            }
        });

    }


    /**
     * pause, resume and destroy forward to every registered SupportAd and do nothing before doInit
     * fills m_allSupportAds.
     */
    public void pause(Activity activity) {
        if (m_allSupportAds != null && m_allSupportAds.size() > 0) {
            for (SupportAd supportAd : m_allSupportAds) {
                supportAd.onPause(activity);
            }
        }
    }

    public void resume(Activity activity) {
        if (m_allSupportAds != null && m_allSupportAds.size() > 0) {
            for (SupportAd supportAd : m_allSupportAds) {
                supportAd.onResume(activity);
            }
        }
    }

    public void destroy(Context context) {
        if (m_allSupportAds != null && m_allSupportAds.size() > 0) {
            for (SupportAd supportAd : m_allSupportAds) {
                supportAd.destroy(context);
            }
        }
    }

    /**
     * The early return under the lock also skips AdBanner when no manager exists; the banner call
     * runs outside the lock.
     */
    public static void onPause(Activity activity) {
        synchronized (__shareAdManagerLock) {
            if (__sharedAdManagerInstance == null)
                return;
            __sharedAdManagerInstance.pause(activity);
        }
        AdBanner.onPause(activity);
    }

    /**
     * As in onPause, AdBanner.onResume is reached only when a manager exists.
     */
    public static void onResume(Activity activity) {
        synchronized (__shareAdManagerLock) {
            if (__sharedAdManagerInstance == null)
                return;
            __sharedAdManagerInstance.resume(activity);
        }
        AdBanner.onResume(activity);
    }


    /**
     * As in onPause, AdBanner.onDestroy is reached only when a manager exists.
     */
    public static void onDestroy(Context context) {
        synchronized (__shareAdManagerLock) {
            if (__sharedAdManagerInstance == null)
                return;
            __sharedAdManagerInstance.destroy(context);
        }
        AdBanner.onDestroy(context);
    }


}
