package com.fyber.fairbid.http;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for HTTP replies.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * The headers by name; for a repeated name the last value wins. Null headers give an empty map.
     */
    public static Map<String, String> headersToMap(Header[] headers) {
        Map<String, String> map = new HashMap<>();
        if (headers != null) {
            for (Header header : headers) {
                // Names keep their case, so "Content-Type" and "content-type" become separate
                // keys.
                map.put(header.getName(), header.getValue());
            }
        }
        return map;
    }
}
