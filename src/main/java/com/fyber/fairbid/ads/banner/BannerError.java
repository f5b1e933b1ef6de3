package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.RequestFailure;

/**
 * Why a banner failed to load or show.
 */
public interface BannerError {
    /**
     * BannerAdView builds one per failure from the display result's message and failure.
     */
    String getErrorMessage();

    RequestFailure getFailure();
}
