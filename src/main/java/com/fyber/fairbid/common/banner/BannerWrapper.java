package com.fyber.fairbid.common.banner;

import android.view.View;

/**
 * A network's banner as the mediation layer sees it: the view to add, its size and its teardown.
 */
public interface BannerWrapper {

    View getRealBannerView();

    /**
     * BannerAdView reports 0 for both sizes while it holds no wrapper.
     */
    int getAdWidth();

    int getAdHeight();

    boolean isUsingFullWidth();

    /**
     * BannerAdView passes true when it destroys the view itself.
     */
    boolean destroyBanner(boolean autoDestroyed);

    void setSizeChangeListener(OnSizeChangeListener listener);

    interface OnSizeChangeListener {
        void onSizeChange(int width, int height);
    }
}
