// Stand-in for the marketplace ad SDK's response header names (the SDK is not available); the
// exchange stand-in sends its replies with these names.
package com.fyber.inneractive.sdk.f;

public enum a {
    RETURNED_AD_TYPE("X-ad-type"),
    SESSION_ID("X-session-id"),
    AD_NETWORK("X-ad-network"),
    CONTENT_ID("X-content-id"),
    AD_UNIT_DISPLAY_TYPE("X-unit-display-type"),
    AD_DOMAIN("X-ad-domain"),
    CREATIVE_ID("X-creative-id"),
    CAMPAIGN_ID("X-campaign-id");

    public final String v;

    a(String v) {
        this.v = v;
    }
}
