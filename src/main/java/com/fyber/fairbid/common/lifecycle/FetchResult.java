/*
 * Carries a fetch outcome as a success flag plus, on failure, the FetchFailure behind it;
 * successes can only be made by subclasses through the protected constructor.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;

/**
 * The outcome of a network fetch: success, or the failure that stopped it.
 */
public class FetchResult {
    public final boolean success;
    private final FetchFailure fetchFailure;

    /**
     * A successful fetch.
     */
    protected FetchResult() {
        this.success = true;
        this.fetchFailure = null;
    }

    /**
     * Marks a failure; getFetchFailure then returns the given failure, whereas on success it
     * returns null.
     */
    public FetchResult(FetchFailure fetchFailure) {
        this.success = false;
        this.fetchFailure = fetchFailure;
    }

    public FetchResult(RequestFailure errorType, String message) {
        this(new FetchFailure(errorType, message));
    }

    public FetchFailure getFetchFailure() {
        return fetchFailure;
    }

    @Override
    public String toString() {
        return success ? "FetchResult{success}" : "FetchResult{" + fetchFailure + "}";
    }
}
