// Stand-in for the marketplace ad SDK's global configuration provider (the SDK is not
// available): keeps the last configuration and tells its listeners of each new one.
package com.fyber.inneractive.sdk.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GlobalConfigProvider {
    private static final List<GlobalConfigListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile GlobalConfig current;

    private GlobalConfigProvider() {
    }

    public interface GlobalConfigListener {
        void onGlobalConfigChanged(GlobalConfig config);
    }

    /** Adds a listener; it hears the current configuration at once when there is one. */
    public static void addListener(GlobalConfigListener listener) {
        listeners.add(listener);
        GlobalConfig config = current;
        if (config != null) {
            listener.onGlobalConfigChanged(config);
        }
    }

    public static void update(GlobalConfig config) {
        current = config;
        for (GlobalConfigListener listener : listeners) {
            listener.onGlobalConfigChanged(config);
        }
    }
}
