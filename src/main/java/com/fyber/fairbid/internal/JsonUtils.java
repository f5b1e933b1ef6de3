package com.fyber.fairbid.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON helpers.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The object under the key, or an empty object when there is none.
     */
    public static JSONObject optJsonObject(JSONObject json, String key) {
        JSONObject value = json != null ? json.optJSONObject(key) : null;
        // A new empty object on each call, also when the value is not an object. Writing to it
        // leaves json unchanged.
        return value != null ? value : new JSONObject();
    }

    /**
     * The text as a JSON object or array when it is one, else the text itself.
     */
    public static Object toJsonValue(String text) {
        try {
            // Only the first value is read. Numbers, booleans and null come back as the original
            // text, e.g. "42" stays the string "42".
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value;
            }
        } catch (JSONException e) {
            // not JSON: sent as the plain string
        }
        return text;
    }
}
