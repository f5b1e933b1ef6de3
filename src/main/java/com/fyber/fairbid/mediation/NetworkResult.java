/*
 * Keeps the outcome of one network fetch for the waterfall and the auction: the FetchedAdDisplay
 * it came through (which supplies the adapter, the display options and the network model), the
 * fetch result, and the pricing and fill details. Instances are made only by Builder, whose
 * constructor takes the two required parts and whose setters fill the rest; impressionId is the
 * only field that can change afterwards, and only from this package, as
 * MediationResult.setImpressionId does.
 */
package com.fyber.fairbid.mediation;

import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.FetchedAdDisplay;
import com.fyber.fairbid.mediation.display.NetworkModel;

/**
 * The result of fetching one network instance, with what the auction tells about the fill.
 */
public final class NetworkResult {
    /**
     * Every getter for the adapter, the display options and the network model reads through this,
     * so it must not be null.
     */
    private final FetchedAdDisplay display;
    /**
     * Public and final; its success flag is what the waterfall checks to pick a winner.
     */
    public final FetchResult fetchResult;
    /**
     * 0 unless the builder set it; the waterfall sets the model's pricing value.
     */
    private final double pricingValue;
    private final String demandSource;
    /**
     * Neither private nor final, so the auction's impression id can be written after build through
     * MediationResult.
     */
    String impressionId;
    /**
     * These three stay null unless the builder set them; the waterfall's fetch sets none of them.
     */
    private final String advertiserDomain;
    private final String creativeId;
    private final String campaignId;

    private NetworkResult(Builder builder) {
        this.display = builder.display;
        this.fetchResult = builder.fetchResult;
        this.pricingValue = builder.pricingValue;
        this.demandSource = builder.demandSource;
        this.impressionId = builder.impressionId;
        this.advertiserDomain = builder.advertiserDomain;
        this.creativeId = builder.creativeId;
        this.campaignId = builder.campaignId;
    }

    public final NetworkAdapter getNetworkAdapter() {
        return display.adapter;
    }

    public final DisplayOptions getDisplayOptions() {
        return display.displayOptions;
    }

    public final NetworkModel getNetwork() {
        return display.displayOptions.networkModel;
    }

    public final double getPricingValue() {
        return pricingValue;
    }

    public final String getDemandSource() {
        return demandSource;
    }

    public final String getImpressionId() {
        return impressionId;
    }

    public final String getAdvertiserDomain() {
        return advertiserDomain;
    }

    public final String getCreativeId() {
        return creativeId;
    }

    public final String getCampaignId() {
        return campaignId;
    }

    /**
     * Each setter returns the builder for chaining; a value that is never set stays 0 or null in
     * the result.
     */
    public static final class Builder {
        private final FetchedAdDisplay display;
        private final FetchResult fetchResult;
        private TrackingUrls trackingUrls;
        private double pricingValue;
        private String demandSource;
        private String impressionId;
        private String advertiserDomain;
        private String creativeId;
        private String campaignId;

        /**
         * The two parts every result needs; neither is checked for null.
         */
        public Builder(FetchedAdDisplay display, FetchResult fetchResult) {
            this.display = display;
            this.fetchResult = fetchResult;
        }

        public final Builder setTrackingUrls(TrackingUrls trackingUrls) {
            this.trackingUrls = trackingUrls;
            return this;
        }

        public final Builder setPricingValue(double pricingValue) {
            this.pricingValue = pricingValue;
            return this;
        }

        public final Builder setDemandSource(String demandSource) {
            this.demandSource = demandSource;
            return this;
        }

        public final Builder setImpressionId(String impressionId) {
            this.impressionId = impressionId;
            return this;
        }

        public final Builder setAdvertiserDomain(String advertiserDomain) {
            this.advertiserDomain = advertiserDomain;
            return this;
        }

        public final Builder setCreativeId(String creativeId) {
            this.creativeId = creativeId;
            return this;
        }

        public final Builder setCampaignId(String campaignId) {
            this.campaignId = campaignId;
            return this;
        }

        /**
         * Copies the builder's current values, so changing the builder afterwards leaves this
         * result as it is.
         */
        public final NetworkResult build() {
            return new NetworkResult(this);
        }
    }
}
