/*
 * Runs one automatic ad request for a placement when its retry timer fires. It then clears that
 * placement from the owner's pending set, so a later failed load can schedule another retry.
 */
package com.fyber.fairbid.mediation.handler;

import com.fyber.fairbid.common.concurrency.PausableRunnable;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;

import java.util.concurrent.Executor;

public final class AutomaticRequestTask extends PausableRunnable {
    public final BaseAdHandler<?> owner;
    public final int placementId;

    public AutomaticRequestTask(BaseAdHandler<?> owner, PauseSignal pauseSignal,
                         Executor scheduler, int placementId) {
        super(pauseSignal, scheduler);

        this.owner = owner;
        this.placementId = placementId;
    }

    @Override
    public final void execute() {
        Logger.debug("Running automatic request for " + owner.adType + " - " + placementId);

        MediationManager.getInstance().requestAd(owner.adType, placementId);
        // Removing the id lets scheduleRetry accept this placement again; while the id stays in
        // the set, every further retry request for it is ignored.
        owner.pendingRequests.remove(placementId);
    }
}
