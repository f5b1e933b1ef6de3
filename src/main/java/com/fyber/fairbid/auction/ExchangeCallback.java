package com.fyber.fairbid.auction;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Receives the exchange's reply. A 200 with a JSON body completes the future with it; any other
 * outcome (204 no fill, an error status, no reply) fails the future with an exception whose cause
 * is the request's error. The status, error and headers stay readable for the auction's events.
 */
public final class ExchangeCallback extends JsonHttpResponseHandler {
    private final SettableFuture<ExchangeResponse> future;
    public volatile int statusCode;
    public volatile Throwable error;
    public volatile Header[] headers;

    public ExchangeCallback(SettableFuture<ExchangeResponse> future) {
        this.future = future;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Fields are written before the future completes, so listeners reading them after
        // completion see this reply.
        this.statusCode = statusCode;
        this.headers = headers;
        // Any other success status, such as 204, fails the future. Its exception has no cause, and
        // error stays null.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            future.set(new ExchangeResponse(headers, response));
        } else {
            future.setException(new IOException("Exchange replied with status " + statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
        // If both callbacks run, the fields keep the last reply while the future keeps the first
        // outcome.
        this.statusCode = statusCode;
        this.headers = headers;
        this.error = error;
        future.setException(new IOException("Exchange request failed with status " + statusCode, error));
    }
}
