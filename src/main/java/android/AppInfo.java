/*
 * Returns the app's id, which is the package name of the given context.
 */
package android;

import android.content.Context;

public final class AppInfo {

    private AppInfo() {
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
