// Stand-in for the Vungle SDK's build constants (com.vungle.warren.BuildConfig), read by reflection.
package com.vungle.warren;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.4.11";
    public static final int VERSION_CODE = 60411;
}
