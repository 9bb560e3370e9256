/*
 * Pools several interstitial providers, loads them one at a time through a pending queue, and
 * shows whichever is ready first. currentAd is the provider whose load is in flight. Load, failure
 * and close callbacks from the providers clear or requeue it and start the next load, so the queue
 * drains in order. Each callback is also forwarded to native code by ad id on the JNI callback
 * runner. The mute setting from the latest loadAds or showAd call is reused for every queued load.
 */
package Ads;

import adnetwork.InterstitialAdBase;
import adnetwork.AdProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class InterstitialGroup extends InterstitialAdBase {

    /**
     * The registered providers, with no duplicates. Separate locks guard this list, the pending
     * queue and currentAd.
     */
    protected final Object listLock = new Object();
    protected ArrayList interstitials = new ArrayList();

    protected final Object pendingLock = new Object();
    protected ArrayList pendingAds = new ArrayList();

    protected final Object currentLock = new Object();
    protected AdProvider currentAd = null;

    /**
     * Rebuilds the queue in registration order from every registered provider that is not already
     * ready, since ready ones need no load.
     */
    private void refreshPendingAds() {
        if (this.pendingAds == null) {
            this.pendingAds = new ArrayList();
        } else {
            this.pendingAds.clear();
        }

        synchronized (listLock) {
            if (this.interstitials.size() > 0) {
                Iterator iter = this.interstitials.iterator();

                while (iter.hasNext()) {
                    AdProvider ad = (AdProvider) iter.next();
                    if (!ad.isInterstitialReady()) {
                        this.pendingAds.add(ad);
                    }
                }
            }
        }
    }

    private boolean isMuted = false;

    @Override
    public void onAdClosed(final AdProvider ad) {
        // A closed ad is put back in line. If nothing is loading and the queue is empty, loadAds
        // rebuilds the whole queue instead, and that picks up this ad if it is no longer ready.
        if (this.currentAd == null) {
            if (this.pendingAds != null && this.pendingAds.size() > 0) {
                queueAd(ad);
            } else {
                this.loadAds(this.isMuted);
            }
        } else {
            queueAd(ad);
        }

        final int id = ad.getAdId();
        jni.JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.jniAdInterstitialDidDismiss(id);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onAdLoaded(final AdProvider ad) {
        // Only the provider being loaded moves the queue forward. Callbacks from other providers
        // are still reported to native code but leave the queue alone.
        if (ad == this.currentAd) {
            synchronized (currentLock) {
                this.currentAd = null;
            }
            this.loadNextAd();
        }

        final int id = ad.getAdId();
        jni.JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.jniAdInterstitialDidCache(id);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onAdShown(final AdProvider ad) {
        final int id = ad.getAdId();
        jni.JniCallbackRunner.post(new Runnable() {
            @Override
            public void run() {
                try  {
                    AdManager.jniAdInterstitialDidShow(id);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onAdFailedToLoad(AdProvider ad) {
        if (ad == this.currentAd) {
            synchronized (currentLock)  {
                this.currentAd = null;
            }
            this.loadNextAd();
        }
    }

    /**
     * The listener is set even when the provider is already registered, so its callbacks keep
     * coming to this group.
     */
    public void addInterstitial(AdProvider ad) {
        if (ad == null) {
            return;
        }
        ad.setInterstitialListener(this);
        synchronized (listLock) {
            if (this.interstitials.contains(ad) == false) {
                this.interstitials.add(ad);
            }
        }
    }

    protected void queueAd(AdProvider ad) {
        if (ad == null) {
            return;
        }

        // A provider that is already loading or waiting is not added twice.
        if (isQueued(ad)) {
            return;
        }

        synchronized (pendingLock) {
            this.pendingAds.add(ad);
        }

        if (this.currentAd == null) {
            loadNextAd();
        }
    }

    /**
     * Returns true when a load is in flight or was just requested, and false once the queue is
     * empty. A current ad that timed out or is already ready is dropped first, so a stalled load
     * cannot block the queue. Each recursive call removes one entry, skipping null entries, ready
     * providers and providers whose load request returns false. Recursion therefore ends within
     * the queue length. Example: with a queue of [A ready, B returning false, C], the call loads C
     * and returns true.
     */
    protected boolean loadNextAd() {
        synchronized (currentLock) {
            if (this.currentAd != null) {
                if (this.currentAd.isInterstitialTimedOut() || this.currentAd.isInterstitialReady()) {
                    this.currentAd = null;
                }
            }
        }

        // 현재 ad가 있다면 아무것도 하지 않는다
        if (this.currentAd != null) {
            return true;
        }

        AdProvider next;
        synchronized (pendingLock) {
            if (this.pendingAds == null || this.pendingAds.size() <= 0) {
                return false;
            }

            next = (AdProvider) this.pendingAds.get(0);
            this.pendingAds.remove(0);
        }

        synchronized (currentLock) {
            this.currentAd = next;
        }

        if (next == null) {
            return loadNextAd();
        } else if (next.isInterstitialReady()) {
            synchronized (currentLock) {
                this.currentAd = null;
            }
            return loadNextAd();
        } else {
            boolean requested = next.loadInterstitial(this.isMuted);
            if (requested == false) {
                synchronized (currentLock) {
                    this.currentAd = null;
                }
                return loadNextAd();
            } else {
                return requested;
            }
        }
    }

    protected boolean isQueued(AdProvider ad) {
        if (ad == null) {
            return false;
        }

        if (this.currentAd == ad) {
            return true;
        }

        synchronized (pendingLock) {
            if (this.pendingAds != null && this.pendingAds.size() > 0) {
                return this.pendingAds.contains(ad);
            }
        }

        return false;
    }

    public boolean hasLoadedAd() {
        synchronized (listLock) {
            if (this.interstitials.size() > 0) {
                Iterator iter = this.interstitials.iterator();

                while (iter.hasNext()) {
                    AdProvider ad = (AdProvider) iter.next();
                    if (ad.isInterstitialReady()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * isMuted is stored and passed to every later load from the queue.
     */
    public void loadAds(boolean isMuted) {
        this.isMuted = isMuted;

        synchronized (currentLock) {
            if (this.currentAd != null) {
                if (this.currentAd.isInterstitialTimedOut() || this.currentAd.isInterstitialReady()) {
                    this.currentAd = null;
                }
            }
        }

        // 현재 진행중인 광고가 있다면 아무것도 하지 않는다
        if (this.currentAd != null) {
            return;
        }

        // The queue is rebuilt only when empty, so an existing order is kept.
        synchronized (pendingLock) {
            if (this.pendingAds == null || this.pendingAds.size() <= 0) {
                this.refreshPendingAds();
            }
        }
        this.loadNextAd();
    }

    public boolean showAd(boolean isMuted) {
        this.isMuted = isMuted;

        ArrayList tempList = new ArrayList(); // list내부 showInterstitial이 다시 리스트락을 걸 수 있기 때문에 임시리스트로 처리
        synchronized (listLock) {
            Iterator iter = this.interstitials.iterator();

            while (iter.hasNext()) {
                AdProvider ad = (AdProvider) iter.next();
                if (ad.isInterstitialReady()) {
                    tempList.add(ad);
                }
            }
        }

        // Tries ready providers in registration order and stops at the first that reports a
        // successful show. If none does, loading is restarted and false is returned.
        if (tempList.size() > 0) {
            Iterator iter = tempList.iterator();

            while (iter.hasNext()) {
                AdProvider ad = (AdProvider) iter.next();
                if (ad.showInterstitial(isMuted)) {
                    return true;
                }
            }
        }

        this.loadAds(this.isMuted);

        return false;
    }
}
