/*
 * Wraps the ironSource LevelPlay SDK as one ad provider for interstitials and rewarded video.
 * initialize() registers the listeners, then starts the SDK on a worker thread while a second
 * thread watches for an init call that stays blocked. The measured init duration becomes an ANR
 * bucket, and the worst bucket disables rewarded ads. SDK callbacks are re-posted to the UI
 * thread, where they update ready and load timestamps guarded by per-format locks and forward to
 * the listeners the caller set. Repeat load requests are skipped for 120 seconds, and a ready ad
 * counts as stale after 50 minutes.
 */
package ads.mediation;

import Ads.AdManager;
import Ads.AdRevenueTracker;

import Global.GlobalConfig;

import adnetwork.AdProvider;
import adnetwork.InterstitialAdBase;
import support.SupportAd;
import adnetwork.VideoAd;
import adnetwork.VideoAdListener;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;

public class IronSourceManager implements AdProvider, VideoAd, SupportAd {

	/**
	 * Process-wide init flags shared by every instance; they are written under initLock.
	 */
	private static boolean initialized;
	private static boolean initializing;
	private static final Object initLock = new Object();

	/**
	 * ANR bucket: 0 is unknown, and 1 to 4 run from the fastest init to the slowest; bucket 4
	 * blocks rewarded caching and readiness.
	 */
	private static int anrState=0;
	private static long lastInitTime;
	private static final Object anrLock = new Object();

	/**
	 * True selects manual rewarded loading through explicit loadRewardedVideo calls, with load and
	 * staleness timing; false relies on the SDK's availability callbacks.
	 */
	private boolean manualRewardedMode=false;

    private boolean interstitialListenerSet=false;
	private final Object interstitialLock=new Object();
	private boolean interstitialReady=false;
	/**
	 * Start time of an outstanding interstitial load in milliseconds, 0 when no load is in flight.
	 */
	private long interstitialLoadTime=0;
	/**
	 * Time the interstitial became ready, 0 when it isn't ready; used for the 50-minute staleness
	 * check.
	 */
	private long interstitialReadyTime=0;
	private InterstitialAdBase interstitialCallback=null;

	private boolean rewardedListenerSet=false;
	private final Object rewardedLock=new Object();
	private boolean rewardedReady=false;
	private long rewardedReadyTime=0;
	private long rewardedLoadTime=0;

	/**
	 * rewardedPending and rewardedShown record that the reward callback and the close callback
	 * have arrived, so the reward is granted once both are seen, in either order.
	 */
	private boolean rewardedPending=false;
	private boolean rewardedShown=false;
	private VideoAdListener videoCallback=null;

	public static boolean isInitialized(){
		return initialized;
	}

