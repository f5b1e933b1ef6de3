package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One network's configuration: its credentials by key, and its instances (the network's placement
 * ids) per ad type, of which the programmatic ones are also noted.
 */
public final class AdapterConfiguration {
    public final NetworkRegistry networkRegistry = new NetworkRegistry();
    private final Map<String, String> values;
    private final Set<String> programmaticIds = new HashSet<>();

    public AdapterConfiguration(Map<String, String> values) {
        this.values = values;
    }

    /**
     * Null when the key is absent.
     */
    public final String getValue(String key) {
        return values.get(key);
    }

    /**
     * Keyed by the network's placement id alone, so an id marked programmatic in one placement
     * reads as programmatic for every placement of this network.
     */
    public final boolean isProgrammatic(String placementId) {
        return programmaticIds.contains(placementId);
    }

    /**
     * Adds an instance of this network that a placement of the given ad type uses.
     */
    public final void addNetworkModel(Constants.AdType adType, NetworkModel model) {
        switch (adType) {
            case REWARDED:
                networkRegistry.rewardedNetworks.add(model.placementId);
                break;
            case INTERSTITIAL:
                networkRegistry.interstitialNetworks.add(model.placementId);
                break;
            case BANNER:
                networkRegistry.bannerNetworks.add(model.placementId);
                break;
            // Ad types other than rewarded, interstitial and banner are dropped here, so the
            // instance joins no list, not even allNetworks, and is never marked programmatic.
            default:
                return;
        }
        // Every kept instance goes into allNetworks as well as into its ad type's list.
        networkRegistry.allNetworks.add(model.placementId);
        if (model.isProgrammatic()) {
            programmaticIds.add(model.placementId);
        }
    }
}
