/*
 * Fills every field of the impression data contract with a fixed blank answer, keeping only the
 * placement type passed in, so code reporting an impression has an object even when a network gave
 * no details.
 */
package com.fyber.fairbid.ads.impression;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.PlacementType;

/**
 * Impression data when nothing is known of the network: no payout, price undisclosed.
 */
public final class EmptyImpressionData implements ImpressionData {
    private final PlacementType placementType;

    public EmptyImpressionData(PlacementType placementType) {
        this.placementType = placementType;
    }

    @Override
    public double getNetPayout() {
        return 0.0;
    }

    @Override
    public String getCurrency() {
        // Paired with a zero payout, so any sum of payouts is unaffected by these impressions.
        return "USD";
    }

    @Override
    public String getDemandSource() {
        // Every string field but the currency returns null, so readers must check for null before
        // using them.
        return null;
    }

    @Override
    public String getRenderingSdk() {
        return null;
    }

    @Override
    public String getRenderingSdkVersion() {
        return null;
    }

    @Override
    public String getNetworkInstanceId() {
        return null;
    }

    @Override
    public PlacementType getPlacementType() {
        return placementType;
    }

    @Override
    public PriceAccuracy getPriceAccuracy() {
        return PriceAccuracy.UNDISCLOSED;
    }

    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public String getImpressionId() {
        return null;
    }

    @Override
    public String getAdvertiserDomain() {
        return null;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public String getCampaignId() {
        return null;
    }
}
