// Stand-in for the marketplace ad SDK's event sender (the SDK and its event server are not
// available). Events are posted as JSON to the URL in the system property
// "fairbid.events.endpoint"; without it they are only logged.
package com.fyber.inneractive.sdk.f;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class h {
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private h() {
    }

    /** One event: its type, its data and the dynamic parameters. */
    public static final class a {
        private final g event;
        private final com.fyber.inneractive.sdk.i.h dynamicParams;
        private final Map<String, Object> data = new LinkedHashMap<>();

        public a(g event, Object unused, com.fyber.inneractive.sdk.i.h dynamicParams) {
            this.event = event;
            this.dynamicParams = dynamicParams;
        }

        public a a(b params) {
            if (params != null) {
                data.putAll(params.values);
            }
            return this;
        }

        /** Sends the event in the background. */
        public void a() {
            final String body;
            try {
                JSONObject json = new JSONObject();
                json.put("event", event.name());
                JSONObject values = new JSONObject();
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    values.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
                }
                json.put("data", values);
                if (dynamicParams != null) {
                    JSONObject dynamic = new JSONObject();
                    dynamicParams.a(dynamic);
                    json.put("dynamic", dynamic);
                }
                body = json.toString();
            } catch (Exception e) {
                Log.w("IAEvents", "cannot build event " + event, e);
                return;
            }
            final String endpoint = System.getProperty("fairbid.events.endpoint");
            if (endpoint == null || endpoint.isEmpty()) {
                Log.d("IAEvents", "no events endpoint, event " + body);
                return;
            }
            SENDER.execute(() -> post(endpoint, body));
        }

        private static void post(String endpoint, String body) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(endpoint).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                connection.getResponseCode();
            } catch (Exception e) {
                Log.w("IAEvents", "event not sent: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /** The data of an event. */
    public static final class b {
        final Map<String, Object> values = new LinkedHashMap<>();

        public b a(String key, Object value) {
            values.put(key, value);
            return this;
        }
    }
}
