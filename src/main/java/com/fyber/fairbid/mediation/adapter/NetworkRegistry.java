/*
 * Keeps one shared registry of network names, split into one set per ad type plus an allNetworks
 * set. The sets are public and the shown methods only read them. networksFor maps an ad type to
 * its set, and the two query methods build on it.
 */
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.internal.Constants;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Registry of the available ad networks, by ad type.
 */
public final class NetworkRegistry {

    public static final NetworkRegistry instance = new NetworkRegistry();
    public Set<String> rewardedNetworks = new HashSet<>();
    public Set<String> interstitialNetworks = new HashSet<>();
    public Set<String> bannerNetworks = new HashSet<>();
    public Set<String> allNetworks = new HashSet<>();

    /**
     * Any ad type without its own set yields an immutable empty set, so callers must not add to
     * the result.
     */
    private Set<String> networksFor(Constants.AdType adType) {
        switch (adType) {
            case REWARDED:
                return rewardedNetworks;
            case INTERSTITIAL:
                return interstitialNetworks;
            case BANNER:
                return bannerNetworks;
            default:
                return Collections.emptySet();
        }
    }

    public final boolean containsNetwork(String networkName) {
        return allNetworks.contains(networkName);
    }

    /**
     * Returns true as soon as any listed type has a network; with no arguments it returns false.
     */
    public final boolean hasNetworksFor(Constants.AdType... adTypes) {
        for (Constants.AdType adType : adTypes) {
            if (!networksFor(adType).isEmpty()) return true;
        }

        return false;
    }

    /* Only the first two ad types are taken into account */
    public final Set<String> getNetworksFor(Constants.AdType... adTypes) {
        // Callers must pass at least two ad types, since indexes 0 and 1 are read whatever the
        // array length; the union goes into a new set so the registry sets stay unchanged.
        Set<String> networks = new HashSet<>();

        for (int i = 0; i < 2; i++) {
            networks.addAll(networksFor(adTypes[i]));
        }

        return networks;
    }
}