	/**
	 * Manual-mode listener: its ready and failed events also set or clear the ready time and clear
	 * the load time, which cache() and the timeout and stale checks depend on.
	 */
	private void registerManualRewardedListener(){
		if(rewardedListenerSet){
			return;
		}

		rewardedListenerSet=true;
		IronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener() {
			@Override
			public void onAdReady(AdInfo adInfo){
				synchronized (rewardedLock){
					rewardedReady=true;
					rewardedReadyTime=System.currentTimeMillis();
					rewardedLoadTime=0;
				}

				final Activity activity=AppActivity.sharedInstance();
				// Listener calls arrive on an SDK thread; the forwarding method runs on the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedReady();
					}
				});
			}

			@Override
			public void onAdLoadFailed(IronSourceError ironSourceError){
				synchronized (rewardedLock){
					rewardedReady=false;
					rewardedReadyTime=0;
					rewardedLoadTime=0;
				}

				final Activity activity=AppActivity.sharedInstance();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedLoadFailed();
					}
				});
			}

			@Override
			public void onAdOpened(AdInfo adInfo){
				final Activity activity=AppActivity.sharedInstance();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedOpened();
					}
				});
			}

			@Override
			public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo){
				final Activity activity=AppActivity.sharedInstance();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedShowFailed();
					}
				});
			}

			@Override
			public void onAdClicked(Placement placement, AdInfo adInfo){
			}

			@Override
			public void onAdRewarded(Placement placement, AdInfo adInfo){
				final Activity activity=AppActivity.sharedInstance();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedEarned();
					}
				});
			}

			@Override
			public void onAdClosed(AdInfo adInfo){
				final Activity activity=AppActivity.sharedInstance();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedClosed();
					}
				});
			}
		});
	}

	/**
	 * Automatic-mode listener: availability changes only toggle rewardedReady and leave the
	 * timestamps at 0, since the stale and timeout checks run only in manual mode. Both register
	 * methods share rewardedListenerSet, so only the first one called takes effect.
	 */
	private void registerRewardedListener(){
		if(rewardedListenerSet){
			return;
		}

		rewardedListenerSet=true;
		IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
			@Override
			public void onAdAvailable(AdInfo adInfo) {
				synchronized (rewardedLock){
					rewardedReady=true;
				}

				final Activity activity=AppActivity.sharedInstance();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedReady();
					}
				});
			}

			@Override
			public void onAdUnavailable() {
				synchronized (rewardedLock){
					rewardedReady=false;
				}

				final Activity activity=AppActivity.sharedInstance();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedLoadFailed();
					}
				});
			}

			@Override
			public void onAdOpened(AdInfo adInfo) {
				final Activity activity=AppActivity.sharedInstance();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedOpened();
					}
				});
			}

			@Override
			public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
				final Activity activity=AppActivity.sharedInstance();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedShowFailed();
					}
				});
			}

			@Override
			public void onAdClicked(Placement placement, AdInfo adInfo) {
			}

			@Override
			public void onAdRewarded(Placement placement, AdInfo adInfo) {
				final Activity activity=AppActivity.sharedInstance();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedEarned();
					}
				});
			}

			@Override
			public void onAdClosed(AdInfo adInfo) {
				final Activity activity=AppActivity.sharedInstance();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onRewardedClosed();
					}
				});
			}
		});
	}

    /**
     * Each successful impression is passed to the revenue tracker.
     */
    private void registerImpressionListener(){
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
			@Override
			public void onImpressionSuccess(ImpressionData impressionData){
				AdRevenueTracker.trackImpression(impressionData);
			}
		});
    }

	/**
	 * Opens the ironSource test suite, where the integration of each network can be checked.
	 */
	public static void warmUp(){
		IronSource.launchTestSuite(AppActivity.sharedInstance());
	}

	/**
	 * A value of 1 grants consent and 2 withdraws it; any other value leaves the SDK setting
	 * unchanged.
	 */
	public static void setConsent(int consent){
		if(consent==1){
			IronSource.setConsent(true);
		} else if(consent==2){
			IronSource.setConsent(false);
		}
	}

	/**
	 * Runs on the init worker thread; the requested ad units always include rewarded video and
	 * interstitial, plus banner when preloadBanner is set.
	 */
	private void initSdk(boolean preloadBanner){
		lastInitTime=System.currentTimeMillis();

		List<IronSource.AD_UNIT> adUnits=new ArrayList<IronSource.AD_UNIT>();
		adUnits.add(IronSource.AD_UNIT.REWARDED_VIDEO);
		adUnits.add(IronSource.AD_UNIT.INTERSTITIAL);
		if(preloadBanner){
			adUnits.add(IronSource.AD_UNIT.BANNER);
		}

		IronSource.AD_UNIT[] units = new IronSource.AD_UNIT[adUnits.size()];
		adUnits.toArray(units);

		final Activity activity=AppActivity.sharedInstance();
		// Completion arrives later through the listener, which sets the init flags and notifies
		// the ad manager.
		IronSource.init(activity,GlobalConfig.getIronSourceAppKey(),new InitializationListener() {
			@Override
			public void onInitializationComplete() {
				synchronized (initLock) {
					initialized = true;
					initializing = false;
				}

				AdManager.log("IronSource: Init Complete");
				AdManager.onMediationInitCompleted();
			}
		},units);

		// The time since lastInitTime covers the IronSource.init call made on this thread. For
		// example, 1500 ms falls in bucket 2 and 6000 ms in bucket 4. The bucket always overwrites
		// anrState, including a 4 set earlier by the watchdog.
		int anrValue=0;
		synchronized (anrLock) {
			long curTime = System.currentTimeMillis();

			// bucket how long the blocking init call took
			long interval = curTime - lastInitTime;
			if (interval <= 800) {
				anrState = 1;
			} else if (interval < 2000) {
				anrState = 2;
			} else if (interval < 5100) {
				anrState = 3;
			} else {
				anrState = 4;
			}

			anrValue = anrState;
		}

		if(anrValue!=0){
			AdManager.onUserANRRateDetectedIronSource(anrValue);
		}
	}

	public void initialize(int lastUserANRRate,boolean manualRewarded,final boolean preloadBanner){
		AdManager.log("IronSource: Init");
		// Returns at once when another call has already started or finished init.
		if(initialized||initializing) {
			return;
		}

		synchronized (initLock) {
			initializing = true;
		}

		// Listeners are registered before the SDK starts, so callbacks that fire during init have
		// a receiver.
		manualRewardedMode=manualRewarded;
		registerInterstitialListener();
		if(manualRewardedMode) {
			registerManualRewardedListener();
		} else {
			registerRewardedListener();
		}

		registerImpressionListener();

		new Thread(new Runnable() {
			@Override
			public void run(){
				try {
					initSdk(preloadBanner);
				} catch(Exception e) {
					// If init throws, both flags are cleared so a later initialize() can try
					// again.
					synchronized (initLock) {
						initialized = false;
						initializing = false;
					}
				}
			}
		}).start();

		// Watchdog: if initSdk hasn't recorded a bucket after 6 seconds, init is treated as
		// blocked and bucket 4 is reported through the general ANR callback instead of the
		// ironSource one.
		new Thread(new Runnable() {
			@Override
			public void run(){
				int anrValue=0;
				try{
					Thread.sleep(6000);
					synchronized (anrLock) {
						if (anrState == 0) {
							anrState = 4; // init call still blocked after 6 seconds
							anrValue = anrState;
						}
					}

					if(anrValue!=0){
						AdManager.onUserANRRateDetected(anrValue);
					}
				} catch(Exception e){
				}
			}
		}).start();
	}

	@Override
	public int getId(){
		return 14; // ironsource
	}

	@Override
	public int getAdId(){
		return 14; // ironsource
	}

	@Override
	public void onResume(Activity activity){
		IronSource.onResume(activity);
	}

	@Override
	public void onPause(Activity activity){
		IronSource.onPause(activity);
	}

	public void onCreate(Context activity){
	}

	@Override
	public void setInterstitialListener(InterstitialAdBase callback){
		this.interstitialCallback=callback;
	}

	@Override
	public void setRewardedListener(VideoAdListener callback){
		this.videoCallback=callback;
	}

	/**
	 * A load outstanding for more than 120 s counts as timed out. The check clears the load time,
	 * so it reports true only once per stuck load.
	 */
	@Override
	public boolean isInterstitialTimedOut(){
		try{
			if(interstitialLoadTime>0&&System.currentTimeMillis()-interstitialLoadTime>120 * 1000){
				interstitialLoadTime=0;
				return true;
			}
		} catch(Exception e){
		}

		return false;
	}

	@Override
	public boolean isRewardedTimedOut(){
		if(manualRewardedMode){
			try{
				synchronized (rewardedLock){
					if(rewardedLoadTime>0&&System.currentTimeMillis()-rewardedLoadTime>120*1000){
						rewardedLoadTime=0;
						return true;
					}
				}
			} catch(Exception e){
			}
		}

		return false;
	}

	/**
	 * A ready interstitial older than 50 minutes is treated as not ready.
	 */
	public boolean isInterstitialStale() {
		try{
			if(interstitialReady){
				long curTime=System.currentTimeMillis();
				if(curTime-interstitialReadyTime>50*60*1000){
					return true;
				}
			}
		} catch(Exception e){
		}

		return false;
	}

	/**
	 * Applies only in manual mode, the only mode that maintains rewardedReadyTime.
	 */
	public boolean isRewardedStale() {
		if(manualRewardedMode){
			try{
				if(rewardedReady){
					long curTime=System.currentTimeMillis();
					if(curTime-rewardedReadyTime>50*60*1000){
						return true;
					}
				}
			} catch(Exception e){
			}
		}

		return false;
	}

	/**
	 * Returns true when a load is in progress or has just started, and false when an ad is already
	 * available or on error. In the available case the listener is notified synchronously first. A
	 * stale ready ad is forgotten first so that it gets replaced.
	 */
	@Override
	public boolean loadInterstitial(boolean isMuted) {
		try{
			if(isInterstitialStale()){
				synchronized (interstitialLock){
					interstitialReady=false;
					interstitialReadyTime=0;
				}

				interstitialLoadTime=0;
			}

			if (!IronSource.isInterstitialReady()){
				// A load started less than 120 s ago is left running. A timed-out load has its
				// time cleared by the check and is restarted below.
				if(interstitialLoadTime>0&&!isInterstitialTimedOut()){
					return true;
				}

				interstitialLoadTime=System.currentTimeMillis();
				synchronized (interstitialLock){
					interstitialReady=false;
					interstitialReadyTime=0;
				}

				IronSource.loadInterstitial();
				return true;
			} else {
				// Local state follows the SDK's answer, and an existing ready time is kept so
				// staleness counts from when the ad first became ready.
				interstitialReady=true;
				if(interstitialReadyTime==0){
					interstitialReadyTime=System.currentTimeMillis();
				}

				interstitialLoadTime=0;
				if(interstitialCallback!=null){
					interstitialCallback.onAdLoaded(this);
				}

				return false;
			}
		} catch(Exception e){
			interstitialLoadTime=0;
		}

		return false;
	}

	@Override
	public boolean showInterstitial(boolean isMuted) {
		try{
			// Ready state is cleared before showing, so the same ad isn't treated as ready for a
			// second show.
			if(IronSource.isInterstitialReady()){
				synchronized (interstitialLock){
					interstitialReady=false;
					interstitialReadyTime=0;
				}

				IronSource.showInterstitial();
				return true;
			}
		} catch(Exception e){
		}

		return false;
	}

	@Override
	public boolean isLowPriority(){
		return false;
	}

	@Override
	public boolean isInterstitialReady(){
		synchronized (interstitialLock){
			// Reads the locally tracked flag instead of querying the SDK, so the result depends on
			// the ready callback or loadInterstitial having set it.
			if(!interstitialReady||isInterstitialStale()){
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean isRewardedReady() {
		// When init fell into the worst bucket, rewarded ads stay disabled for the rest of the
		// process.
		synchronized (anrLock) {
			if (anrState == 4) {
				return false;
			}
		}

		synchronized (rewardedLock){
			if(!rewardedReady||isRewardedStale()){
				return false;
			}
		}

		return true;
	}

	/**
	 * Only manual mode issues loads; in automatic mode this always returns false, and readiness
	 * comes from the availability callbacks. It uses the same return convention as
	 * loadInterstitial: true while loading, false when an ad is already available.
	 */
	@Override
	public boolean cache(boolean isMuted) {
		synchronized (anrLock) {
			if (anrState == 4) {
				return false;
			}
		}

		if(manualRewardedMode){
			try{
				if (!IronSource.isRewardedVideoAvailable()){
					if(rewardedLoadTime>0&&!isRewardedTimedOut()){
						return true;
					}

					synchronized (rewardedLock){
						rewardedReady=false;
						rewardedReadyTime=0;
						rewardedLoadTime=System.currentTimeMillis();
					}

					IronSource.loadRewardedVideo();
					return true;
				} else {
					synchronized (rewardedLock) {
						rewardedReady = true;
						if (rewardedReadyTime == 0) {
							rewardedReadyTime = System.currentTimeMillis();
						}
					}

					if (videoCallback != null) {
						videoCallback.onVideoLoaded(this);
					}

					return false;
				}
			} catch(Exception e){
			}
		}

		return false;
	}

	@Override
	public boolean showRewarded(boolean isMuted) {
		try{
			if (IronSource.isRewardedVideoAvailable()){
				// Resets the reward and close pairing for this show.
				rewardedPending=false;
				rewardedShown=false;

				if(manualRewardedMode){
					synchronized (rewardedLock){
						rewardedReady=false;
						rewardedReadyTime=0;
					}
				}

				IronSource.showRewardedVideo();
				return true;
			} else {
				// The SDK reports no ad, so the local ready flag is cleared in both modes.
				synchronized (rewardedLock){
					rewardedReady=false;
					rewardedReadyTime=0;
				}
			}
		} catch(Exception e){
		}

		return false;
	}

	public void onRewardedReady(){
		AdManager.log("IronSource: Video Ad Did Cached");
		if (videoCallback != null) {
			videoCallback.onVideoLoaded(this);
		}
	}

	public void onRewardedLoadFailed(){
		AdManager.log("IronSource: Video Ad Did Failed To Load");
		if(videoCallback!=null){
			videoCallback.onVideoFailedToLoad(this);
		}
	}

	public void onRewardedShowFailed(){
		if(videoCallback!=null){
			videoCallback.onVideoFailedToShow(this);
		}
	}

	public void onRewardedOpened(){
		if(videoCallback!=null){
			videoCallback.onVideoShown(this);
		}
	}


	/**
	 * Reward then close: this call sets pending, and the close callback then grants the reward and
	 * reports the close. Close then reward: the close callback only reports the close, and this
	 * call grants the reward because shown is already set.
	 */
	public void onRewardedEarned() {
		rewardedPending=true;
		if(rewardedShown){
			rewardedPending=false;
			rewardedShown=false;
			if(videoCallback!=null){
				videoCallback.onRewardGranted(this);
			}
		}
	}

	/**
	 * Closing marks the show as finished; if the reward has already arrived, it is granted before
	 * onVideoClosed.
	 */
	public void onRewardedClosed() {
		rewardedShown=true;
		if(rewardedPending){
			rewardedPending=false;
			rewardedShown=false;
			if(videoCallback!=null){
				videoCallback.onRewardGranted(this);
			}
		}

		if(videoCallback!=null){
			videoCallback.onVideoClosed(this);
		}
	}

	public void onInterstitialReady(){
		AdManager.log("IronSource: Interstitial Ad Did Cached");
		synchronized (interstitialLock){
			interstitialLoadTime=0;
			interstitialReady=true;
			interstitialReadyTime=System.currentTimeMillis();
		}

		if(interstitialCallback!=null){
			interstitialCallback.onAdLoaded(this);
		}
	}

	public void onInterstitialLoadFailed(){
		AdManager.log("IronSource: Interstitial Ad Did Failed To Load");
		synchronized (interstitialLock){
			interstitialReadyTime=0;
			interstitialReady=false;
			interstitialLoadTime=0;
		}

		if(interstitialCallback!=null){
			interstitialCallback.onAdFailedToLoad(this);
		}
	}

	/**
	 * A show failure only clears ready state; no listener is notified.
	 */
	public void onInterstitialShowFailed(){
		synchronized (interstitialLock){
			interstitialReadyTime=0;
			interstitialReady=false;
		}
	}

	public void onInterstitialOpened(){
		if(interstitialCallback!=null){
			interstitialCallback.onAdShown(this);
		}
	}

	public void onInterstitialClosed(){
		synchronized (interstitialLock){
			interstitialReadyTime=0;
			interstitialReady=false;
		}

		if(interstitialCallback!=null){
			interstitialCallback.onAdClosed(this);
		}
	}

	/**
	 * Registered once per instance; each handled event is re-posted to the UI thread before state
	 * is updated, and show-succeeded and click events are ignored.
	 */
	public void registerInterstitialListener(){
		if(interstitialListenerSet){
			return;
		}

		interstitialListenerSet=true;
		IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
			@Override
			public void onAdReady(AdInfo adInfo){
				AppActivity.sharedInstance().runOnUiThread(new Runnable(){
					public void run(){
						onInterstitialReady();
					}
				});
			}

			@Override
			public void onAdLoadFailed(IronSourceError ironSourceError){
				AppActivity.sharedInstance().runOnUiThread(new Runnable(){
					public void run(){
						onInterstitialLoadFailed();
					}
				});
			}

			@Override
			public void onAdOpened(AdInfo adInfo){
				AppActivity.sharedInstance().runOnUiThread(new Runnable(){
					public void run(){
						onInterstitialOpened();
					}
				});
			}

			@Override
			public void onAdShowSucceeded(AdInfo adInfo){
			}

			@Override
			public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo){
				AppActivity.sharedInstance().runOnUiThread(new Runnable(){
					public void run(){
						onInterstitialShowFailed();
					}
				});
			}

			@Override
			public void onAdClicked(AdInfo adInfo){
			}

			@Override
			public void onAdClosed(AdInfo adInfo){
				AppActivity.sharedInstance().runOnUiThread(new Runnable(){
					public void run(){
						onInterstitialClosed();
					}
				});
			}
		});
	}
}
