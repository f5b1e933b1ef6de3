/*
 * Models a display outcome as a success flag plus either an optional banner or an Error of type,
 * message and request failure; shared constants cover the common fixed cases, and the getters read
 * through a null Error.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;

/**
 * The outcome of showing an ad: success (with the banner for banner ads) or an error.
 */
public final class DisplayResult {
    public static final DisplayResult SUCCESS = new DisplayResult(true, null, null);
    /**
     * The three fixed errors carry no request failure, so getFailure returns null for them.
     */
    public static final DisplayResult NOT_READY =
            new DisplayResult(new Error(ErrorType.INTERNAL_ERROR, "Ad not ready", null));
    public static final DisplayResult ERROR =
            new DisplayResult(new Error(ErrorType.INTERNAL_ERROR, "Ad display failed", null));
    public static final DisplayResult NOT_SUPPORTED =
            new DisplayResult(new Error(ErrorType.REQUEST_ERROR, "Ad type not supported", null));

    /**
     * A failure built with a null Error has success false and gives no message and no failure.
     */
    public final boolean success;
    public final Error error;
    public final BannerWrapper bannerWrapper;

    /**
     * Success with the network's banner; SUCCESS is the same but with no banner.
     */
    public DisplayResult(BannerWrapper bannerWrapper) {
        this(true, null, bannerWrapper);
    }

    public DisplayResult(Error error) {
        this(false, error, null);
    }

    private DisplayResult(boolean success, Error error, BannerWrapper bannerWrapper) {
        this.success = success;
        this.error = error;
        this.bannerWrapper = bannerWrapper;
    }

    /**
     * Null for any success, since successes carry no Error.
     */
    public String getErrorMessage() {
        return error != null ? error.message : null;
    }

    public RequestFailure getFailure() {
        return error != null ? error.requestFailure : null;
    }

    @Override
    public String toString() {
        return success ? "DisplayResult{success}" : "DisplayResult{error=" + error + "}";
    }

    public enum ErrorType {
        TIMEOUT,
        INTERNAL_ERROR,
        REQUEST_ERROR
    }

    public static final class Error {
        public final ErrorType type;
        public final String message;
        public final RequestFailure requestFailure;

        public Error(ErrorType type, String message, RequestFailure requestFailure) {
            this.type = type;
            this.message = message;
            this.requestFailure = requestFailure;
        }

        @Override
        public String toString() {
            // For example REQUEST_ERROR, "No fill" and NO_FILL print as REQUEST_ERROR: No fill
            // (NO_FILL), while the NOT_READY error prints as INTERNAL_ERROR: Ad not ready.
            return type + ": " + message + (requestFailure != null ? " (" + requestFailure + ")" : "");
        }
    }
}
