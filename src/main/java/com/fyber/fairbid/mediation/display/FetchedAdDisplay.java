package com.fyber.fairbid.mediation.display;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

/**
 * A fetch of one network instance: the adapter, the display options it was fetched for, and its
 * result future. It can be marked failed before the fetch finishes.
 */
public final class FetchedAdDisplay {
    public final SettableFuture<FetchResult> fetchResultFuture;
    public final NetworkAdapter adapter;
    public final DisplayOptions displayOptions;
    /**
     * Set only by fail and independent of the state of fetchResultFuture.
     */
    public boolean failed;
    public String failureMessage;

    public FetchedAdDisplay(SettableFuture<FetchResult> fetchResultFuture, NetworkAdapter adapter,
                            DisplayOptions displayOptions) {
        this.fetchResultFuture = fetchResultFuture;
        this.adapter = adapter;
        this.displayOptions = displayOptions;
    }

    /**
     * This does not complete or cancel fetchResultFuture, so a result can still arrive afterwards.
     */
    public final void fail(String message) {
        failed = true;
        failureMessage = message;
    }
}
