package com.fyber.fairbid.ads;

/**
 * Why a request for an ad did not give a fill.
 */
public enum RequestFailure {
    TIMEOUT,
    CAPPED,
    /**
     * BannerAdView reports NO_FILL when no network's failure is known.
     */
    NO_FILL,
    UNKNOWN,
    SKIPPED,
    INTERNAL,
    BAD_CREDENTIALS,
    CONFIGURATION_ERROR,
    NETWORK_ERROR,
    REMOTE_ERROR
}
