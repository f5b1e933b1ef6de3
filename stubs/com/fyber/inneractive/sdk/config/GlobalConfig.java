// Stand-in for the marketplace ad SDK's global configuration (the SDK is not available): the
// key/value settings the mediation config hands out.
package com.fyber.inneractive.sdk.config;

import java.util.Map;

public final class GlobalConfig {
    public final Map<String, String> values;

    public GlobalConfig(Map<String, String> values) {
        this.values = values;
    }
}
