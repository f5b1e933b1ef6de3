/*
 * Opens other apps through implicit intents: a package's store page, a share chooser for text, a
 * URL and a mail draft. Each of these goes through start(), which turns a missing handler into a
 * logged warning, so callers never see ActivityNotFoundException.
 */
package android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class IntentUtils {
    private static final String TAG = "IntentUtils";

    private IntentUtils() {
    }

    public static void openAppStore(Context context, String packageName) {
        String id = formatPackageName(packageName);
        // The market scheme is tried first, and the https store page opens only if no app handles
        // it.
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)))) {
            start(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static String formatPackageName(String packageName) {
        // Null becomes "" and surrounding spaces are trimmed before encoding, so " com.a.b " gives
        // "com.a.b".
        return Uri.encode(packageName == null ? "" : packageName.trim());
    }

    public static void share(Context context, String title, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        start(context, Intent.createChooser(intent, title));
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Context context, String to, String subject, String body) {
        // The recipient is not encoded, so it goes into the mailto URI exactly as given.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent, e);
            return false;
        }
    }
}
