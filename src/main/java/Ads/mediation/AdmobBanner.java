/*
 * Drives one AdMob anchored adaptive banner on top of the BannerAd base class, reading and writing
 * its shared flags (lock, loading, hidden, ready) and its container. On its first call, load()
 * builds the AdView, sizes it to the current orientation, places it bottom-centred in the
 * container and requests an ad. Later calls make the view visible again and send a new request
 * only when no ad is ready or a retry is due. SDK load results come back through onLoaded and
 * onLoadFailed, and paid events go to the revenue tracker.
 */
package ads.mediation;

import Ads.AdRevenueTracker;

import Global.GlobalConfig;

import adbase.BannerAd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import org.cocos2dx.cpp.AppActivity;

public class AdmobBanner extends BannerAd {

	private AdView adView=null;
	private AdSize adSize=AdSize.BANNER;

	/**
	 * Falls back to the fixed standard banner size when the adaptive size can't be computed, for
	 * example when the activity or width lookup throws.
	 */
	private AdSize computeAdaptiveSize(){
		try{
			Activity activity=AppActivity.sharedInstance();
			return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,getAdWidth());
		} catch(Exception e){
		}

        return AdSize.BANNER;
	}

	@Override
	public void hide() {
		// Clearing loading under the lock lets the next load() call fire onReadyToShow again once
		// an ad is ready.
		synchronized (lock) {
			loading = false;
		}
		hidden = true;
		if(adView!=null){
			adView.setVisibility(View.INVISIBLE);
		}

		notifyHidden();
	}

	@Override
	protected float getHeight(){
		// The size chosen in load() is reused, so the reported height matches the view that was
		// actually created.
		if(adSize==null){
			adSize=computeAdaptiveSize();
		}

		Activity activity=AppActivity.sharedInstance();
		return adSize.getHeightInPixels(activity);
	}

	@Override
	public void destroy(Context activity) {
		try{
			if(adView!=null){
				adView.destroy();
				// Nulling the field makes the next load() build a fresh AdView instead of reusing
				// a destroyed one.
				adView=null;
			}
		} catch(Exception e){
		}

		super.destroy(activity);
	}

	@Override
	public void pause(Context activity) {
		if(adView!=null){
			adView.pause();
		}
	}

	@Override
	public void resume(Context activity) {
		if(adView!=null){
			adView.resume();
		}
	}

	@Override
	public void load() {
		// Nothing is built or requested until the fallback network reports that it has been
		// initialized.
		if(!FallbackAdNetwork.isInitialized()){
			return;
		}

		try{
			if(adView==null){
				String bannerUnitId=getBannerUnitId();
				if(TextUtils.isEmpty(bannerUnitId)){
					return;
				}

				// Load state is reset only when a new view is created, so an existing view keeps
				// its ready and retry state across calls.
				resetLoadState();
				adSize=computeAdaptiveSize();

				final AppActivity activity=AppActivity.sharedInstance();
				adView=new AdView(activity);
				adView.setAdSize(adSize);
				adView.setAdUnitId(bannerUnitId);
				adView.setBackgroundColor(Color.TRANSPARENT);
				adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						onLoaded();
					}

					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						onLoadFailed();
					}
				});

				adView.setOnPaidEventListener(new OnPaidEventListener() {
					@Override
					public void onPaidEvent(AdValue adValue) {
						AdRevenueTracker.trackAdValue(adValue,3);
					}
				});
				ViewGroup container=this.container;
				if(container!=null){
					// Previous children are removed so this banner is the only view in the
					// container.
					container.removeAllViews();
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					container.addView(adView,params);
				}
			}

			if(adView!=null){
				adView.setVisibility(View.VISIBLE);
			}
		} catch(Exception e){
		}

		hidden = false;
		try{
			// A request is sent when no ad is ready yet, or when nothing is in flight and the base
			// class says a retry is due.
			if(!ready||(!loading&&isRetryDue())){
				loadFailed=false;

				AdRequest request=new AdRequest.Builder().build();
				adView.loadAd(request);
			}
		} catch(Exception e){
		}

		// loading acts as a once-per-ad guard here: it is set the first time a ready ad is seen,
		// so onReadyToShow fires once until hide() clears the flag.
		if(ready&&!loading){
			synchronized (lock) {
				loading=true;
			}

			onReadyToShow();
		}
	}

	public String getBannerUnitId(){
		// The unit id is read from global config on first use and then cached in the inherited
		// field.
		if(bannerUnitId==null){
			bannerUnitId= GlobalConfig.getAdmobBannerID();
		}

		return bannerUnitId;
	}
}
