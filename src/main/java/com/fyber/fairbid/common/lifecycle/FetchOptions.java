/*
 * Immutable description of one fetch handed to a network adapter, made through Builder. The
 * builder fixes the network and ad type, the caller sets the remaining public builder fields, and
 * build copies them into final fields. The banner layout is not stored directly but read through
 * the mediation request when one was set.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.banner.container.BannerLayoutOptions;
import com.fyber.fairbid.fullscreen.SessionConfig;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.ads.PmnAd;

/**
 * What a network adapter is asked to fetch: the network, ad type and the network's placement id,
 * plus the exchange session or PMN bid when the auction won with one.
 */
public final class FetchOptions {
    private final String networkName;
    private final Constants.AdType adType;
    private final String placementId;
    private final boolean isExchange;
    /**
     * Null unless the builder's sessionConfig was set before build.
     */
    public final SessionConfig sessionConfig;
    private final MediationRequest mediationRequest;
    private final PmnAd pmnAd;

    private FetchOptions(Builder builder) {
        this.networkName = builder.networkName;
        this.adType = builder.adType;
        this.placementId = builder.placementId;
        this.isExchange = builder.isExchange;
        this.sessionConfig = builder.sessionConfig;
        this.mediationRequest = builder.mediationRequest;
        this.pmnAd = builder.pmnAd;
    }

    public static Builder builder(String networkName, Constants.AdType adType) {
        return new Builder(networkName, adType);
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    /**
     * The network's own placement (instance) id.
     */
    public String getCustomPlacementId() {
        return placementId;
    }

    public PmnAd getPMNAd() {
        return pmnAd;
    }

    /**
     * The banner layout of the request, null when there is none.
     */
    public BannerLayoutOptions getInternalBannerOptions() {
        return mediationRequest != null ? mediationRequest.bannerOptions : null;
    }

    @Override
    public String toString() {
        // Prints only whether a PMN bid is present, not its contents.
        return "FetchOptions{network=" + networkName + ", adType=" + adType + ", placementId=" + placementId
                + ", isExchange=" + isExchange + ", pmnAd=" + (pmnAd != null) + "}";
    }

    /**
     * Mutable and unsynchronized: set the public fields, then call build; changes made after build
     * do not reach the built FetchOptions because its fields are copied at that moment.
     */
    public static final class Builder {
        private final String networkName;
        private final Constants.AdType adType;
        public String placementId;
        public boolean isExchange;
        public SessionConfig sessionConfig;
        public int refreshRate;
        public MediationRequest mediationRequest;
        public PmnAd pmnAd;

        private Builder(String networkName, Constants.AdType adType) {
            this.networkName = networkName;
            this.adType = adType;
        }

        /**
         * Each call makes a new FetchOptions from the builder's current field values, so one
         * builder can produce several variants.
         */
        public FetchOptions build() {
            return new FetchOptions(this);
        }
    }
}
