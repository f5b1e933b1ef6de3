/*
 * Runs the manifest activity check, then the permission check, and only then publishes adapter
 * state, on the manager's executor.
 */
package com.fyber.fairbid.sdk.testsuite.adapters;

final class AdapterLoadTask implements Runnable {
    private final AdapterManager manager;

    AdapterLoadTask(AdapterManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.loadActivities();
        manager.loadPermissions();
        manager.publishState();
    }
}
