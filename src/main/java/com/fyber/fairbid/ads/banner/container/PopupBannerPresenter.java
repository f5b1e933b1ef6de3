/*
 * Shows a banner ad in a PopupWindow anchored to the activity's decor root view, at the top or
 * bottom as layoutOptions.gravity says, and keeps it placed as the layout changes. attach stores
 * the activity and either shows an existing popup or sets pendingShow; onLoaded then builds the
 * popup, reads system UI flags and insets, registers a global layout listener and shows it. Once
 * the popup's container has a nonzero width, attachToWindow adds a decor layout-change listener
 * and a dismiss listener. From then on onGlobalLayout, onLayoutChange and banner size changes all
 * call updatePopupLayout, which recomputes offsets and size. attach must run before onLoaded,
 * since onLoaded only acts when pendingShow is set and it reads the activity's window.
 */
package com.fyber.fairbid.ads.banner.container;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fyber.fairbid.ads.banner.BannerAdView;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.internal.AppInfo;
import com.fyber.fairbid.internal.WindowUtils;
import com.fyber.fairbid.internal.display.InsetsHelper;
import com.fyber.inneractive.sdk.util.ScreenUtils;

public final class PopupBannerPresenter implements View.OnLayoutChangeListener, ViewTreeObserver.OnGlobalLayoutListener, PopupWindow.OnDismissListener, BannerDisplayStrategy {
    public final BannerLayoutOptions layoutOptions;

    public Activity activity;
    /**
     * Set by attach when no popup exists yet, so the next onLoaded builds and shows it; cleared
     * after showing and by remove.
     */
    public boolean pendingShow = false;
    public PopupWindow popupWindow;
    public BannerAdView banner;
    /**
     * True after the banner reports a MATCH_PARENT height; getBannerHeight then returns the root
     * height instead of the ad height.
     */
    public boolean expanded = false;
    /**
     * The insets are read only for windows that are fullscreen or have insets; otherwise they stay
     * 0 and do not shift computeYOffset.
     */
    public int bottomInset = 0;
    public int topInset = 0;
    /**
     * Holds systemUiVisibility when navigationOffset >= 0, otherwise the window flags; it is
     * reapplied to the popup content on every size change so the popup matches the activity.
     */
    public int systemUiFlags;
    /**
     * Second element of InsetsHelper.getInsets when the context has insets, else -1; a negative
     * value turns off the portrait adjustment in computeYOffset and the clipping change in
     * updatePopupLayout.
     */
    public final int navigationOffset;

    public PopupBannerPresenter(BannerAdView banner, BannerLayoutOptions layoutOptions) {
        this.banner = banner;
        this.layoutOptions = layoutOptions;
        // The cast requires the banner's context to be an Activity whenever hasInsets returns
        // true.
        navigationOffset = InsetsHelper.hasInsets(banner.getContext())
                ? InsetsHelper.getInsets((Activity) banner.getContext())[1]
                : -1;
    }

    @Override
    public final void remove(BannerAdView banner) {
        // Clearing this first stops a later onLoaded from showing the banner again.
        pendingShow = false;
        // Dismisses only when the activity is live and a popup exists; listeners are removed
        // through onDismiss only if attachToWindow has already set the dismiss listener.
        if (canShowPopup()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public final void attach(BannerAdView banner, Activity activity) {
        this.activity = activity;
        // An existing popup is shown at once in the newly attached activity; otherwise showing
        // waits for onLoaded.
        if (popupWindow != null) {
            boolean supported = WindowUtils.isFullscreen(activity.getWindow())
                    || InsetsHelper.hasInsets(activity);
            showPopup(banner, supported);
        } else {
            pendingShow = true;
        }
    }

    @Override
    public final void onLoaded(BannerAdView banner) {
        // Does nothing unless attach() ran before the popup existed; a destroyed banner is never
        // shown.
        if (!pendingShow || banner.destroyed.get()) {
            return;
        }

        // Prevents a second popup from being created over one already on screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        // Initial size comes from layoutOptions.size or the ad's own size, with a 50dp height
        // fallback.
        popupWindow = new PopupWindow(banner, getBannerWidth(banner), getBannerHeight(banner));
        banner.setOnSizeChangeListener(new BannerWrapper.OnSizeChangeListener() {
            @Override
            public final void onSizeChange(int width, int height) {
                // A MATCH_PARENT height marks the expanded state, after which
                // getBannerHeight returns the full root height.
                expanded = height == ViewGroup.LayoutParams.MATCH_PARENT;
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.getContentView().setSystemUiVisibility(systemUiFlags);
                    refreshPopup(PopupBannerPresenter.this);
                }
            }
        });

        popupWindow.setAnimationStyle(0);

        systemUiFlags = navigationOffset >= 0
                ? activity.getWindow().getAttributes().systemUiVisibility
                : activity.getWindow().getAttributes().flags;

        popupWindow.getContentView().setSystemUiVisibility(systemUiFlags);

        boolean supported = WindowUtils.isFullscreen(activity.getWindow())
                || InsetsHelper.hasInsets(activity);

        // API 28+ defaults to an attached dialog and older versions to a sub-panel; a fullscreen
        // or inset window always ends up with a sub-panel.
        int layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                : WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;

        if (supported) {
            bottomInset = WindowUtils.getBottomInset(getRootView());
            topInset = WindowUtils.getTopInset(getRootView());

            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        }

        // PopupWindow.setWindowLayoutType exists only from API 23, so older versions keep the
        // default type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.setWindowLayoutType(layoutType);
        }

        // Lets onGlobalLayout reposition the popup on any activity layout pass; onDismiss removes
        // it again.
        activity.getWindow().getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);

