/*
 * Holds the app's request for one placement. The ad type, placement id and creation time are fixed
 * at construction. The options and flags can be set afterwards.
 */
package com.fyber.fairbid.mediation.request;

import com.fyber.fairbid.ads.banner.container.BannerLayoutOptions;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.internal.Constants;

/**
 * One request of the app for a placement, with the options it came with.
 */
public class MediationRequest {
    public final Constants.AdType adType;
    public final int placementId;
    public final long requestTimestamp;
    public BannerLayoutOptions bannerOptions;
    public RewardedOptions rewardedOptions;
    public boolean skipDisplayEvents;
    /**
     * Volatile so that a cancel set on one thread is seen by other threads still working on the
     * same request.
     */
    public volatile boolean cancelled;

    public MediationRequest(Constants.AdType adType, int placementId) {
        this.adType = adType;
        this.placementId = placementId;
        this.requestTimestamp = System.currentTimeMillis();
    }

    /**
     * Copies every field, including the original timestamp and cancelled flag, so the copy keeps
     * the age and state of the source request. The option objects are shared by reference, not
     * cloned.
     */
    protected MediationRequest(MediationRequest request) {
        this.adType = request.adType;
        this.placementId = request.placementId;
        this.requestTimestamp = request.requestTimestamp;
        this.bannerOptions = request.bannerOptions;
        this.rewardedOptions = request.rewardedOptions;
        this.skipDisplayEvents = request.skipDisplayEvents;
        this.cancelled = request.cancelled;
    }
}
