package com.fyber.fairbid.fullscreen;

import com.fyber.fairbid.http.RequestParams;
import com.fyber.fairbid.mediation.Network;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

import java.util.Map;

import org.json.JSONObject;

/**
 * An exchange fill as the marketplace adapter needs it: the markup of the reply.
 */
public final class SessionConfig {
    /**
     * Exchange fills are rendered by the marketplace adapter.
     */
    public final String networkName = Network.FYBERMARKETPLACE.getCanonicalName();

    /**
     * Kept exactly as given, null included. Of the constructor's arguments, only this one is
     * stored.
     */
    public final String markup;

    public SessionConfig(JSONObject auction, double pricingValue, String markup,
                         ReturnedAdType returnedAdType, Map<String, String> headers,
                         RequestParams requestParams, String url) {
        this.markup = markup;
    }
}
