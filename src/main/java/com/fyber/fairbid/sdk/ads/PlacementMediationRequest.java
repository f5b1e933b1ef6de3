package com.fyber.fairbid.sdk.ads;

import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.request.MediationRequest;

/**
 * The app's request as handed to the marketplace adapter for an exchange fill.
 */
public final class PlacementMediationRequest extends MediationRequest {
    public PlacementMediationRequest(MediationRequest request, MediationResult mediationResult) {
        // Copies the request through the MediationRequest copy constructor, keeping its timestamp
        // and cancelled flag.
        super(request);
    }
}
