package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Told of an interstitial placement's events; the placement id comes as a decimal string.
 */
public interface InterstitialListener {

    /**
     * RewardedListener has these same events and adds onCompletion.
     */
    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onHide(String placementId);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onAvailable(String placementId);

    void onUnavailable(String placementId);
}
