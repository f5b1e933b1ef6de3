// Stand-in for the marketplace ad SDK's unit display types (the SDK is not available).
package com.fyber.inneractive.sdk.config.enums;

public enum UnitDisplayType {
    BANNER,
    INTERSTITIAL,
    REWARDED;

    /** The type named by value (any case), or null for an unknown value such as "default". */
    public static UnitDisplayType fromValue(String value) {
        for (UnitDisplayType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
