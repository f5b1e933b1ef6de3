// Stand-in for Google Play services' availability class (com.google.android.gms.common.GoogleApiAvailability):
// only the version code of the services the app was built with.
package com.google.android.gms.common;

public class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
}
