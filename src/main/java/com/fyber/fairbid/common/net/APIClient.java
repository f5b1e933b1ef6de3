/*
 * Runs HTTP GET and POST calls off the caller's thread on a shared pool and reports the outcome to
 * a JsonHttpResponseHandler. The public methods only queue a task; execute opens the connection,
 * writes any body, reads status, headers and body text, then parses the text as a JSON object and
 * picks onSuccess or onFailure. The pool is the only state shared between calls.
 */
package com.fyber.fairbid.common.net;

import android.content.Context;

import com.fyber.fairbid.http.JsonHttpResponseHandler;
import com.fyber.fairbid.http.RequestParams;
import com.fyber.fairbid.internal.Logger;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends HTTP requests with HttpURLConnection on a worker pool. The handler is called on the
 * worker thread, not on the main looper.
 */
public final class APIClient {
    /**
     * Applied separately to connecting and to each read, so a slow reply can take longer than 10
     * seconds in total.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Up to four requests run at once and further ones wait in the pool's queue; the threads are
     * daemons, so they do not keep the process alive, and are named fairbid-http-1, -2 and so on.
     */
    private static final ExecutorService workers = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "fairbid-http-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private APIClient() {
    }

    /**
     * POSTs the parameters (a JSON body when their contentType is application/json).
     */
    public static void post(Context context, final String url, final RequestParams params,
                            final JsonHttpResponseHandler handler) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    // The body is built on the worker thread; a JSON error is reported as status 0
                    // with no headers, and the request is never sent.
                    body = params.toBody();
                } catch (JSONException e) {
                    handler.onFailure(0, null, e, null);
                    return;
                }
                execute("POST", url, params.contentType, body, handler);
            }
        });
    }

    /**
     * GETs the url.
     */
    public static void sendRequest(Context context, final String url, final JsonHttpResponseHandler handler) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                execute("GET", url, null, null, handler);
            }
        });
    }

    /**
     * GETs the url with the parameters added to its query.
     */
    public static void sendRequestWithParams(Context context, String url, RequestParams params,
                                             JsonHttpResponseHandler handler) {
        // The query string is built on the caller's thread before the GET is queued.
        sendRequest(context, params.appendTo(url), handler);
    }

    private static void execute(String method, String url, String contentType, String body,
                                JsonHttpResponseHandler handler) {
        HttpURLConnection connection = null;
        int statusCode = 0;
        Header[] headers = null;
        String text;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                connection.setDoOutput(true);
                // Content-Type is set only when a body is sent, so GET requests carry none.
                connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            // Headers are captured before the body is read, so a failure while reading still
            // reports the status and headers.
            statusCode = connection.getResponseCode();
            headers = headersOf(connection);
            // Replies of 400 and above carry their body on the error stream, which can be null and
            // then reads as an empty string.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            text = read(in);
        } catch (IOException e) {
            Logger.debug("APIClient - " + method + " " + url + " failed: " + e);
            // statusCode stays 0 and headers null when the failure happened before a reply
            // arrived.
            handler.onFailure(statusCode, headers, e, null);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        JSONObject json = null;
        JSONException parseError = null;
        // An empty body leaves both json and parseError null, so a 204 reply with no content goes
        // to onFailure with status 204 and a null error.
        if (!text.isEmpty()) {
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                parseError = e;
            }
        }
        if (statusCode >= 200 && statusCode < 300) {
            if (json != null) {
                handler.onSuccess(statusCode, headers, json);
            } else {
                handler.onFailure(statusCode, headers, parseError, null);
            }
        } else {
            // A body that parsed is still passed along, e.g. a 500 reply with an error object
            // arrives as response beside the IOException built here.
            handler.onFailure(statusCode, headers, new IOException("HTTP " + statusCode + " from " + url), json);
        }
    }

    private static Header[] headersOf(HttpURLConnection connection) {
        List<Header> headers = new ArrayList<>();
        // A name with several values becomes one Header entry per value, in the order the list
        // gives them.
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // The status line comes under a null name.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        return headers.toArray(new Header[0]);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoded as UTF-8 whatever charset the reply declares, and trimmed so whitespace-only
            // bodies count as empty.
            return buffer.toString("UTF-8").trim();
        } finally {
            in.close();
        }
    }
}
