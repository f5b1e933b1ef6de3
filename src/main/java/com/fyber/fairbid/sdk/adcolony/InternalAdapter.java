/*
 * Adapter that renders exchange fills for interstitial and rewarded placements. Most overrides
 * return fixed answers: credentials always count as available, init and start do nothing, and
 * consent is ignored. The real work is in performNetworkFetch, which returns an already completed
 * future. That future holds either a failure or a FullscreenCachedAd wrapping a fullscreen unit
 * controller built on the session's markup.
 */
package com.fyber.fairbid.sdk.adcolony;

import android.Manifest;
import android.text.TextUtils;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.fullscreen.FullscreenCachedAd;
import com.fyber.fairbid.fullscreen.FullscreenCloseHandler;
import com.fyber.fairbid.fullscreen.SessionConfig;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdActivity;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * The library's own marketplace adapter: it renders the exchange's fills. A fetch takes the
 * markup of the auction's SessionConfig into a fullscreen unit of the marketplace SDK, kept as a
 * FullscreenCachedAd until it is shown or its time to live runs out.
 */
public class InternalAdapter extends NetworkAdapter {
    /**
     * One set serves as both the full and the configured capabilities, so the two always agree.
     * The fetch also checks each request's ad type against it.
     */
    private static final EnumSet<Constants.AdType> AD_TYPES =
            EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);

    @Override
    public boolean areCredentialsAvailable() {
        // No credentials are listed by getCredentialsInfo, so none can be missing.
        return true;
    }

    @Override
    public List<String> getActivities() {
        // Names the only activity this adapter needs, the one its fullscreen unit is shown in.
        return Collections.singletonList(InneractiveFullscreenAdActivity.class.getName());
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return AD_TYPES;
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return AD_TYPES;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.emptyList();
    }

    @Override
    public int getIconResource() {
        return 0;
    }

    @Override
    public String getMarketingVersion() {
        return "2.3.0";
    }

    @Override
    public Network getNetwork() {
        return Network.FYBERMARKETPLACE;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Override
    public boolean isOnBoard() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onInit() {
    }

    @Override
    protected void onStart() {
    }

    @Override
    public void setGdprConsent(int consent) {
    }

    /**
     * Only exchange fills of a fullscreen type can be fetched; anything else fails at once.
     */
    @Override
    protected SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        // Every branch sets the future before it is returned, so a caller waiting on this fetch
        // never blocks.
        SettableFuture<DisplayableFetchResult> result = SettableFuture.create();
        SessionConfig sessionConfig = fetchOptions.sessionConfig;
        // For example, a BANNER request fails here with CONFIGURATION_ERROR, before the session
        // config is looked at.
        if (!AD_TYPES.contains(fetchOptions.getAdType())) {
            result.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                    fetchOptions.getAdType() + " is not supported")));
        } else if (sessionConfig == null || TextUtils.isEmpty(sessionConfig.markup)) {
            // A missing session config, or markup that is null or empty, means there is nothing to
            // render. This is reported as no fill rather than as a configuration error.
            result.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL,
                    "No exchange markup to fetch")));
        } else {
            // The ad spot is built from the markup string itself, so no further request is made
            // here to get the creative.
            InneractiveFullscreenUnitController unitController =
                    new InneractiveFullscreenUnitController(new InneractiveAdSpot(sessionConfig.markup));
            // The close handler runs its work on the adapter's executorService. The cached ad
            // holds references to this adapter and to the context, and is kept until shown or
            // expired.
            result.set(new DisplayableFetchResult(new FullscreenCachedAd(getContextReference(),
                    new FullscreenCloseHandler(executorService), this, unitController)));
        }
        return result;
    }
}
