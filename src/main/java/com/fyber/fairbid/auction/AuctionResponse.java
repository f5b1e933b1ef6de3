package com.fyber.fairbid.auction;

import android.text.TextUtils;

import com.fyber.fairbid.mediation.NetworkModel;
import com.fyber.inneractive.sdk.headers.ResponseHeader;
import com.fyber.inneractive.sdk.response.AdResponseData;

import java.util.Map;

import org.json.JSONObject;

/**
 * Immutable result of one auction; each constructor fills a different subset of fields and leaves
 * the rest null, 0 or false.
 */
public final class AuctionResponse {
    public final String auctionId;

    public final int adType;

    public final NetworkModel network;

    public final JSONObject rawResponse;

    public final double price;

    public final boolean isBidding;

    public final JSONObject extras;

    public final String currency;

    public final String adUnitId;

    public final NetworkModel fallbackNetwork;

    public final String bidId;

    public final String sessionId;

    public final String creativeId;

    public final AdResponseData inneractiveAd;

    /**
     * Empty response with every field unset; price 0 and adType 0.
     */
    public AuctionResponse() {
        this.auctionId = null;
        this.adType = 0;
        this.network = null;
        this.price = 0;
        this.inneractiveAd = null;
        this.fallbackNetwork = null;
        this.creativeId = null;
        this.adUnitId = null;
        this.bidId = null;
        this.sessionId = null;
        this.isBidding = false;
        this.extras = null;
        this.currency = null;
        this.rawResponse = null;
    }

    /**
     * Keeps the raw JSON response but leaves the ad unit, bid, session and creative ids null.
     */
    public AuctionResponse(String auctionId, int adType, NetworkModel network,
                    JSONObject rawResponse, double price, boolean isBidding,
                    JSONObject extras, AdResponseData inneractiveAd,
                    NetworkModel fallbackNetwork, String currency) {
        this.auctionId = auctionId;
        this.adType = adType;
        this.network = network;
        this.rawResponse = rawResponse;
        this.price = price;
        this.isBidding = isBidding;
        this.extras = extras;
        this.inneractiveAd = inneractiveAd;
        this.fallbackNetwork = fallbackNetwork;
        this.currency = currency;
        this.creativeId = null;
        this.adUnitId = null;
        this.bidId = null;
        this.sessionId = null;
    }

    /**
     * Carries the parsed ids instead of a raw response, so rawResponse is always null here.
     */
    public AuctionResponse(String auctionId, int adType, NetworkModel network,
                    String adUnitId, String bidId,
                    String sessionId, String creativeId,
                    double price, boolean isBidding,
                    JSONObject extras, AdResponseData inneractiveAd,
                    NetworkModel fallbackNetwork, String currency) {
        this.auctionId = auctionId;
        this.adType = adType;
        this.network = network;
        this.adUnitId = adUnitId;
        this.bidId = bidId;
        this.sessionId = sessionId;
        this.creativeId = creativeId;
        this.price = price;
        this.isBidding = isBidding;
        this.extras = extras;
        this.inneractiveAd = inneractiveAd;
        this.fallbackNetwork = fallbackNetwork;
        this.currency = currency;
        this.rawResponse = null;
    }

    /**
     * Minimal response with no bidding data, extras, currency or fallback network.
     */
    public AuctionResponse(String auctionId, int adType, NetworkModel network, double price) {
        this.auctionId = auctionId;
        this.adType = adType;
        this.network = network;
        this.price = price;
        this.isBidding = false;
        this.extras = null;
        this.currency = null;
        this.adUnitId = null;
        this.fallbackNetwork = null;
        this.bidId = null;
        this.sessionId = null;
        this.creativeId = null;
        this.rawResponse = null;
        this.inneractiveAd = null;
    }

    /**
     * Success flag with an optional error; the no-argument form means success and leaves error
     * null.
     */
    public static final class Outcome {
        public boolean success;

        public String error;

        public Outcome() {
            this.success = true;
        }

        public Outcome(String error) {
            this.error = error;
            this.success = false;
        }
    }

    /**
     * Returns 0 when the header is absent, empty or not an integer.
     */
    public static int parseAdType(Map<String, String> returnedValues) {
        int adType = 0;
        final String adTypeString = returnedValues.get(ResponseHeader.RETURNED_AD_TYPE.key);
        if (!TextUtils.isEmpty(adTypeString)) {
            try {
                adType = Integer.parseInt(adTypeString);
            } catch (NumberFormatException e) {
                // Not a number; the ad type stays 0
            }
        }
        return adType;
    }
}
