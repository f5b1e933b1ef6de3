package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.NetworkResult;

/**
 * The outcome of a placement request: the network result that fills it (null when none does) and
 * the mediation result it came from.
 */
public final class PlacementRequestResult {
    public final PlacementData placement;
    public final AdUnit adUnit;
    public final NetworkResult networkResult;
    public final MediationResult source;
    /**
     * Stays 0 until the show sets it.
     */
    public long showTimestamp;

    public PlacementRequestResult(PlacementRequest request, MediationResult source,
                                  NetworkResult networkResult) {
        this.placement = request.placement;
        this.adUnit = request.adUnit;
        this.source = source;
        this.networkResult = networkResult;
    }

    public final boolean isSuccess() {
        // A network result can hold a failed fetch, so both are checked.
        return networkResult != null && networkResult.fetchResult.success;
    }

    /**
     * Only a fill that came through mediation is tracked.
     */
    public final boolean isEligible() {
        return source != null && isSuccess();
    }
}
