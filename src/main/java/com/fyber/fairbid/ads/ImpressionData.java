package com.fyber.fairbid.ads;

/**
 * What is known about an impression: price, demand and rendering SDK, and creative details.
 */
public interface ImpressionData {

    /**
     * Read together with getCurrency. getPriceAccuracy tells how this figure was obtained.
     */
    double getNetPayout();

    String getCurrency();

    String getDemandSource();

    String getRenderingSdk();

    String getRenderingSdkVersion();

    String getNetworkInstanceId();

    PlacementType getPlacementType();

    PriceAccuracy getPriceAccuracy();

    String getCountryCode();

    String getImpressionId();

    String getAdvertiserDomain();

    String getCreativeId();

    String getCampaignId();

    /**
     * How the net payout was obtained.
     */
    enum PriceAccuracy {
        UNDISCLOSED,
        PREDICTED,
        PROGRAMMATIC
    }
}
