package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.net.APIClient;
import com.fyber.fairbid.http.JsonHttpResponseHandler;
import com.fyber.fairbid.http.RequestParams;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterScanner;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Asks the config server (its URL is the setting fairbid.config.endpoint) for the app's mediation
 * config, telling it which networks are on board. Listeners given to get hear of the config once
 * it exists (at once when it does already); change listeners run when a new config replaces one.
 */
public final class MediateEndpointRequester {
    private static final String ENDPOINT_PROPERTY = "fairbid.config.endpoint";

    public final CopyOnWriteArrayList<Runnable> configChangedListeners = new CopyOnWriteArrayList<>();
    private final String appId;
    private final ContextReference contextReference;
    private final Executor executor;
    private volatile SettableFuture<MediationConfig> configFuture = SettableFuture.create();
    /**
     * Whether configFuture failed; the next getConfigFuture asks again.
     */
    private volatile boolean failed;

    public MediateEndpointRequester(String appId, ContextReference contextReference, Executor executor) {
        this.appId = appId;
        this.contextReference = contextReference;
        this.executor = executor;
    }

    public void get(final ConfigLoader.MediationConfigListener listener) {
        getConfigFuture().addListener(new SettableFuture.Listener<MediationConfig>() {
            @Override
            public void onComplete(MediationConfig config, Throwable error) {
                // On failure this listener is never called and is not carried over; only a later
                // get hears of a retried config.
                if (config != null) {
                    listener.onConfigLoaded(config);
                }
            }
        }, executor);
    }

    public void addConfigChangeListener(Runnable listener) {
        configChangedListeners.add(listener);
    }

    /**
     * The config, or its request in flight; after a failed request it asks again.
     */
    public synchronized SettableFuture<MediationConfig> getConfigFuture() {
        // A failed config is requested again lazily, on the next read.
        if (failed) {
            request();
        }
        return configFuture;
    }

    /**
     * Asks the server for the config. A config that arrives while one is already loaded replaces
     * it, and the change listeners run.
     */
    public synchronized void request() {
        // A pending future is reused so callers already waiting get this request's result; a
        // completed one is swapped out, so holders of the old future keep the old config.
        final SettableFuture<MediationConfig> future = configFuture.isDone() ? SettableFuture.<MediationConfig>create() : configFuture;
        // Only a successful config being replaced counts as a change. The first load and a retry
        // after failure run no change listeners.
        final boolean replacing = configFuture.isDone() && !failed;
        configFuture = future;
        // Cleared before sending, so getConfigFuture does not start a second request while this
        // one is in flight.
        failed = false;

        RequestParams params = new RequestParams();
        params.contentType = RequestParams.JSON_CONTENT_TYPE;
        params.addDefaultParams();
        params.addParam("app_id", appId);
        JSONArray networks = new JSONArray();
        // Only networks whose adapter class loads and that report isOnBoard are listed.
        for (Class<? extends NetworkAdapter> klass : AdapterScanner.getAdapterClasses()) {
            NetworkAdapter adapter = NetworkAdapter.createAdapterFromKlass(klass);
            if (adapter != null && adapter.isOnBoard()) {
                networks.put(adapter.getCanonicalName());
            }
        }
        params.addParam("networks", networks);

        // Read on every request, so a changed property takes effect on the next one.
        String url = System.getProperty(ENDPOINT_PROPERTY);
        Logger.debug("Requesting the mediation config from " + url);
        APIClient.post(contextReference.getApp(), url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MediationConfig config;
                try {
                    config = ConfigLoader.load(response, contextReference);
                } catch (JSONException | RuntimeException e) {
                    // A reply that does not parse is handled like an HTTP failure: it is logged,
                    // marked failed, and the future fails with the parse error.
                    onFailure(statusCode, headers, e, response);
                    return;
                }
                // The future is completed before the change listeners run, so they already find
                // the new config.
                future.set(config);
                if (replacing) {
                    for (Runnable listener : configChangedListeners) {
                        listener.run();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                Logger.error("The mediation config could not be loaded (" + statusCode + ")", error);
                // Set before the future fails, so a listener that calls getConfigFuture triggers a
                // new request.
                failed = true;
                // Without a throwable the error names the status, e.g. "HTTP 503".
                future.setException(error != null ? error : new IOException("HTTP " + statusCode));
            }
        });
    }
}
