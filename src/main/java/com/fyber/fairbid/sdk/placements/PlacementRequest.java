/*
 * Bundles a placement's config and the app's request. At construction it also picks the
 * programmatic network models out of the waterfall list.
 */
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for one placement: its config (ad unit, network models in waterfall order, exchange)
 * and the app's request.
 */
public final class PlacementRequest {
    public final PlacementData placement;
    public final AdUnit adUnit;
    public final List<NetworkModel> networkModels;
    /**
     * Filled once by the constructor, in waterfall order. It holds the same model objects as
     * networkModels, not copies.
     */
    public final List<NetworkModel> programmaticNetworks = new ArrayList<>();
    public final String exchangeData;
    public final String exchangeUrl;
    public final MediationRequest mediationRequest;

    public PlacementRequest(PlacementData placement, AdUnit adUnit, List<NetworkModel> networkModels,
                            String exchangeData, String exchangeUrl, MediationRequest mediationRequest) {
        this.placement = placement;
        this.adUnit = adUnit;
        this.networkModels = networkModels;
        this.exchangeData = exchangeData;
        this.exchangeUrl = exchangeUrl;
        this.mediationRequest = mediationRequest;
        // networkModels must not be null. An empty list leaves programmaticNetworks empty, and a
        // list with no programmatic model does the same.
        for (NetworkModel model : networkModels) {
            if (model.isProgrammatic()) {
                programmaticNetworks.add(model);
            }
        }
    }

    @Override
    public String toString() {
        // Prints the placement through its own toString but shows only the ad unit id and the
        // number of networks, not the models.
        return "PlacementRequest{" + placement + ", adUnit=" + adUnit.id + ", networks="
                + networkModels.size() + "}";
    }
}
