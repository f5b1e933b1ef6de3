package com.fyber.fairbid.ads.banner.container;

import android.app.Activity;

import com.fyber.fairbid.ads.banner.BannerAdView;

/**
 * Where a banner is put while it shows: the activity's edge, a caller's view group or a popup.
 */
interface BannerDisplayStrategy {
    void attach(BannerAdView bannerView, Activity activity);

    void remove(BannerAdView bannerView);

    /**
     * An implementation may do nothing here, as ViewGroupBannerPlacement does.
     */
    void onLoaded(BannerAdView bannerView);
}
