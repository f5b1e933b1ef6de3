package com.fyber.fairbid.sdk.ads;

import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.request.MediationRequest;

/**
 * A request handed to the marketplace adapter together with the waterfall result it competes with.
 */
public final class PlacementMediationRequest extends MediationRequest {
    public final MediationResult mediationResult;

    public PlacementMediationRequest(MediationRequest request, MediationResult mediationResult) {
        super(request);
        this.mediationResult = mediationResult;
    }
}
