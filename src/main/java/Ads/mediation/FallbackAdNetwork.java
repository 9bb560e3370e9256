/*
 * Wraps the Google Mobile Ads SDK so the mediation layer can load and show interstitial and
 * rewarded ads through one provider object. The static initialize starts SDK setup on a background
 * thread and times how long MobileAds.initialize blocks, turning that time into a rate from 1 to 4
 * that is reported to AdManager. A 6-second watchdog reports 4 if no rate has been measured yet,
 * and a rate of 4 makes both cache and loadInterstitial refuse to load. Each ad format keeps its
 * own ad object, ready flag, load-start time and loaded-at time, so pending loads time out after
 * 120 s and cached ads expire after 50 minutes. SDK callbacks are routed into the on* methods,
 * which update that state and forward the event to the listener set through
 * setInterstitialListener or setRewardedListener.
 */
package ads.mediation;

import Ads.AdManager;
import Ads.AdRevenueTracker;

import Global.GlobalConfig;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.cpp.AppActivity;

/**
 * Expected call order per format is: set the listener, then load (cache or loadInterstitial), then
 * check the ready method, then show; the outcomes of load and show arrive later through the
 * listener.
 */
public class FallbackAdNetwork implements adnetwork.AdProvider, adnetwork.VideoAd {

  /**
   * Set only by the SDK completion callback; both flags are cleared again if the init thread
   * throws, which lets a later initialize call retry.
   */
  private static boolean initialized;
  private static boolean initializing;
  /**
   * 0 means not yet measured; 1 to 4 are measured values. Reads and writes go through anrLock, and
   * the value 4 blocks new loads.
   */
  private static int ANR_RATE = 0;

  private final static Object initLock = new Object();
  private final static Object anrLock = new Object();

  protected String interstitialUnitId = null;
  private final Object interstitialLock = new Object();
  private boolean interstitialCached = false;
  private boolean interstitialShowing = false;
  /**
   * Non-zero only while a load request is pending. It drives the 120 s timeout and stops a second
   * load from starting while the first is still pending.
   */
  private long interstitialLoadStartMs = 0;
  /**
   * Time the current ad arrived; the 50-minute expiry is measured from this value.
   */
  private long interstitialLoadedAtMs = 0;
  private InterstitialAd interstitialAd = null;
  private adnetwork.InterstitialAdBase interstitialListener = null;
  /**
   * Taken just before MobileAds.initialize so that initMobileAds can measure how long that call
   * blocked.
   */
  private static long anrStart = 0;

  protected String videoUnitId = null;
  private final Object rewardedLock = new Object();
  private boolean rewardedLoaded = false;
  private long rewardedLoadStartMs = 0;
  private long rewardedLoadedAtMs = 0;
  /**
   * The reward is granted once both of these flags are set, whichever of the two callbacks arrives
   * last.
   */
  private boolean rewardEarned = false;
  private boolean videoDismissed = false;
  private RewardedAd rewardedAd = null;
  /**
   * Holds the ad while it is on screen after rewardedAd has been cleared, so that cache can start
   * the next load during playback.
   */
  private RewardedAd shownRewardedAd = null;
  private adnetwork.VideoAdListener rewardedListener = null;

  public static boolean isInitialized() {
    return initialized;
  }

  static void runInitialize() {
    initMobileAds();
  }

