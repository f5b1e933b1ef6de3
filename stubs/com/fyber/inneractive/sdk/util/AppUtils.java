// Stand-in for the marketplace ad SDK's app utilities (the SDK is not available).
package com.fyber.inneractive.sdk.util;

import android.app.ActivityThread;
import android.content.Context;

public final class AppUtils {
    private AppUtils() {
    }

    /** The running application. */
    public static Context getAppContext() {
        return ActivityThread.currentApplication();
    }
}
