package com.fyber.fairbid.internal;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log under the analytics tag.
 */
public final class Logger {
    private Logger() {
    }

    /**
     * True when debug output is on for the tag (adb shell setprop log.tag.<tag> DEBUG).
     */
    public static boolean isEnabled() {
        // Only debug output is gated by this check. info, warn, error and automation always write.
        return Log.isLoggable(Analytics.LOG_TAG, Log.DEBUG);
    }

    public static void debug(String message) {
        if (isEnabled()) {
            Log.d(Analytics.LOG_TAG, message);
        }
    }

    public static void info(String message) {
        Log.i(Analytics.LOG_TAG, message);
    }

    public static void warn(String message) {
        Log.w(Analytics.LOG_TAG, message);
    }

    public static void error(String message) {
        Log.e(Analytics.LOG_TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(Analytics.LOG_TAG, message, throwable);
    }

    /**
     * Milestones of a request (auction outcome and the like), logged at info level.
     */
    public static void automation(String message) {
        // Same level and tag as info, and likewise not gated by isEnabled.
        Log.i(Analytics.LOG_TAG, message);
    }
}
