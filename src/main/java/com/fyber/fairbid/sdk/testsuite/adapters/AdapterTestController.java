/*
 * Per-adapter helper for the test suite that lists an adapter's configured placements and fetches
 * or shows a single placement directly through the adapter. refreshPlacements reads rewarded,
 * interstitial and banner placement ids from the adapter's configuration and splits them by
 * whether the configuration marks them programmatic. It then posts both lists to
 * CallbackRegistry's handler. It runs on construction and again on every mediation config change
 * through the registered listener. Fetch and show look placements up by id and build their options
 * from the stored ad type.
 */
package com.fyber.fairbid.sdk.testsuite.adapters;

import android.os.Message;
import android.util.Pair;

import com.fyber.fairbid.ads.banner.container.BannerLayoutOptions;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.testsuite.events.CallbackRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class AdapterTestController {
    public final NetworkAdapter adapter;
    /**
     * Replaced as a whole by refreshPlacements, never edited in place; empty until the first
     * refresh that finds a configuration.
     */
    public List<PlacementInfo> unavailablePlacements = Collections.emptyList();
    public List<PlacementInfo> availablePlacements = Collections.emptyList();
    public final Runnable configChangeListener = new Runnable() {
        @Override
        public void run() {
            refreshPlacements();
        }
    };

    public AdapterTestController(NetworkAdapter adapter) {
        this.adapter = adapter;

        refreshPlacements();
        MediationManager.getInstance().mediateEndpointRequester.addConfigChangeListener(configChangeListener);
    }

    /**
     * Searches only unavailablePlacements, and returns null when no id matches.
     */
    private PlacementInfo findPlacement(String placementId) {
        for (PlacementInfo placement : unavailablePlacements) {
            if (placementId.equals(placement.placementId)) {
                return placement;
            }
        }

        return null;
    }

    public static final class PlacementInfo {
        public final String placementId;
        public final Constants.AdType adType;

        public PlacementInfo(String placementId, Constants.AdType adType) {
            this.placementId = placementId;
            this.adType = adType;
        }
    }

    /**
     * The id must be in unavailablePlacements, since the found entry's ad type and id are read
     * without a null check; the fetch is keyed by the adapter's canonical name.
     */
    public SettableFuture<FetchResult> fetchPlacement(String placementId) {
        PlacementInfo placementInfo = findPlacement(placementId);

        FetchOptions.Builder builder = FetchOptions.builder(adapter.getCanonicalName(), placementInfo.adType);
        builder.placementId = placementInfo.placementId;
        FetchOptions fetchOptions = builder.build();
        return adapter.fetch(fetchOptions);
    }

    public void refreshPlacements() {
        final AdapterConfiguration adapterConfiguration = adapter.getConfiguration();

        // Without a configuration nothing changes and no messages are sent, so earlier lists stay
        // in place.
        if (adapterConfiguration == null) {
            return;
        }

        List<PlacementInfo> all = new ArrayList<>();

        // Placements are gathered rewarded first, then interstitial, then banner, and both output
        // lists keep that order.
        Collection<String> placements = adapterConfiguration.networkRegistry.rewardedNetworks;
        for (String placementId : placements) {
            all.add(new PlacementInfo(placementId, Constants.AdType.REWARDED));
        }

        placements = adapterConfiguration.networkRegistry.interstitialNetworks;
        for (String placementId : placements) {
            all.add(new PlacementInfo(placementId, Constants.AdType.INTERSTITIAL));
        }

        placements = adapterConfiguration.networkRegistry.bannerNetworks;
        for (String placementId : placements) {
            all.add(new PlacementInfo(placementId, Constants.AdType.BANNER));
        }

        final List<PlacementInfo> unavailablePlacements = new ArrayList<>();
        final List<PlacementInfo> availablePlacements = new ArrayList<>();

        for (PlacementInfo placement : all) {
            // Placements the configuration does not mark programmatic go to unavailablePlacements,
            // and the rest go to availablePlacements.
            if (!adapterConfiguration.isProgrammatic(placement.placementId)) {
                unavailablePlacements.add(placement);
            } else {
                availablePlacements.add(placement);
            }
        }

        this.unavailablePlacements = unavailablePlacements;
        this.availablePlacements = availablePlacements;

        Message unavailableMessage = CallbackRegistry.handler.obtainMessage(AdapterManager.ADAPTERS_UNAVAILABLE_PLACEMENT_INFO);
        // Each message carries a Pair of the adapter's marketing name and an unmodifiable view of
        // the new list, so receivers can tell adapters apart.
        unavailableMessage.obj = new Pair<>(adapter.getMarketingName(), Collections.unmodifiableList(this.unavailablePlacements));
        CallbackRegistry.handler.sendMessage(unavailableMessage);

        Message availableMessage = CallbackRegistry.handler.obtainMessage(AdapterManager.ADAPTERS_AVAILABLE_PLACEMENT_INFO);
        availableMessage.obj = new Pair<>(adapter.getMarketingName(), Collections.unmodifiableList(this.availablePlacements));
        CallbackRegistry.handler.sendMessage(availableMessage);
    }

    public AdDisplay showPlacement(String placementId) {
        PlacementInfo placementInfo = findPlacement(placementId);
        // The request, result and network model are built here rather than from a mediation run,
        // with -1 and 0.0 filled in for the numeric arguments and empty collections for the list
        // and map.
        MediationRequest mediationRequest = new MediationRequest(placementInfo.adType, -1);
        // Banner options are set for every ad type, so a banner placement has layout options when
        // shown.
        mediationRequest.bannerOptions = new BannerLayoutOptions();

        MediationResult mediationResult = new MediationResult();
        DisplayOptions.Builder builder = DisplayOptions.builder(placementInfo.adType);
        NetworkModel networkModel = new NetworkModel(adapter.getCanonicalName(), -1,
                NetworkModel.Type.DEFAULT, -1, placementInfo.placementId, Collections.emptyList(),
                Collections.emptyMap(), 0.0);
        builder.networkModel = networkModel;
        DisplayOptions displayOptions = builder.build();

        return adapter.show(mediationRequest, mediationResult, displayOptions);
    }
}
