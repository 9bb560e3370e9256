// Stand-in for the ironSource LevelPlay mediation SDK: a LevelPlay banner, its size and its listener.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends ISDemandOnlyBannerLayout {
    final ISBannerSize size;
    LevelPlayBannerListener listener = null;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }
}
