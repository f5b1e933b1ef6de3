package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.AdUnit;
import com.fyber.fairbid.sdk.placements.PlacementData;
import com.fyber.fairbid.sdk.placements.PlacementRequest;

import java.util.List;
import java.util.Map;

/**
 * The mediation config the server sent for the app: its placements, the adapters configured for
 * its networks and the global settings.
 */
public final class MediationConfig {
    /**
     * Keyed by placement id.
     */
    public final Map<Integer, Placement> placements;
    private final AdapterPool adapterPool;
    public final Map<String, String> globalConfig;

    public MediationConfig(Map<Integer, Placement> placements, AdapterPool adapterPool,
                           Map<String, String> globalConfig) {
        this.placements = placements;
        this.adapterPool = adapterPool;
        this.globalConfig = globalConfig;
    }

    /**
     * Its adapters were initialised with this config's network configurations and instances.
     */
    public AdapterPool getAdapterPool() {
        return adapterPool;
    }

    /**
     * One placement: its ad unit, its network models in waterfall order, and its exchange (the
     * URL is null when it has none) with the auction's time budget.
     */
    public static final class Placement {
        public final PlacementData placement;
        public final AdUnit adUnit;
        public final List<NetworkModel> networkModels;
        /**
         * The placement's exchange_data as JSON text, or null when the config has none.
         */
        public final String exchangeData;
        public final String exchangeUrl;
        /**
         * In milliseconds; 10000 when the config gives none. newRequest passes every field except
         * this one.
         */
        public final long auctionTimeout;

        public Placement(PlacementData placement, AdUnit adUnit, List<NetworkModel> networkModels,
                         String exchangeData, String exchangeUrl, long auctionTimeout) {
            this.placement = placement;
            this.adUnit = adUnit;
            this.networkModels = networkModels;
            this.exchangeData = exchangeData;
            this.exchangeUrl = exchangeUrl;
            this.auctionTimeout = auctionTimeout;
        }

        /**
         * Each call builds a new request that is handed this placement's own list of models.
         */
        public PlacementRequest newRequest(MediationRequest mediationRequest) {
            return new PlacementRequest(placement, adUnit, networkModels, exchangeData, exchangeUrl,
                    mediationRequest);
        }
    }
}
