package com.fyber.fairbid.http;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Receives the outcome of a request whose reply is JSON. Does nothing unless overridden.
 */
public class JsonHttpResponseHandler {

    /**
     * A 2xx reply whose body is a JSON object.
     */
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    /**
     * Any other outcome: a status outside 2xx, a body that is not a JSON object (null error when
     * the body is empty), or no reply at all (status 0, the I/O error).
     */
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
    }
}
