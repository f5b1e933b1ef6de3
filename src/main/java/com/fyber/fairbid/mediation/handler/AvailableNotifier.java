/*
 * Runnable that tells its owner a placement became available; postAvailable queues it on the
 * owner's executor, so the listener callback runs there.
 */
package com.fyber.fairbid.mediation.handler;

public final class AvailableNotifier implements Runnable {
    public final BaseAdHandler<?> owner;
    public final int placementId;

    public AvailableNotifier(BaseAdHandler<?> owner, int placementId) {
        this.owner = owner;
        this.placementId = placementId;
    }

    @Override
    public final void run() {
        owner.onAvailabilityChanged(placementId, true);
    }
}
