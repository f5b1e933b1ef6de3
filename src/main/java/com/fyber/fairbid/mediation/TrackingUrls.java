package com.fyber.fairbid.mediation;

import org.json.JSONObject;

/**
 * Tracking URLs of a fill: requested on impression, on click, and (rewarded) on completion.
 * fromJson reads them from the "tracking" object of an exchange reply part:
 * {"tracking": {"impression": url, "click": url, "completion": url}}.
 */
public final class TrackingUrls {
    /**
     * A shared instance with every URL null, used when there is no tracking.
     */
    public static final TrackingUrls DEFAULT = new TrackingUrls(null, null, null);

    public final String impressionUrl;
    public final String clickUrl;
    public final String completionUrl;

    public TrackingUrls(String impressionUrl, String clickUrl, String completionUrl) {
        this.impressionUrl = impressionUrl;
        this.clickUrl = clickUrl;
        this.completionUrl = completionUrl;
    }

    /**
     * A missing "tracking" object or key gives a null URL.
     */
    public static TrackingUrls fromJson(JSONObject json) {
        JSONObject tracking = json.optJSONObject("tracking");
        if (tracking == null) {
            return DEFAULT;
        }
        // The null fallback makes a missing key null rather than an empty string.
        return new TrackingUrls(tracking.optString("impression", null),
                tracking.optString("click", null),
                tracking.optString("completion", null));
    }
}
