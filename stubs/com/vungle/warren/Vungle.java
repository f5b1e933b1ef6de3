// Stand-in for the Vungle SDK entry point (com.vungle.warren.Vungle): no network; once initialised with
// an app id it loads every placement it is asked for, posting callbacks to the main looper.
// clickShown/closeShown let a run click (the call to action) or close the ad on screen.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    static boolean initialized;
    static Consent consent;
    static final Set<String> loaded = new HashSet<>();
    static boolean ctaClicked;
    static Runnable close;

    public static void init(final String appId, Context context, final InitCallback callback) {
        post(() -> {
            if (context != null && !TextUtils.isEmpty(appId)) {
                initialized = true;
                callback.onSuccess();
            } else {
                callback.onError(new IllegalArgumentException("No app id"));
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        post(() -> {
            if (initialized) {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            } else {
                callback.onError(placementId, new IllegalStateException("Vungle is not initialized"));
            }
        });
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        if (!loaded.remove(placementId)) {
            post(() -> callback.onError(placementId, new IllegalStateException("No ad loaded for " + placementId)));
            return;
        }
        ctaClicked = false;
        post(() -> callback.onAdStart(placementId));
        // This always reports the video as completed. Vungle passes false when the user closes it
        // early.
        close = () -> callback.onAdEnd(placementId, true, ctaClicked);
    }

    /** Ignored before the SDK is initialised. */
    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
        if (!initialized) return;
        Vungle.consent = consent;
    }

    public static Consent getConsentStatus() {
        return consent;
    }

    /** The user clicks the call to action of the ad on screen (reported when the ad ends). */
    public static void clickShown() {
        ctaClicked |= close != null;
    }

    /** The user watches the ad on screen to its end and closes it. */
    public static void closeShown() {
        Runnable c = close;
        close = null;
        if (c != null) post(c);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
