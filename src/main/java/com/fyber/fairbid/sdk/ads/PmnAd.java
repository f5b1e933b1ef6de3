package com.fyber.fairbid.sdk.ads;

/**
 * A programmatic fill won on the exchange: the winning network's id and bid response, and the
 * auction's tracking ids.
 */
public final class PmnAd {
    public String pmnId;
    public String placementId;
    public String bidResponse;
    public double pricingValue;
    public String sessionId;
    public String auctionId;
    public String requestId;
    public String biddingData;

    @Override
    public String toString() {
        // bidResponse, requestId and biddingData are left out of the string.
        return "PmnAd{pmnId=" + pmnId + ", placementId=" + placementId + ", pricingValue="
                + pricingValue + ", sessionId=" + sessionId + ", auctionId=" + auctionId + "}";
    }
}
