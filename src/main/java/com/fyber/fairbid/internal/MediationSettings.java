package com.fyber.fairbid.internal;

/**
 * The plugin framework the app is built with ("unity3d", "air", "cordova"), when a plugin layer
 * sets it; null for a plain Android app.
 */
public final class MediationSettings {
    /**
     * Volatile so a value set by the plugin layer is seen on every thread without locking.
     */
    public static volatile String framework;
    public static volatile String frameworkVersion;

    private MediationSettings() {
    }
}
