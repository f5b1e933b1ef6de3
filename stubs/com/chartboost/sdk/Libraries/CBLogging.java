// Stand-in for the Chartboost SDK's logging levels (com.chartboost.sdk.Libraries.CBLogging).
package com.chartboost.sdk.Libraries;

public class CBLogging {
    /**
     * No INTEGRATION level here, unlike the SDK.
     */
    public enum Level { NONE, ALL }
}
