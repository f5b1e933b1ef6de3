/*
 * Holds an exchange response's JSON body together with its HTTP headers, which are converted into
 * a map by HttpUtils.headersToMap at construction.
 */
package com.fyber.fairbid.auction;

import com.fyber.fairbid.http.HttpUtils;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public final class ExchangeResponse {

    /**
     * HTTP response headers.
     */
    public final Map<String, String> headers;

    public final JSONObject body;

    public ExchangeResponse(Header[] headers, JSONObject body) {
        this.headers = HttpUtils.headersToMap(headers);
        this.body = body;
    }
}
