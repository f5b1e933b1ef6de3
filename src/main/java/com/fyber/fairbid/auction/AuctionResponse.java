/*
 * Holds one auction result: impression id, demand type, price, tracking URLs, whether an ad was
 * returned, the auction JSON, markup and the returned ad type. The four constructors fill
 * different subsets and leave the rest null, false or 0, and every field is final once set. Of the
 * two full constructors, one keeps the pmn JSON while the other keeps advertiser domain, creative
 * id, campaign id and demand source strings instead, so no instance has both. Outcome is a
 * separate success-or-error pair, and parseAdType reads an integer ad type from a string map.
 */
package com.fyber.fairbid.auction;

import android.text.TextUtils;

import com.fyber.fairbid.mediation.TrackingUrls;
import com.fyber.inneractive.sdk.f.a;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

import java.util.Map;

import org.json.JSONObject;

public final class AuctionResponse {
    public final String impressionId;

    public final int demandType;

    public final TrackingUrls trackingUrls;

    public final JSONObject pmn;

    public final double pricingValue;

    /**
     * False for the empty and minimal constructors; only the two full constructors can mark an ad
     * as present.
     */
    public final boolean hasAd;

    public final JSONObject auction;

    public final String markup;

    public final String advertiserDomain;

    /**
     * Set only by the two full constructors; the others leave it null.
     */
    public final TrackingUrls fallbackTrackingUrls;

    public final String creativeId;

    public final String campaignId;

    public final String demandSource;

    public final ReturnedAdType returnedAdType;

    /**
     * Empty response with every field unset; pricingValue 0 and demandType 0.
     */
    public AuctionResponse() {
        this.impressionId = null;
        this.demandType = 0;
        this.trackingUrls = null;
        this.pricingValue = 0;
        this.returnedAdType = null;
        this.fallbackTrackingUrls = null;
        this.demandSource = null;
        this.advertiserDomain = null;
        this.creativeId = null;
        this.campaignId = null;
        this.hasAd = false;
        this.auction = null;
        this.markup = null;
        this.pmn = null;
    }

    /**
     * Keeps the pmn object but leaves the advertiser domain, creative and campaign ids and the demand
     * source null.
     */
    public AuctionResponse(String impressionId, int demandType, TrackingUrls trackingUrls,
                    JSONObject pmn, double pricingValue, boolean hasAd,
                    JSONObject auction, ReturnedAdType returnedAdType,
                    TrackingUrls fallbackTrackingUrls, String markup) {
        this.impressionId = impressionId;
        this.demandType = demandType;
        this.trackingUrls = trackingUrls;
        this.pmn = pmn;
        this.pricingValue = pricingValue;
        this.hasAd = hasAd;
        this.auction = auction;
        this.returnedAdType = returnedAdType;
        this.fallbackTrackingUrls = fallbackTrackingUrls;
        this.markup = markup;
        this.demandSource = null;
        this.advertiserDomain = null;
        this.creativeId = null;
        this.campaignId = null;
    }

    /**
     * Carries the parsed ids instead of a pmn object, so pmn is always null here.
     */
    public AuctionResponse(String impressionId, int demandType, TrackingUrls trackingUrls,
                    String advertiserDomain, String creativeId,
                    String campaignId, String demandSource,
                    double pricingValue, boolean hasAd,
                    JSONObject auction, ReturnedAdType returnedAdType,
                    TrackingUrls fallbackTrackingUrls, String markup) {
        this.impressionId = impressionId;
        this.demandType = demandType;
        this.trackingUrls = trackingUrls;
        this.advertiserDomain = advertiserDomain;
        this.creativeId = creativeId;
        this.campaignId = campaignId;
        this.demandSource = demandSource;
        this.pricingValue = pricingValue;
        this.hasAd = hasAd;
        this.auction = auction;
        this.returnedAdType = returnedAdType;
        this.fallbackTrackingUrls = fallbackTrackingUrls;
        this.markup = markup;
        this.pmn = null;
    }

    /**
     * Minimal response with no ad, auction, markup or fallback tracking URLs.
     */
    public AuctionResponse(String impressionId, int demandType, TrackingUrls trackingUrls, double pricingValue) {
        this.impressionId = impressionId;
        this.demandType = demandType;
        this.trackingUrls = trackingUrls;
        this.pricingValue = pricingValue;
        this.hasAd = false;
        this.auction = null;
        this.markup = null;
        this.advertiserDomain = null;
        this.fallbackTrackingUrls = null;
        this.creativeId = null;
        this.campaignId = null;
        this.demandSource = null;
        this.pmn = null;
        this.returnedAdType = null;
    }

    /**
     * The no-argument constructor means success with a null error, and the String constructor
     * means failure carrying that message; both fields stay mutable after construction.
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
     * Returns 0 when the value is missing, empty or not an integer: "3" gives 3, "abc" gives 0. A
     * null map throws on the get call.
     */
    public static int parseAdType(Map<String, String> returnedValues) {
        int adType = 0;
        final String adTypeString = returnedValues.get(a.RETURNED_AD_TYPE.v);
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
