package ads.mediation;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.AdapterUtils;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import org.cocos2dx.cpp.AppActivity;

/**
 * Adapter for Unity LevelPlay (ironSource) banners.
 */
public class IronSourceBannerAd extends adbase.BannerAd {
    private  IronSourceBannerLayout bannerLayout = null;
    private ISBannerSize bannerSize = null;
    private int bannerHeightDp = 50;
    
    @Override
    public void pause(Context act) {}

    @Override
    public void resume(Context act) {}

    /**
     * Screens up to 720 wide (per getAdWidth) get BANNER at 50dp. Wider screens get SMART, at
     * 90dp on large screens and 50dp otherwise. On any exception it falls back to BANNER and
     * leaves bannerHeightDp unchanged.
     */
    private ISBannerSize chooseBannerSize() {
        try {
            if (getAdWidth() <= 720) {
                bannerHeightDp = 50;
                return ISBannerSize.BANNER;
            } else {
                if (AdapterUtils.isLargeScreen(AppActivity.sharedInstance().getApplicationContext())) {
                    bannerHeightDp = 90;
                } else {
                    bannerHeightDp = 50;
                }
                return ISBannerSize.SMART;
            }
        }
        catch (Exception e) {
            return ISBannerSize.BANNER;
        }
    }
    
    @Override
    public void load() {
        if (!IronSourceManager.isInitialized()) {
            return;
        }
        try {
            // The layout is built only on the first call, or after destroy has cleared it.
            // Later calls just make the existing one visible again.
            if (bannerLayout == null) {
                resetLoadState();
                bannerSize = chooseBannerSize();
                bannerLayout = IronSource.createBanner(AppActivity.sharedInstance(), bannerSize);
                bannerLayout.setBackgroundColor(Color.TRANSPARENT);
                bannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                    @Override
                    public void onAdLoaded(AdInfo info) {
                        // SDK callbacks are moved to the UI thread before they reach
                        // onLoaded or onLoadFailed.
                        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() { onLoaded(); }
                        });
                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError err) {
                        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() { onLoadFailed(); }
                        });
                    }

                    @Override public void onAdClicked(AdInfo info) {}
                    @Override public void onAdScreenPresented(AdInfo info) {}
                    @Override public void onAdScreenDismissed(AdInfo info) {}
                    @Override public void onAdLeftApplication(AdInfo info) {}
                });
                // With no container the layout is still created and loaded, but it is never
                // attached to a view.
                if (container != null) {
                    container.removeAllViews();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    container.addView(bannerLayout, params);
                }
            }
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {}
        // This runs even if building the layout threw, since that exception is swallowed.
        hidden = false;
        try {
            // Loads when not ready, or when not shown and a retry is due. bannerLayout can
            // still be null here; any exception is swallowed.
            if (!ready || (!loading && isRetryDue())) {
                loadFailed = false;
                IronSource.loadBanner(bannerLayout);
            }
        }
        catch (Exception e) {}
        if (!ready) {
            return;
        }
        // onReadyToShow fires once per show cycle, because loading is set here and only reset by
        // hide.
        if (!loading) {
            synchronized (lock) {
                loading = true;
            }
            onReadyToShow();
        }
    }

    @Override
    public void hide() {
        synchronized (lock) {
            loading = false;
        }
        hidden = true;
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.INVISIBLE);
        }
        notifyHidden();
    }

    @Override
    protected float getHeight() {
        try {
            float density = AppActivity.sharedInstance().getResources().getDisplayMetrics().density;
            return bannerHeightDp * density;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void destroy(Context act) {
        try {
            if (bannerLayout != null) {
                IronSource.destroyBanner(bannerLayout);
                // Clearing the field makes the next load build a fresh layout.
                bannerLayout = null;
            }
        } catch (Exception e) {}
        super.destroy(act);
    }
}
