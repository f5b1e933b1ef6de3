// Stand-in for the marketplace ad SDK's returned ad types (the SDK is not available).
package com.fyber.inneractive.sdk.response;

public enum ReturnedAdType {
    RETURNED_ADTYPE_HTML(1),
    RETURNED_ADTYPE_MRAID(2),
    RETURNED_ADTYPE_VAST(3),
    RETURNED_ADTYPE_PMN(4);

    public final int value;

    ReturnedAdType(int value) {
        this.value = value;
    }

    /** The type with this value, or null when none has it. */
    public static ReturnedAdType fromValue(int value) {
        for (ReturnedAdType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
