package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchResult;

/**
 * An adapter's fetch result: on success it carries the ad to show.
 */
public final class DisplayableFetchResult extends FetchResult {
    public final CachedAd cachedAd;

    /**
     * A fill, which carries the ad to show.
     */
    public DisplayableFetchResult(CachedAd cachedAd) {
        super();
        this.cachedAd = cachedAd;
    }

    public DisplayableFetchResult(FetchFailure fetchFailure) {
        super(fetchFailure);
        // A failure carries no ad.
        this.cachedAd = null;
    }
}
