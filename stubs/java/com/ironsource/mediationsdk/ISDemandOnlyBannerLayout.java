// Stand-in for the ironSource LevelPlay mediation SDK: the layout a banner's creative is placed in (by the
// SDK's BannerViewAttacher), with the creative view it holds.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    View a = null;

    public ISDemandOnlyBannerLayout(Context context) {
        super(context);
    }
}
