/*
 * Pairs a request failure type with a free-text message; FetchResult holds one for each failed
 * fetch, and toString prints both inside braces.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;

/**
 * Why a network fetch gave no ad.
 */
public final class FetchFailure {
    public final RequestFailure errorType;
    public final String message;

    public FetchFailure(RequestFailure errorType, String message) {
        this.errorType = errorType;
        this.message = message;
    }

    @Override
    public String toString() {
        return "FetchFailure{" + errorType + ", " + message + "}";
    }
}
