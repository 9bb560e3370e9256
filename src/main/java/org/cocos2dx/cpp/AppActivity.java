/*
 * The game's activity: it registers itself as the shared instance, starts analytics, lays a
 * full-screen layout over the game view to hold banners, and forwards pause, resume and destroy to
 * the ad and purchase managers. sharedInstance returns null until onCreate has run.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import Ads.AdManager;
import Analysis.ThinkingAnalytics.TAManager;
import adbase.BannerAd;
import IAP.IAPManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static AppActivity sInstance = null;

    public static AppActivity sharedInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new activity replaces the shared instance, so a reopened activity is what
        // sharedInstance returns from then on.
        sInstance = this;
        TAManager.init(this);
        // The banners are placed in this layout, laid over the game view.
        RelativeLayout bannerContainer = new RelativeLayout(this);
        addContentView(bannerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        BannerAd.setContainer(bannerContainer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onResume(this);
        IAPManager.sharedInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        IAPManager.sharedInstance().onDestroy();
        super.onDestroy();
    }
}
