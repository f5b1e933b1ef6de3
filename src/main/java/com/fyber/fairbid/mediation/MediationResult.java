package com.fyber.fairbid.mediation;

import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.sdk.placements.PlacementData;

import java.util.ArrayList;
import java.util.List;

/**
 * The waterfall of one placement request: every network result in waterfall order, the one that
 * filled (the winner), and the tracking the auction hands over.
 */
public final class MediationResult {
    public PlacementData placement;
    public final List<NetworkResult> networkResults = new ArrayList<>();
    /**
     * Null when no network of the waterfall filled.
     */
    public NetworkResult winner;
    /**
     * Set for a programmatic fill: the network and the options it was fetched with.
     */
    public String networkName;
    public FetchOptions fetchOptions;
    private TrackingUrls trackingUrls;

    public final boolean hasTmnFill() {
        return winner != null;
    }

    public final TrackingUrls getTrackingUrls() {
        // Never null: DEFAULT, with no URLs, stands in until tracking is set.
        return trackingUrls != null ? trackingUrls : TrackingUrls.DEFAULT;
    }

    public final void setTrackingUrls(TrackingUrls trackingUrls) {
        this.trackingUrls = trackingUrls;
    }

    /**
     * The auction's impression id goes to the waterfall's fill.
     */
    public final void setImpressionId(String impressionId) {
        // Without a waterfall fill, the id is dropped.
        if (winner != null) {
            winner.impressionId = impressionId;
        }
    }
}