        showPopup(banner, supported);

        // Cleared after showing, so repeated onLoaded calls do nothing until attach sets it again.
        pendingShow = false;
    }

    private void showPopup(BannerAdView banner, boolean supported) {
        int x = computeHorizontalOffset(banner.isFullscreen());
        int y = computeYOffset(banner);

        popupWindow.setTouchable(true);
        if (supported) {
            popupWindow.setClippingEnabled(false);
        }

        // showAsDropDown places the popup below the anchor's bottom-left corner, so negative y
        // offsets move it up into the root view.
        popupWindow.showAsDropDown(getRootView(), x, y);

        // Prefers the popup content's parent as the container to tag and observe, falling back to
        // the banner's root view.
        ViewGroup contentView = null;
        if (popupWindow != null
                && popupWindow.getContentView() != null
                && popupWindow.getContentView().getParent() != null
                && popupWindow.getContentView().getParent() instanceof ViewGroup) {
            contentView = (ViewGroup) popupWindow.getContentView().getParent();
        } else if (banner.getRootView() instanceof ViewGroup) {
            contentView = (ViewGroup) banner.getRootView();
        }

        if (contentView != null) {
            contentView.setId(android.R.id.content);
            // Starts tracking the activity's layout once the popup container has a width
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // Waits for a laid-out container, and the listener removes itself so
                    // attachToWindow runs once for each show.
                    if (v.getWidth() > 0) {
                        v.removeOnLayoutChangeListener(this);
                        attachToWindow(PopupBannerPresenter.this);
                    }
                }
            });
        }
    }

    /**
     * Portrait means height greater than width, so a square root counts as landscape and gets no
     * navigation adjustment. Example: portrait root 1080x2000, banner 150px, bottomInset 0,
     * navigationOffset 120; bottom gravity gives -150 - 0 + 120 = -30, and top gravity with
     * topInset 60 gives -2000 + 60 - 120 = -2060.
     */
    private int computeYOffset(BannerAdView banner) {
        boolean portrait = getRootHeight() > getRootWidth();

        int navigationBarOffset = portrait ? Math.max(0, navigationOffset) : 0;

        if (layoutOptions.gravity == Gravity.BOTTOM) {
            return -getBannerHeight(banner) - bottomInset + navigationBarOffset;
        }
        return -getRootHeight() + topInset - navigationBarOffset;
    }

    /**
     * False until attach has set the activity, while the activity is finishing, or before onLoaded
     * creates the popup.
     */
    private boolean canShowPopup() {
        return activity != null
                && !activity.isFinishing()
                && popupWindow != null;
    }

    private View getRootView() {
        return activity.getWindow().getDecorView().getRootView();
    }

    /**
     * Centers the banner: root 1080, banner 320 gives x = 380; a banner wider than the root gives
     * a negative x; fullscreen banners start at 0.
     */
    private int computeHorizontalOffset(boolean fullscreen) {
        if (fullscreen) {
            return 0;
        }

        int rootWidth = getRootWidth();
        int bannerWidth = getBannerWidth(banner);

        return (rootWidth - bannerWidth) / 2;
    }

    private int getBannerWidth(BannerAdView banner) {
        return layoutOptions.size == null
                ? banner.getAdWidth()
                : layoutOptions.size.getWidth();
    }

    private int getBannerHeight(BannerAdView banner) {
        if (expanded) {
            return getRootHeight();
        }

        int adHeight = layoutOptions.size == null
                ? banner.getAdHeight()
                : layoutOptions.size.getHeight();

        // A zero or negative size, such as an ad not yet measured, falls back to 50dp.
        if (adHeight <= 0) {
            adHeight = AppInfo.dpToPx(activity, 50);
        }

        return adHeight;
    }

    /**
     * Falls back to the screen height when there is no activity or window; a root that has not
     * been laid out still returns 0 here.
     */
    private int getRootHeight() {
        if (activity != null
                && activity.getWindow() != null
                && activity.getWindow().getDecorView() != null
                && activity.getWindow().getDecorView().getRootView() != null) {
            return activity.getWindow().getDecorView().getRootView().getHeight();
        }
        return ScreenUtils.getScreenHeight();
    }

    private int getRootWidth() {
        if (activity != null
                && activity.getWindow() != null
                && activity.getWindow().getDecorView() != null
                && activity.getWindow().getDecorView().getRootView() != null) {
            return activity.getWindow().getDecorView().getRootView().getWidth();
        }
        return ScreenUtils.getScreenWidth();
    }

    /**
     * Called once per show from the container's layout listener; if the activity or its window is
     * gone, nothing is registered and the popup is not updated.
     */
    private static void attachToWindow(PopupBannerPresenter popupBannerPresenter) {
        if (popupBannerPresenter.activity != null
                && popupBannerPresenter.activity.getWindow() != null
                && popupBannerPresenter.activity.getWindow().getDecorView() != null) {
            popupBannerPresenter.activity.getWindow().getDecorView().addOnLayoutChangeListener(popupBannerPresenter);
            popupBannerPresenter.popupWindow.setOnDismissListener(popupBannerPresenter);
            popupBannerPresenter.updatePopupLayout();
        }
    }

    private static void refreshPopup(PopupBannerPresenter popupBannerPresenter) {
        popupBannerPresenter.updatePopupLayout();
    }

    @Override
    public final void onDismiss() {
        // Removes both activity listeners so a dismissed popup is no longer repositioned.
        if (activity != null
                && activity.getWindow() != null
                && activity.getWindow().getDecorView() != null) {
            activity.getWindow().getDecorView().removeOnLayoutChangeListener(this);
            if (activity.getWindow().getDecorView().getRootView() != null) {
                activity.getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public final void onGlobalLayout() {
        // Registered only after onLoaded created the popup, so popupWindow is non-null here.
        if (popupWindow.isShowing()) {
            updatePopupLayout();
        }
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a width change, such as a rotation, triggers this; insets are refreshed here only
        // for fullscreen windows, not for inset-only ones.
        if (popupWindow.isShowing() && oldRight - oldLeft != right - left) {
            boolean supported = activity != null
                    && WindowUtils.isFullscreen(activity.getWindow());
            if (supported) {
                bottomInset = WindowUtils.getBottomInset(getRootView());
                topInset = WindowUtils.getTopInset(getRootView());
            }
            updatePopupLayout();
        }
    }

    private void updatePopupLayout() {
        boolean fullscreen = banner.isFullscreen();
        int y = computeYOffset(banner);
        int x = computeHorizontalOffset(fullscreen);
        int width = popupWindow.getWidth();
        int rootWidth = getRootWidth();

        // A MATCH_PARENT popup width is resolved to the root width; otherwise the width never
        // exceeds the root or the banner width.
        if (fullscreen
                || (width == ViewGroup.LayoutParams.MATCH_PARENT && rootWidth > 0)) {
            width = rootWidth;
        } else {
            width = Math.min(Math.min(width, rootWidth), getBannerWidth(banner));
        }

        int height = getBannerHeight(banner);

        if (canShowPopup()) {
            // Turning off clipping lets the popup extend past the window bounds when insets are in
            // use.
            if (navigationOffset >= 0) {
                popupWindow.setClippingEnabled(false);
            }
            // Skipped once the activity is finishing or before attach, so a layout callback never
            // updates a popup for a dead activity.
            popupWindow.update(getRootView(), x, y, width, height);
        }
    }
}
