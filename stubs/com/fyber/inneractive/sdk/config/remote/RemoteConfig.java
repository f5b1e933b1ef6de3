// Stand-in for the marketplace ad SDK's remote configuration (the SDK and its config server are
// not available): the stand-in renders markup in a web view, so it supports HTML and MRAID.
package com.fyber.inneractive.sdk.config.remote;

import com.fyber.inneractive.sdk.response.ReturnedAdType;

import java.util.EnumSet;
import java.util.Set;

public final class RemoteConfig {
    public static final SupportedAdTypes supportedAdTypes = new SupportedAdTypes(
            EnumSet.of(ReturnedAdType.RETURNED_ADTYPE_HTML, ReturnedAdType.RETURNED_ADTYPE_MRAID));

    private RemoteConfig() {
    }

    public static final class SupportedAdTypes {
        private final Set<ReturnedAdType> types;

        SupportedAdTypes(Set<ReturnedAdType> types) {
            this.types = types;
        }

        public boolean isSupported(ReturnedAdType type) {
            return types.contains(type);
        }
    }
}
