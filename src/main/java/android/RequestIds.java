package android;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

/**
 * Ids sent with the pay page and the rewarded ad.
 */
public final class RequestIds {

    private RequestIds() {
    }

    /** The device id. */
    public static String deviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The placement id, as it opens the user string. */
    public static String placementPrefix(String placementId) {
        // Escaped for use in a URL or query. For example, "a b" becomes "a%20b".
        return Uri.encode(placementId);
    }
}