  /**
   * The check against the flags happens before the lock is taken. The work is split between an
   * init thread and a watchdog thread, so the caller returns at once.
   */
  public static void initialize(int lastUserANRRate) {
    AdManager.log("Admob: Init");
    if (initialized || initializing) {
      return;
    }
    synchronized (initLock) {
      initializing = true;
    }
    Thread initializeThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          runInitialize();
        } catch (Exception e) {
          // Resetting both flags here lets the early-return check pass again, so a later call can
          // retry the initialization.
          synchronized (initLock) {
            initialized = false;
            initializing = false;
          }
        }
      }
    });
    initializeThread.start();
    // If no rate was measured after 6 seconds, report the worst rate.
    Thread anrThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(6000);
          // Stays 0 unless this thread is the one that sets the rate. If initMobileAds has not yet
          // measured a rate by 6 s, 4 is reported from here; initMobileAds still overwrites it and
          // reports its own value once its initialize call returns.
          int anrToSend = 0;
          synchronized (anrLock) {
            if (ANR_RATE == 0) {
              ANR_RATE = 4;
              anrToSend = ANR_RATE;
            }
          }
          if (anrToSend != 0) {
            AdManager.onUserANRRateDetected(anrToSend);
          }
        } catch (Exception e) {
        }
      }
    });
    anrThread.start();
  }

  /**
   * Measures only the time that the initialize call itself blocks. The completion callback may
   * fire later and sets the initialized flag independently.
   */
  private static void initMobileAds() {
    anrStart = System.currentTimeMillis();
    MobileAds.initialize(AppActivity.sharedInstance(), new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus status) {
        synchronized (initLock) {
          initialized = true;
          initializing = false;
        }
        AdManager.onMediationInitCompleted();
      }
    });
    // Rate from 1 (fast) to 4 (slow) depending on how long the initialize call blocked.
    int anrValue = 0;
    synchronized (anrLock) {
      // Example: an initialize call that blocks for 1500 ms gives rate 2, one that blocks for 800
      // ms gives rate 1, and one that blocks for 5100 ms or longer gives rate 4.
      long dt = System.currentTimeMillis() - anrStart;
      if (dt <= 800) {
        ANR_RATE = 1;
      } else if (dt < 2000) {
        ANR_RATE = 2;
      } else if (dt < 5100) {
        ANR_RATE = 3;
      } else {
        ANR_RATE = 4;
      }
      anrValue = ANR_RATE;
    }
    if (anrValue != 0) {
      AdManager.onUserANRRateDetected(anrValue);
    }
  }

  public void onInterstitialDismissed() {
    // An ad loaded while this one showed cleared interstitialShowing, and it stays.
    if (interstitialShowing) {
      interstitialAd = null;
      synchronized(interstitialLock) {
        interstitialLoadedAtMs = 0;
        interstitialCached = false;
      }
    }
    // The listener is copied into a local so that a concurrent setInterstitialListener call cannot
    // change it between the null check and the call.
    adnetwork.InterstitialAdBase listener = interstitialListener;
    if (listener != null) {
      listener.onAdClosed(this);
    }
  }

  /**
   * The load start time is reset as well, so the next loadInterstitial call starts a new request
   * immediately instead of waiting out the 120 s timeout.
   */
  public void onInterstitialLoadFailed(LoadAdError adError) {
    AdManager.log("Admob: Interstitial Ad Did Failed To Load => " + adError.toString());
    interstitialAd = null;
    synchronized (interstitialLock) {
      interstitialLoadedAtMs = 0;
      interstitialCached = false;
      interstitialLoadStartMs = 0;
    }
    adnetwork.InterstitialAdBase listener = interstitialListener;
    if (listener != null) {
      listener.onAdFailedToLoad(this);
    }
  }

  /**
   * Only the ready flags are cleared and no listener is told. The ad stays in interstitialAd with
   * interstitialShowing still true, so the next loadInterstitial call discards it.
   */
  public void onInterstitialShowFailed() {
    synchronized (interstitialLock) {
      interstitialLoadedAtMs = 0;
      interstitialCached = false;
    }
  }

  public void onInterstitialLoaded(InterstitialAd ad) {
    if (ad != null && ad.getResponseInfo() != null) {
      AdManager.log("Admob: Interstitial Ad Did Cached => " + ad.getResponseInfo().getMediationAdapterClassName());
    }
    interstitialAd = ad;
    // Clearing the showing flag is what makes onInterstitialDismissed keep this new ad when the
    // previous ad closes.
    interstitialShowing = false;
    synchronized(interstitialLock) {
      interstitialLoadStartMs = 0;
      interstitialCached = true;
      interstitialLoadedAtMs = System.currentTimeMillis();
    }
    adnetwork.InterstitialAdBase listener = interstitialListener;
    if (listener != null) {
      listener.onAdLoaded(this);
    }
  }

  public void onInterstitialShown() {
    adnetwork.InterstitialAdBase listener = interstitialListener;
    if (listener != null) {
      listener.onAdShown(this);
    }
  }

  /**
   * Example: if the reward callback comes first, the grant is deferred to this method, followed by
   * onVideoClosed. If dismiss comes first, onVideoClosed fires now and onRewardedEarned grants the
   * reward afterwards. onVideoClosed fires on every dismiss.
   */
  public void onRewardedDismissed() {
    videoDismissed = true;
    // The reward is delivered once both the dismiss and the reward callbacks arrived.
    if (rewardEarned) {
      rewardEarned = false;
      videoDismissed = false;
      adnetwork.VideoAdListener listener = rewardedListener;
      if (listener != null) {
        listener.onRewardGranted(this);
      }
      // The shown ad is released only after the reward has been handled, so its reference lives
      // until both callbacks have arrived.
      shownRewardedAd = null;
    }
    adnetwork.VideoAdListener listener = rewardedListener;
    if (listener != null) {
      listener.onVideoClosed(this);
    }
  }

  public void onRewardedEarned(RewardItem rewardItem) {
    rewardEarned = true;
    if (videoDismissed) {
      rewardEarned = false;
      videoDismissed = false;
      adnetwork.VideoAdListener listener = rewardedListener;
      if (listener != null) {
        listener.onRewardGranted(this);
      }
      shownRewardedAd = null;
    }
  }

  public void onRewardedLoadFailed(LoadAdError adError) {
    AdManager.log("Admob: Video Ad Did Failed To Load => " + adError.toString());
    rewardedAd = null;
    // Clearing the start time lets cache issue a new request at once instead of treating the
    // failed load as still pending.
    rewardedLoadStartMs = 0;
    synchronized (rewardedLock) {
      rewardedLoaded = false;
      rewardedLoadedAtMs = 0;
    }
    adnetwork.VideoAdListener listener = rewardedListener;
    if (listener != null) {
      listener.onVideoFailedToLoad(this);
    }
  }

  /**
   * The ready state was already cleared in showRewarded before show, so this method only forwards
   * the failure.
   */
  public void onRewardedShowFailed(AdError adError) {
    adnetwork.VideoAdListener listener = rewardedListener;
    if (listener != null) {
      listener.onVideoFailedToShow(this);
    }
  }

  public void onRewardedLoaded(RewardedAd ad) {
    if (ad != null && ad.getResponseInfo() != null) {
      AdManager.log("Admob: Video Ad Did Cached => " + ad.getResponseInfo().getMediationAdapterClassName());
    }
    rewardedAd = ad;
    rewardedLoadStartMs = 0;
    synchronized (rewardedLock) {
      rewardedLoaded = true;
      // Starts the 50-minute expiry window that isRewardedCacheExpired checks.
      rewardedLoadedAtMs = System.currentTimeMillis();
    }
    adnetwork.VideoAdListener listener = rewardedListener;
    if (listener != null) {
      listener.onVideoLoaded(this);
    }
  }

  public void onRewardedShown() {
    adnetwork.VideoAdListener listener = rewardedListener;
    if (listener != null) {
      listener.onVideoShown(this);
    }
  }

  /**
   * Read from GlobalConfig on first use and then kept. Because the field is protected, any
   * non-null value set beforehand is used as it is.
   */
  public String getVideoUnitId() {
    if (videoUnitId == null) {
      videoUnitId = GlobalConfig.getAdmobVideoID();
    }
    return videoUnitId;
  }

    /**
     * On timeout the start time is reset to 0, so each stalled load reports true only once.
     * Example: a load started at time t gives true at t+121 s and false on the next call.
     */
    @Override
    public boolean isInterstitialTimedOut() {
      try {
        // 120 * 1000 = 120,000 ms, which is the 2-minute limit for a pending load.
        if (interstitialLoadStartMs > 0 && System.currentTimeMillis() - interstitialLoadStartMs > 120 * 1000) {
          interstitialLoadStartMs = 0;
          return true;
        }
      } catch (Exception e) {
      }
      return false;
    }

    @Override
    public void setRewardedListener(adnetwork.VideoAdListener listener) {
      rewardedListener = listener;
    }

    public boolean shouldSkipInterstitial() {
      return false;
    }

    @Override
    public boolean isRewardedTimedOut() {
      try {
        // Same 120,000 ms limit and one-time reset as the interstitial check.
        if (rewardedLoadStartMs > 0 && System.currentTimeMillis() - rewardedLoadStartMs > 120 * 1000) {
          rewardedLoadStartMs = 0;
          return true;
        }
      } catch (Exception e) {
      }
      return false;
    }

    @Override
    public void setInterstitialListener(adnetwork.InterstitialAdBase listener) {
      interstitialListener = listener;
    }

    @Override
    public boolean cache(boolean isMuted) {
      synchronized (anrLock) {
        if (ANR_RATE == 4) {
          return false;
        }
      }
      AdManager.log("Admob: Prepare Video Ad");
      try {
        // An expired ad is dropped first, so control falls through to a fresh request instead of
        // reporting the expired ad as loaded.
        if (rewardedAd != null && isRewardedCacheExpired()) {
          rewardedAd = null;
          synchronized (rewardedLock) {
            rewardedLoaded = false;
            rewardedLoadedAtMs = 0;
          }
        }
        if (rewardedAd != null) {
          synchronized (rewardedLock) {
            rewardedLoaded = true;
          }
          rewardedLoadStartMs = 0;

          adnetwork.VideoAdListener listener = rewardedListener;
          if (listener != null) {
            listener.onVideoLoaded(this);
          }

          return false;
        } else if (rewardedLoadStartMs > 0 && !isRewardedTimedOut()) {
          return true;
        }
        rewardedLoadStartMs = System.currentTimeMillis();
        synchronized (rewardedLock) {
          rewardedLoaded = false;
          rewardedLoadedAtMs = 0;
        }
        long startTime = System.currentTimeMillis();
        final float volume = isMuted ? 0.0f : 1.0f;
        // The volume is set on the SDK as a whole before each request, not on this one ad.
        MobileAds.setAppVolume(volume);
        Bundle extras = getRewardedExtras();
        AdRequest request = null;
        if (extras == null) {
          request = new AdRequest.Builder().build();
        } else {
          request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        RewardedAd.load(AppActivity.sharedInstance(), getVideoUnitId(), request, new RewardedAdLoadCallback() {
          @Override
          public void onAdLoaded(RewardedAd ad) {
            FallbackAdNetwork.this.onRewardedLoaded(ad);
          }

          @Override
          public void onAdFailedToLoad(LoadAdError error) {
            FallbackAdNetwork.this.onRewardedLoadFailed(error);
          }
        });

        // The rate moves from 3 to 4 only when the load call itself blocked for more than 5.1 s;
        // the check at the top of this method then refuses later loads.
        synchronized(anrLock) {
            if (ANR_RATE == 3) {
              long dt2 = System.currentTimeMillis() - startTime;
              if (dt2 > 5100) {
                ANR_RATE = 4;
                AdManager.onUserANRRateDetected(ANR_RATE);
              }
            }
        }
        return true;
      } catch (Exception e) {
        // Clearing the start time on failure keeps a request that was never sent from blocking
        // later loads for 120 s.
        rewardedLoadStartMs = 0;
        return false;
      }
    }

    @Override
    public int getId() {
      return 10;
    }

    @Override
    public int getAdId() {
      return 10;
    }

    /**
     * Returns true only when show was called. An expired ad is dropped and false is returned, with
     * no new load started.
     */
    @Override
    public boolean showRewarded(boolean isMuted) {
      try {
        if (rewardedAd != null) {
          if (isRewardedCacheExpired()) {
            rewardedAd = null;
            synchronized (rewardedLock) {
              rewardedLoaded = false;
              rewardedLoadedAtMs = 0;
            }
            return false;
          }
          // The ready flags are cleared before show, so isRewardedReady returns false while the ad
          // plays.
          synchronized (rewardedLock) {
            rewardedLoaded = false;
            rewardedLoadedAtMs = 0;
          }
          // The reward flags are reset for this showing, so flags left over from an earlier ad
          // cannot grant a reward.
          rewardEarned = false;
          videoDismissed = false;
          final float volume = isMuted ? 0.0f : 1.0f;
          MobileAds.setAppVolume(volume);
          rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              FallbackAdNetwork.this.onRewardedDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              FallbackAdNetwork.this.onRewardedShowFailed(adError);
            }

            @Override
            public void onAdShowedFullScreenContent() {
              FallbackAdNetwork.this.onRewardedShown();
            }
          });
          rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
              AdRevenueTracker.trackAdValue(adValue, 1);
            }
          });
          // The ad is moved out of rewardedAd before show, which lets cache load the next ad
          // during playback.
          shownRewardedAd = rewardedAd;
          rewardedAd = null;
          shownRewardedAd.show(AppActivity.sharedInstance(), new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
              FallbackAdNetwork.this.onRewardedEarned(rewardItem);
            }
          });
          return true;
        }
      } catch (Exception e) {
      }
      return false;
    }

    /**
     * Follows the same rules and return values as cache. It also discards a cached ad that is
     * still marked as showing.
     */
    @Override
    public boolean loadInterstitial(boolean isMuted) {
      synchronized (anrLock) {
        if (ANR_RATE == 4) {
          return false;
        }
      }
      AdManager.log("Admob: Prepare Interstitial Ad");
      try {
        if (interstitialAd != null && (isInterstitialCacheExpired() || interstitialShowing)) {
          interstitialAd = null;
          synchronized(interstitialLock) {
            interstitialCached = false;
            interstitialLoadedAtMs = 0;
          }
          interstitialLoadStartMs = 0;
          interstitialShowing = false;
        }
        if (interstitialAd != null) {
          synchronized (interstitialLock) {
            interstitialCached = true;
          }
          interstitialLoadStartMs = 0;
          adnetwork.InterstitialAdBase listener = interstitialListener;
          if (listener != null) {
            listener.onAdLoaded(this);
          }
          return false;
        } else if (interstitialLoadStartMs > 0 && !isInterstitialTimedOut()) {
          return true;
        }
        interstitialLoadStartMs = System.currentTimeMillis();
        synchronized (interstitialLock) {
          interstitialCached = false;
          interstitialLoadedAtMs = 0;
        }
        long startTime = System.currentTimeMillis();
        final float volume = isMuted ? 0.0f : 1.0f;
        MobileAds.setAppVolume(volume);
        Bundle extras = getInterstitialExtras();
        AdRequest request = null;
        if (extras == null) {
          request = new AdRequest.Builder().build();
        } else {
          request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        InterstitialAd.load(AppActivity.sharedInstance(), this.getInterstitialUnitId(), request, new InterstitialAdLoadCallback() {
          @Override
          public void onAdFailedToLoad(LoadAdError error) {
            FallbackAdNetwork.this.onInterstitialLoadFailed(error);
          }

          @Override
          public void onAdLoaded(InterstitialAd ad) {
            FallbackAdNetwork.this.onInterstitialLoaded(ad);
          }
        });

        // The same escalation from rate 3 to rate 4 as in cache, based on how long the
        // InterstitialAd.load call blocked.
        synchronized(anrLock) {
          if (ANR_RATE == 3) {
            long dt2 = System.currentTimeMillis() - startTime;
            if (dt2 > 5100) {
              ANR_RATE = 4;
              AdManager.onUserANRRateDetected(ANR_RATE);
            }
          }
        }
        return true;
      } catch (Exception e) {
        interstitialLoadStartMs = 0;
        return false;
      }
    }

    @Override
    public boolean isRewardedReady() {
      synchronized(rewardedLock) {
        // Ready requires the loaded flag, an ad object and an ad that is not yet expired, all
        // checked together under rewardedLock.
        if (!rewardedLoaded || rewardedAd == null || isRewardedCacheExpired()) {
          return false;
        }
        return true;
      }
    }

    @Override
    public boolean isInterstitialReady() {
      synchronized (interstitialLock) {
        // An ad that is currently showing is not ready, even though its object is still held.
        if (interstitialAd == null || interstitialShowing || !interstitialCached || isInterstitialCacheExpired()) {
          return false;
        }
        return true;
      }
    }

    /**
     * Unlike the rewarded path, the ad object is kept during display and marked as showing. It is
     * cleared on dismiss, on the next load, or by a later call to this method.
     */
    @Override
    public boolean showInterstitial(boolean isMuted) {
      try {
        if (interstitialAd != null) {
          if (isInterstitialCacheExpired() || interstitialShowing) {
            interstitialAd = null;
            synchronized (interstitialLock) {
              interstitialCached = false;
              interstitialLoadedAtMs = 0;
            }
            return false;
          }
          synchronized (interstitialLock) {
            interstitialCached = false;
            interstitialLoadedAtMs = 0;
          }
          final float volume = isMuted ? 0.0f : 1.0f;
          MobileAds.setAppVolume(volume);
          interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              FallbackAdNetwork.this.onInterstitialDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              FallbackAdNetwork.this.onInterstitialShowFailed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
              FallbackAdNetwork.this.onInterstitialShown();
            }
          });
          interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
              AdRevenueTracker.trackAdValue(adValue, 2);
            }
          });
          // The flag is set before show, so a second call during display discards the ad and
          // returns false instead of showing it twice.
          interstitialShowing = true;
          interstitialAd.show(AppActivity.sharedInstance());
          return true;
        }
      } catch (Exception e) {
      }
      return false;
    }

    /**
     * Returning null sends a plain AdRequest; a non-null Bundle is attached through AdMobAdapter
     * as network extras.
     */
    public Bundle getInterstitialExtras() {
      return null;
    }

    public Bundle getRewardedExtras() {
      return null;
    }

    /** The plain tier is cached with the regular ads. */
    public boolean isLowPriority() {
      return false;
    }
    
    /**
     * Lazily read from GlobalConfig, like getVideoUnitId; a preset value in the protected field
     * takes precedence.
     */
    public String getInterstitialUnitId() {
      if (interstitialUnitId == null) {
        interstitialUnitId = GlobalConfig.getAdmobInterstitialID();
      }
      return interstitialUnitId;
    }

    public boolean isInterstitialCacheExpired() {
      try {
        // 50 * 60 * 1000 = 3,000,000 ms. Example: an ad loaded at time 0 counts as expired from
        // 3,000,001 ms. An ad whose cached flag is cleared is never reported as expired here.
        if (interstitialAd != null && interstitialCached && System.currentTimeMillis() - interstitialLoadedAtMs > 50 * 60 * 1000) {
          return true;
        }
      } catch (Exception e) {
      }
      return false;
    }

    public boolean isRewardedCacheExpired() {
      try {
        // Uses the same 3,000,000 ms window, counted from rewardedLoadedAtMs, and only while
        // rewardedLoaded is true.
        if (rewardedAd != null && rewardedLoaded && System.currentTimeMillis() - rewardedLoadedAtMs > 50 * 60 * 1000) {
          return true;
        }
      } catch (Exception e) {
      }
      return false;
    }

  }
