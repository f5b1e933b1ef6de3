package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.request.MediationRequest;

/**
 * A fetched ad, kept by its adapter until it is shown or expires.
 */
public interface CachedAd {

    AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult,
                   DisplayOptions displayOptions);

    /**
     * The adapter sets this on a fill, and drops the ad from its cache when it fires.
     */
    void setExpiryListener(ExpiryListener expiryListener);

    interface ExpiryListener {
        void onExpired(boolean expired);
    }
}
