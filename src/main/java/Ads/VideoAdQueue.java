/*
 * Tracks video ads registered through addAd in two pools by priority and caches the ones that are
 * not yet ready, one at a time. refreshQueuedAds fills queuedAds from both pools, and advance pops
 * the head into currentAd and asks it to cache. The network callbacks onVideoLoaded and
 * onVideoFailedToLoad then clear currentAd and call advance again. Each outcome goes to native
 * code as an AdManager call through JniCallbackRunner. Separate lock objects guard the three lists
 * and currentAd, while cached, delayedAd, delayedRetryTime and isMuted are used without a lock.
 */
package Ads;

import android.os.Handler;
import android.os.Looper;

import adnetwork.VideoAdListener;
import adnetwork.VideoAd;
import jni.JniCallbackRunner;

import java.util.ArrayList;

/**
 * Keeps regular ads in regularAds and low-priority ads in lowPriorityAds, and feeds not-ready ones one
 * at a time through queuedAds so only currentAd is caching at once.
 */
public class VideoAdQueue extends VideoAdListener
{
	protected final Object regularLock = new Object();
	protected ArrayList regularAds = new ArrayList();
	
	protected final Object lowPriorityLock = new Object();
	protected ArrayList lowPriorityAds = new ArrayList();
	
	protected final Object queueLock = new Object();
	protected ArrayList queuedAds = new ArrayList();

	protected final Object currentLock = new Object();
	protected VideoAd currentAd = null;
	
	/**
	 * Set by onVideoLoaded and cleared by refreshQueuedAds; onVideoFailedToLoad reports a cache
	 * failure to native code only while it is false.
	 */
	protected boolean cached = false;
	/**
	 * Set by advance when it schedules a retry after a failure, and reset by that retry. load uses
	 * them to re-request caching itself once the wait is overdue.
	 */
	protected VideoAd delayedAd = null;
	protected long delayedRetryTime = 0;

	protected boolean isMuted = false;


	/**
	 * Puts an ad back in queuedAds unless it is null, already current or already queued, then
	 * starts caching at once if no ad is caching.
	 */
	private void enqueue(VideoAd ad)
	{
		if (ad == null)
		{
			return;
		}
		
		if (isQueued(ad))
		{
			return;
		}
		
		// Low-priority ads go to the back of the queue, the others to the front
		if (ad.isLowPriority())
		{
			synchronized(queueLock) {
				queuedAds.add(ad);
			}
		}
		else
		{
			synchronized(queueLock)
			{
				try {
					queuedAds.add(0, ad);
				} catch (Exception e) {}
			}	
		}
		
		if (currentAd == null)
		{
			advance(false);
		}
	}
	
	/**
	 * Pops queued ads until one is handed to cache. It skips null ads, ready ads, low-priority ads
	 * while a regular ad is ready, and ads whose cache request returns false. Returns true if an
	 * ad was already in progress, a cache was requested or a retry was scheduled, and false once
	 * the queue is empty.
	 */
	private boolean advance(final boolean delayed)
	{
		synchronized(currentLock)
		{
			// A current ad that has timed out or become ready no longer holds the caching slot.
			if (currentAd != null && (currentAd.isRewardedTimedOut() || currentAd.isRewardedReady()))
			{
				currentAd = null;
			}
		}
		
		// Current ad still exists
		if (currentAd != null)
		{
			return true;
		}
		
		VideoAd ad = null;
		synchronized (queueLock)
		{
			// no more ads in queue
			if (queuedAds == null || queuedAds.size() <= 0)
			{
				return false;
			}
			// next ad in queue
			ad = (VideoAd) queuedAds.get(0);
			queuedAds.remove(0);
		}
		
		synchronized(currentLock)
		{
			currentAd = ad;
		}
		
		// Invalid ad, loop again
		if (ad == null)
		{
			return advance(delayed);
		}
		
		// Low-priority ad, but a regular ad is ready, loop again
		if (ad.isLowPriority() && this.hasRegularReadyAd())
		{
			synchronized(currentLock)
			{
				currentAd = null;
			}
			
			return advance(delayed);
		}

		// Ad ready already, we will use it, loop again
		if (ad.isRewardedReady())
		{
			synchronized(currentLock)
			{
				currentAd = null;
			}
			
			return advance(delayed);
		}
		
		// Delayed
		if (delayed)
		{
			// After a cache failure the retry waits 15000 ms for a low-priority ad and 1000 ms
			// otherwise; delayedRetryTime records when that wait ends.
			final long delay = (ad.isLowPriority()) ? 15000 : 1000;
			
			delayedAd = ad;
			delayedRetryTime = System.currentTimeMillis() + delay;
			
			// The retry runs on the main thread and caches currentAd as it stands when the timer
			// fires; if that request is refused it moves on with delayed still true.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				public void run()
				{
					delayedAd = null;
					delayedRetryTime = 0;

					if (currentAd != null)
					{
						final boolean requested = currentAd.cache(isMuted);
						if (!requested)
						{
							synchronized(currentLock)
							{
								currentAd = null;
							}

							advance(delayed);
						}
					}
				}
			}, delay);
			
