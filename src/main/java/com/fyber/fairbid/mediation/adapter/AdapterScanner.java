/*
 * Resolves a fixed list of adapter class names into NetworkAdapter subclasses at run time. Names
 * whose class is not in the app, fails to link or is not a NetworkAdapter are logged and skipped,
 * so the result can be any subset of the list. A new list is built on every call.
 */
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter classes the app carries.
 */
public final class AdapterScanner {
    /**
     * The returned list keeps this order, so adapters are created in this order.
     */
    private static final String[] ADAPTER_CLASSES = {
            "com.fyber.fairbid.sdk.adcolony.AdColonyAdapter",
            "com.fyber.fairbid.sdk.adcolony.AdMobNetworkAdapter",
            "com.fyber.fairbid.sdk.adcolony.AppLovinAdapter",
            "com.fyber.fairbid.sdk.adcolony.ChartboostAdapter",
            "com.fyber.fairbid.sdk.adcolony.IronSourceAdapter",
            "com.fyber.fairbid.sdk.adcolony.TapjoyAdapter",
            "com.fyber.fairbid.sdk.adcolony.UnityAdsAdapter",
            "com.fyber.fairbid.sdk.adcolony.VungleAdapter",
            "com.fyber.fairbid.sdk.adcolony.InternalAdapter",
    };

    private AdapterScanner() {
    }

    /**
     * Classes that cannot be loaded are left out.
     */
    public static List<Class<? extends NetworkAdapter>> getAdapterClasses() {
        List<Class<? extends NetworkAdapter>> classes = new ArrayList<>();
        for (String className : ADAPTER_CLASSES) {
            try {
                // asSubclass throws ClassCastException for a listed class that is not a
                // NetworkAdapter; it is caught below along with load failures.
                classes.add(Class.forName(className).asSubclass(NetworkAdapter.class));
            } catch (ClassNotFoundException | LinkageError | ClassCastException e) {
                // One unavailable adapter only costs its own entry; the loop goes on with the
                // rest.
                Logger.debug("Adapter not available: " + className);
            }
        }
        // Empty, never null, when no class loads.
        return classes;
    }
}
