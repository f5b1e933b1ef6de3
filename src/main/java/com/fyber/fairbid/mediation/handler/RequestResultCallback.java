/*
 * Handles the outcome of a placement request on the owner's scheduler. A failed or missing result
 * posts unavailability and, if auto requests are enabled for the ad type, schedules a retry. A
 * success clears any retry state and posts availability.
 */
package com.fyber.fairbid.mediation.handler;

import com.fyber.fairbid.common.concurrency.FutureUtils;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.AppInfo;
import com.fyber.fairbid.sdk.placements.PlacementRequestResult;

public final class RequestResultCallback extends FutureUtils.FutureListener {
    public final BaseAdHandler<?> owner;
    public final int placementId;

    public RequestResultCallback(BaseAdHandler<?> owner, SettableFuture<PlacementRequestResult> future, int placementId) {
        super(future);

        this.owner = owner;
        this.placementId = placementId;
    }

    @Override
    public final void onResult(Object value, Exception error) {
        PlacementRequestResult result = (PlacementRequestResult) value;
        if (result == null || !result.isSuccess()) {
            BaseAdHandler.postUnavailable(owner, placementId);

            if (AppInfo.isAutoRequestEnabled(owner.contextReference, owner.adType)) {
                BaseAdHandler.scheduleRetry(owner, placementId);
            }
        } else {
            // The cancel comes first, so the placement is no longer pending and its timer is reset
            // before listeners hear that it is available.
            owner.cancelRequest(placementId);

            BaseAdHandler.postAvailable(owner, placementId);
        }
    }
}
