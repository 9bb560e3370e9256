/*
 * Runnable that replaces the contents of an ISDemandOnlyBannerLayout with one view, detaching that
 * view from any earlier parent before adding it first with the given layout params.
 */
package com.ironsource.mediationsdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

final class BannerViewAttacher implements Runnable {
    private FrameLayout.LayoutParams layoutParams;
    private ISDemandOnlyBannerLayout bannerLayout;
    private View view;

    BannerViewAttacher(ISDemandOnlyBannerLayout bannerLayout, View view, FrameLayout.LayoutParams layoutParams) {
        this.bannerLayout = bannerLayout;
        this.view = view;
        this.layoutParams = layoutParams;
    }

    @Override
    public void run() {
        bannerLayout.removeAllViews();
        // Android's addView throws IllegalStateException for a view that already has a parent, so
        // the view is removed from its current ViewGroup first.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }

        bannerLayout.a = view;
        bannerLayout.addView(view, 0, layoutParams);
    }
}
