package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Hears what happens to a banner placement: loaded, shown with its impression data, clicked or
 * failed.
 */
public interface BannerListener {
    /**
     * BannerAdView calls onLoad and onError on the UI thread, with the id as a decimal string.
     */
    void onError(String placementId, BannerError error);

    void onLoad(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);
}
