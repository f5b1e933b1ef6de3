/*
 * Places the banner directly in a given ViewGroup. attach adds it at full size, centered
 * horizontally, and remove takes it out of whatever parent holds it at the time. The activity
 * argument is not used.
 */
package com.fyber.fairbid.ads.banner.container;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.banner.BannerAdView;

/**
 * Shows the banner inside a caller-supplied view group; no popup preparation is needed, so onLoaded
 * does nothing.
 */
public final class ViewGroupBannerPlacement implements BannerDisplayStrategy {
    public ViewGroup container;

    public ViewGroupBannerPlacement(ViewGroup container) {
        this.container = container;
    }

    @Override
    public final void remove(BannerAdView banner) {
        // Works for any parent, not only container; a banner with no parent is left as it is, and
        // the cast assumes the parent implements ViewManager.
        ViewParent parent = banner.getParent();
        if (parent != null) {
            ((ViewManager) parent).removeView(banner);
        }
    }

    @Override
    public final void onLoaded(BannerAdView banner) {
    }

    @Override
    public final void attach(BannerAdView banner, Activity activity) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(banner, layoutParams);
    }
}
