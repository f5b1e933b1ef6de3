// Stand-in for the Tapjoy SDK entry point (com.tapjoy.Tapjoy), used by the Tapjoy adapter and the web
// app: no network; once connected with an SDK key every named placement gets content, and callbacks
// are posted to the main looper. clickShown/closeShown let a run click or close the content on screen.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Hashtable;
import java.util.UUID;

public class Tapjoy {
    static boolean connected;
    static String userToken;
    static String userConsent;
    static TJVideoListener videoListener;
    static Runnable click;
    static Runnable close;

    public static String getVersion() {
        return "12.3.4";
    }

    /**
     * This is ignored here. Tapjoy turns on its debug logging with it.
     */
    public static void setDebugEnabled(boolean enabled) {
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        final boolean ok = context != null && !TextUtils.isEmpty(sdkKey);
        post(() -> {
            connected |= ok;
            if (ok) {
                userToken = UUID.randomUUID().toString();
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void setUserConsent(String consent) {
        userConsent = consent;
    }

    public static String getUserToken() {
        return userToken;
    }

    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }

    public static void setActivity(Activity activity) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    /** The user clicks the content on screen. */
    public static void clickShown() {
        if (click != null) post(click);
    }

    /** The user watches the content on screen to its end and closes it. */
    public static void closeShown() {
        Runnable c = close;
        click = close = null;
        if (c != null) post(c);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
