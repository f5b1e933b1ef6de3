package com.fyber.fairbid.http;

import android.net.Uri;
import android.os.Build;

import com.fyber.fairbid.internal.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a request, in the order added. They go out as a query string, or as a JSON body
 * when contentType is application/json.
 */
public class RequestParams {
    public static final String JSON_CONTENT_TYPE = "application/json";
    private static final String SDK_VERSION = "2.3.0";

    /**
     * Keeps insertion order. Adding an existing key replaces its value but keeps its first
     * position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Anything other than exactly "application/json" (case sensitive) is sent form-encoded.
     */
    public String contentType = "application/x-www-form-urlencoded";

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Platform, SDK version and OS version.
     */
    public void addDefaultParams() {
        addParam("platform", Analytics.FAIRBID_SDK_PLATFORM);
        addParam("sdk_version", SDK_VERSION);
        addParam("os_version", Build.VERSION.RELEASE);
    }

    private boolean isJson() {
        return JSON_CONTENT_TYPE.equals(contentType);
    }

    /**
     * The url with the parameters appended to its query.
     */
    public String appendTo(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Uri.Builder encodes keys and values. A null value goes out as the text "null".
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().toString();
    }

    /**
     * The parameters as a JSON object; JSON values (objects, arrays) stay JSON.
     */
    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // JSONObject.put with a null value removes the key, so JSONObject.NULL keeps it as an
            // explicit null.
            json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
        }
        return json;
    }

    /**
     * The body to send: JSON, or the form-encoded parameters.
     */
    public String toBody() throws JSONException {
        if (isJson()) {
            return toJson().toString();
        }
        // Building on an empty url gives "?a=1&b=2". Dropping the leading "?" leaves the form body
        // "a=1&b=2".
        return appendTo("").replaceFirst("^\\?", "");
    }
}