			// currentAd stays set during the wait, so enqueue and advance do not start another ad
			// meanwhile.
			return true;
		}
		
		// Start caching the ad
		final boolean requested = ad.cache(this.isMuted);
		
		// Unable to cache ad, loop again
		if (!requested)
		{
			synchronized(currentLock) 
			{
				currentAd = null;
			}
			
			return advance(delayed);
		}
		
		return requested;
	}
	
	/**
	 * Rebuilds queuedAds from every ad that is not yet ready, with the regular pool first in list
	 * order and then the low-priority pool. load calls it only while holding queueLock and only
	 * when the queue is empty.
	 */
	private void refreshQueuedAds()
	{
		cached = false;
		
		if (queuedAds == null)
		{
			queuedAds = new ArrayList();
		}
		else
		{
			queuedAds.clear();	
		}
			
		synchronized(regularLock)
		{
			if (regularAds.size() > 0)
			{
				for (Object raw : regularAds)
				{
					VideoAd ad = (VideoAd) raw;
					if (!ad.isRewardedReady())
					{
						queuedAds.add(ad);
					}
				}
			}
		}
	
		synchronized(lowPriorityLock)
		{
			if (lowPriorityAds.size() > 0)
			{
				for (Object raw : lowPriorityAds)
				{
					VideoAd ad = (VideoAd) raw;
					if (!ad.isRewardedReady())
					{
						queuedAds.add(ad);
					}
				}
			}
		}
	}
	
	private boolean isQueued(VideoAd ad)
	{
		if (ad == null)
		{
			return false;
		}
		
		if (currentAd == ad)
		{
			return true;
		}
		
		synchronized(queueLock)
		{
			return (queuedAds != null && queuedAds.size() > 0 && queuedAds.contains(ad));
		}
	}
	
	@Override
	public void onRewardGranted(final VideoAd ad) 
	{
		final int id = ad.getId();
		JniCallbackRunner.post(new Runnable()
		{
			public void run() 
			{
				try
				{
					AdManager.jniAdVideoCompleted(id);
				}
				catch (Exception e) {}
			}
		});
	}
    
	@Override
	public void onVideoClosed(final VideoAd ad) 
	{
		// With nothing caching and nothing queued, a full load rebuilds the queue; otherwise only
		// the closed ad is requeued.
		if (this.currentAd == null && (this.queuedAds == null || this.queuedAds.size() <= 0))
		{
			load(this.isMuted);
		}
		else
		{
			enqueue(ad);
		}
		
		final int id = ad.getId();
		JniCallbackRunner.post(new Runnable()
		{
			public void run() 
			{
				try
				{
					AdManager.jniAdVideoDidDismiss(id);
				}
				catch (Exception e) {}
			}
		});
	}
	
	@Override
	public void onVideoLoaded(final VideoAd ad) 
	{
		// Any ad that finishes caching sets this, even one that is not current, so queue
		// exhaustion is not reported as a failure until load rebuilds the queue.
		cached = true;
		
		if (ad == this.currentAd)
		{
			synchronized(currentLock) 
			{
				currentAd = null;
			}
			
			advance(false);
		}
		
		final int id = ad.getId();
		JniCallbackRunner.post(new Runnable()
		{
			public void run() 
			{
				try
				{
					AdManager.jniAdVideoDidCache(id);
				}
				catch (Exception e) {}
			}
		});
	}
	
	@Override
	public void onVideoShown(final VideoAd ad) 
	{
		final int id = ad.getId();
		JniCallbackRunner.post(new Runnable()
		{
			public void run() 
			{
				try
				{
					AdManager.jniAdVideoDidShow(id);
				}
				catch (Exception e) {}
			}
		});
	}
	
	@Override
	public void onVideoFailedToLoad(final VideoAd ad) 
	{		
		if (ad == this.currentAd)
		{
			synchronized(currentLock) 
			{
				currentAd = null;
			}
			
			// advance(true) schedules a delayed retry for the next queued ad. The failure reaches
			// native code only when the queue is exhausted and no ad has cached since the last
			// refresh.
			if (!advance(true) && !cached)
			{
				JniCallbackRunner.post(new Runnable()
				{
					public void run() 
					{
						try
						{
							AdManager.jniAdVideoDidCacheFailed();
						}
						catch (Exception e) {}
					}
				});
			}
		}
	}
	
	@Override
	public void onVideoFailedToShow(final VideoAd ad) 
	{
		final int id = ad.getId();
		JniCallbackRunner.post(new Runnable()
		{
			public void run() 
			{
				try
				{
					AdManager.jniAdVideoDidShowFailed(id);
				}
				catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Registers this queue as the ad's listener and stores the ad once in the pool matching its
	 * priority; caching does not start until load.
	 */
	public void addAd(VideoAd ad)
	{
		if (ad == null)
		{
			return;
		}
		
		ad.setRewardedListener(this);
		
		if (ad.isLowPriority())
		{
			synchronized(lowPriorityLock)
			{
				if (!lowPriorityAds.contains(ad))
				{
					lowPriorityAds.add(ad);
				}
			}
		}
		else
		{
			synchronized(regularLock)
			{
				if (!regularAds.contains(ad))
				{
					regularAds.add(ad);
				}
			}
		}
	}
	
	public boolean hasReadyAd()
	{
		if (hasRegularReadyAd())
		{
			return true;
		}
		
		if (hasLowPriorityReadyAd())
		{
			return true;
		}
		
		return false;
	}
	
	protected boolean hasLowPriorityReadyAd()
	{
		synchronized(lowPriorityLock)
		{
			if (lowPriorityAds.size() > 0)
			{
				for (Object raw : lowPriorityAds)
				{
					VideoAd ad = (VideoAd) raw;
					if (ad.isRewardedReady())
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * True while an ad is caching and not timed out, or while any ad waits in queuedAds; whether
	 * pooled ads are ready is not considered.
	 */
	public boolean hasQueuedAd()
	{
		synchronized(currentLock)
		{
			if (currentAd != null && !currentAd.isRewardedTimedOut())
			{
				return true;
			}

		}

		synchronized(queueLock)
		{
			return (queuedAds != null && queuedAds.size() > 0);
		}
	}
	
	protected boolean hasRegularReadyAd()
	{		
		synchronized(regularLock)
		{
			if (regularAds.size() > 0)
			{
				for (Object raw : regularAds)
				{
					VideoAd ad = (VideoAd) raw;
					if (ad.isRewardedReady())
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	// Starts caching the ads that are not ready yet
	public void load(boolean isMuted)
	{
		this.isMuted = isMuted;
		
		synchronized(currentLock)
		{
			if (currentAd != null && (currentAd.isRewardedTimedOut() || currentAd.isRewardedReady()))
			{
				currentAd = null;
			}
		}
		
		// A delayed retry that is overdue by more than 1000 ms is re-requested here. For example,
		// with delayedRetryTime at 20000, a load at 21500 caches the ad now, while a load at 20800
		// leaves the pending retry alone.
		if (currentAd != null && delayedAd == currentAd)
		{
			if (System.currentTimeMillis() - delayedRetryTime > 1000)
			{
				delayedAd = null;
				delayedRetryTime = 0;
			
				final boolean requested = currentAd.cache(this.isMuted);
				if (!requested)
				{
					synchronized(currentLock)
					{
						currentAd = null;
					}
				}
			}
		}
		
		if (currentAd != null)
		{
			return;
		}
		
		// Appears we have no ads to play
		synchronized(queueLock)
		{
			if (queuedAds == null || queuedAds.size() <= 0)
			{
				refreshQueuedAds();			
			}
		}
		
		// If advance finds nothing to cache, for example when no ads were added or all are already
		// ready, native code is told that caching failed.
		if (!advance(false))
		{
			JniCallbackRunner.post(new Runnable()
			{
				public void run() 
				{
					try
					{
						AdManager.jniAdVideoDidCacheFailed();
					}
					catch (Exception e) {}
				}
			});
		}
	}
	
	/**
	 * Collects the ready ads, regular before low-priority, and tries each in turn until
	 * showRewarded returns true. Returns false when none is ready or all refuse; the stored
	 * isMuted also applies to later cache requests.
	 */
	public boolean showAd(boolean isMuted)
	{
		this.isMuted = isMuted;
		
		ArrayList readyAds = new ArrayList();
		synchronized(regularLock)
		{
			for (Object raw : regularAds)
			{
				VideoAd ad = (VideoAd) raw;
				if (ad.isRewardedReady())
				{
					readyAds.add(ad);
				}
			}
		}
		
		synchronized(lowPriorityLock)
		{
			for (Object raw : lowPriorityAds)
			{
				VideoAd ad = (VideoAd) raw;
				if (ad.isRewardedReady())
				{
					readyAds.add(ad);
				}
			}
		}	
		
		if (readyAds.size() > 0)
		{
			for (Object raw : readyAds)
			{
				VideoAd ad = (VideoAd) raw;
				if (ad.showRewarded(isMuted))
				{
					return true;
				}
			}
		}
		
		return false;
	}
}
