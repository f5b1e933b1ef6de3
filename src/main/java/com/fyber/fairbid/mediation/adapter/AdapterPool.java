package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The configured adapters by canonical name. A network adapter is in the pool when the config has
 * a configuration for it; the marketplace adapter (additionalAdapters) always is.
 */
public final class AdapterPool {
    public final Map<String, NetworkAdapter> adapters = new HashMap<>();
    public final Map<String, NetworkAdapter> additionalAdapters = new HashMap<>();

    public AdapterPool(ContextReference contextReference, Map<String, AdapterConfiguration> configurations) {
        // Each pool creates fresh adapter instances, so every loaded config initialises its own
        // adapters.
        for (Class<? extends NetworkAdapter> klass : AdapterScanner.getAdapterClasses()) {
            NetworkAdapter adapter = NetworkAdapter.createAdapterFromKlass(klass);
            // An adapter that cannot be created is in neither map, marketplace included.
            if (adapter == null) {
                continue;
            }
            String name = adapter.getCanonicalName();
            AdapterConfiguration configuration = configurations.get(name);
            // The marketplace adapter is initialised even when the config has no entry for it,
            // with an empty configuration, so getAdapter finds it whenever its class loads.
            if (adapter.getNetwork() == Network.FYBERMARKETPLACE) {
                adapter.init(configuration != null ? configuration
                        : new AdapterConfiguration(Collections.<String, String>emptyMap()), contextReference);
                additionalAdapters.put(name, adapter);
            } else if (configuration != null) {
                adapter.init(configuration, contextReference);
                adapters.put(name, adapter);
            }
        }
    }

    /**
     * Null when the network has no adapter in the pool.
     */
    public final NetworkAdapter getAdapter(String canonicalName) {
        // adapters is searched first, so for the same name it wins over additionalAdapters.
        NetworkAdapter adapter = adapters.get(canonicalName);
        return adapter != null ? adapter : additionalAdapters.get(canonicalName);
    }
}
