package com.fyber.fairbid.fullscreen;

import com.fyber.fairbid.http.RequestParams;
import com.fyber.fairbid.mediation.Network;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

import java.util.Map;

import org.json.JSONObject;

/**
 * An exchange fill as the marketplace adapter needs it: the markup and its type, the auction
 * part and headers of the reply, and the request that got it.
 */
public final class SessionConfig {
    /**
     * Exchange fills are rendered by the marketplace adapter.
     */
    public final String networkName = Network.FYBERMARKETPLACE.getCanonicalName();

    public final JSONObject auction;
    public final double pricingValue;
    public final String markup;
    public final ReturnedAdType returnedAdType;
    public final Map<String, String> headers;
    public final RequestParams requestParams;
    public final String url;

    public SessionConfig(JSONObject auction, double pricingValue, String markup,
                         ReturnedAdType returnedAdType, Map<String, String> headers,
                         RequestParams requestParams, String url) {
        this.auction = auction;
        this.pricingValue = pricingValue;
        this.markup = markup;
        this.returnedAdType = returnedAdType;
        this.headers = headers;
        this.requestParams = requestParams;
        this.url = url;
    }
}
