package com.fyber.fairbid;

import android.app.Activity;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.MediationManager;

/**
 * Starts the mediation library for the app.
 */
public final class FairBid {

    private FairBid() {
    }

    /**
     * Builds the library around the app's context and starts it; later calls do nothing.
     */
    public static synchronized void start(String appId, Activity activity) {
        // Synchronized, so two first calls at once still build only one manager.
        if (MediationManager.getInstance() == null) {
            MediationManager manager = new MediationManager(appId, new ContextReference(activity));
            MediationManager.instance = manager;
            manager.start();
        }
    }
}
