package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Told of a rewarded placement's events; the placement id comes as a decimal string.
 */
public interface RewardedListener {

    /**
     * The same events as InterstitialListener, with the reward reported separately in
     * onCompletion.
     */
    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onHide(String placementId);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    /**
     * Whether the user earned the reward.
     */
    void onCompletion(String placementId, boolean userRewarded);
}
