/*
 * Places a banner view directly on an activity's content area, pinned to the configured vertical
 * edge and centered horizontally, and rebuilds that placement when the window's width changes.
 * attach stores the activity weakly, registers this object as a layout listener on the window's
 * decor view and adds the banner with addContentView. onLayoutChange detaches and re-runs attach
 * when the width differs, and remove takes the banner out of its parent and unregisters the
 * listener. remove and onLayoutChange read activityRef, so attach has to run before either of
 * them.
 */
package com.fyber.fairbid.ads.banner.container;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.banner.BannerAdView;
import com.fyber.fairbid.internal.WindowUtils;

import java.lang.ref.WeakReference;

final class ActivityBannerPlacement implements View.OnLayoutChangeListener, BannerDisplayStrategy {
    private final BannerAdView bannerView;
    private final BannerLayoutOptions layoutOptions;
    /**
     * Held weakly so the placement does not keep the activity reachable; it is replaced on every
     * attach and read by the listener and by remove.
     */
    private WeakReference<Activity> activityRef;

    ActivityBannerPlacement(BannerAdView bannerView, BannerLayoutOptions layoutOptions) {
        this.bannerView = bannerView;
        this.layoutOptions = layoutOptions;
    }

    @Override
    public void remove(BannerAdView bannerView) {
        ViewParent parent = bannerView.getParent();
        // The listener is unregistered only together with an actual removal; a banner with no
        // parent leaves the listener as it was.
        if (parent != null) {
            ((ViewManager) parent).removeView(bannerView);
            detachLayoutListener();
        }
    }

    private void detachLayoutListener() {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.getWindow().getDecorView().removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void attach(BannerAdView bannerView, Activity activity) {
        activityRef = new WeakReference<>(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Horizontal centering is ORed onto the configured vertical gravity, so Gravity.TOP
        // becomes TOP | CENTER_HORIZONTAL.
        params.gravity = layoutOptions.gravity | Gravity.CENTER_HORIZONTAL;
        boolean shouldOffsetBannerY = WindowUtils.drawsBehindStatusBar(activity.getWindow());
        activity.getWindow().getDecorView().addOnLayoutChangeListener(this);
        // Only a gravity of exactly Gravity.TOP gets a top margin equal to the status bar height,
        // and only when the window draws behind the status bar; bottom banners need no offset.
        if (shouldOffsetBannerY && layoutOptions.gravity == Gravity.TOP) {
            final View decorView = activity.getWindow().getDecorView().getRootView();
            final int statusBarHeight = WindowUtils.getStatusBarHeight(decorView);
            params.setMargins(0, statusBarHeight, 0, 0);
        }

        activity.addContentView(bannerView, params);
    }

    @Override
    public void onLoaded(BannerAdView bannerView) {
        //no-op
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only width changes count: a rotation from 1080 to 2340 pixels wide re-attaches with
        // fresh params and margin, while a change with left 0 and right 1080 both before and after
        // is ignored.
        if (oldRight - oldLeft != right - left) {
            // layout has changed horizontally, redraw the banner
            detachLayoutListener();
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            // attach registers the listener again, which is why it was detached first; otherwise
            // each width change would add one more registration.
            attach(bannerView, activityRef.get());
        }
    }
}
