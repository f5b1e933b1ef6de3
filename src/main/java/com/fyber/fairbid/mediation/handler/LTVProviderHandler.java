/*
 * Decides whether an external provider integration is active and sends broadcasts to it. At
 * construction it checks by reflection whether the provider's SDK class can be loaded. Each global
 * config then marks the handler initialized and, when that SDK is present, reads the enable flag,
 * sending a user-status request when the flag turns on. ImpressionDataCallback reuses
 * broadcastIntent for impression messages.
 */
package com.fyber.fairbid.mediation.handler;

import android.content.Intent;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.inneractive.sdk.config.GlobalConfig;
import com.fyber.inneractive.sdk.config.GlobalConfigProvider;

import java.util.concurrent.ExecutorService;

public final class LTVProviderHandler implements GlobalConfigProvider.GlobalConfigListener {

    public final ContextReference contextReference;
    public final ExecutorService executor;

    /**
     * True when the provider's SDK class could be loaded; set in the constructor.
     */
    public boolean hasGowSdk;
    public boolean gowEnabled = false; // from global settings
    /**
     * While this is true, isAllowed returns true whatever gowEnabled says.
     */
    public boolean defaultEnabled = true;
    /**
     * Set by the first global config, which the manager delivers once it has read its config.
     */
    private volatile boolean initialized = false;

    public LTVProviderHandler(ContextReference contextReference, ExecutorService executor) {

        this.contextReference = contextReference;
        this.executor = executor;

        this.hasGowSdk = detectGowSdk();
    }

    /**
     * Returns true only if Class.forName finds the class; a missing class is swallowed and gives
     * false. The result is also stored in hasGowSdk.
     */
    private boolean detectGowSdk() {
        Class gameOfWhalesClass = null;
        try {
            gameOfWhalesClass = Class.forName("com.gameofwhales.sdk.GameOfWhales");
        } catch (ClassNotFoundException ignore) {}

        hasGowSdk = gameOfWhalesClass != null;

        Logger.debug(String.format("hasGowSdk -  %s", hasGowSdk));
        return hasGowSdk;
    }

    public final void sendUserStatusRequest() {
        Intent intent = new Intent("com.gameofwhales.action.Message");
        intent.putExtra("gow_type", "com.gameofwhales.userstatus.request");
        broadcastIntent(intent);
    }

    /**
     * Limits delivery to receivers in the app's own package and swallows any failure from
     * sendBroadcast; a null app throws before the try block.
     */
    public final void broadcastIntent(Intent intent) {
        Logger.debug(String.format("%s -  broadcast userstatus.request",
                "LTVProviderHandler"));
        intent.setPackage(contextReference.getApp().getPackageName());
        try {
            contextReference.getApp().sendBroadcast(intent);
        } catch (Throwable ignore) {}
    }

    public final void updateFromConfig(GlobalConfig configuration) {
        // A missing key yields null, which the equals check turns into false, so only the exact
        // string 1 enables the integration.
        gowEnabled = "1".equals(configuration.values.get("gow_enabled_fb2"));
    }

    @Override
    public final void onGlobalConfigChanged(GlobalConfig configuration) {
        // Keeping the old value means the user-status request goes out only on an off-to-on
        // change, not on every config.
        boolean enabledBefore = gowEnabled;
        initialized = true;

        if(hasGowSdk) {
            updateFromConfig(configuration);

            if (enabledBefore != gowEnabled) {
                if (gowEnabled) {
                    sendUserStatusRequest();
                }
            }
        }
        Logger.debug(String.format("%s - onGlobalConfigChanged: GOW isEnabled = %s", "LTVProviderHandler", gowEnabled));
    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Example: gowEnabled true with defaultEnabled false gives false; every other combination
     * gives true.
     */
    public final boolean isAllowed() {
        return (!gowEnabled) || defaultEnabled;
    }
}
