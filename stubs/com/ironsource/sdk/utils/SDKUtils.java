// Stand-in for the ironSource SDK's utilities (com.ironsource.sdk.utils.SDKUtils): its version.
package com.ironsource.sdk.utils;

public class SDKUtils {
    public static String getSDKVersion() {
        return "6.8.4";
    }
}
