// Stand-in for the Unity Ads SDK entry point (com.unity3d.ads.UnityAds): no network; once initialised
// with a game id every named placement is ready (placements asked about before are announced through
// onUnityAdsReady) except one on screen, which is announced again once closed, and callbacks are
// posted to the main looper. closeShown lets a run close the ad on screen (Unity Ads reports no
// clicks).
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { INVALID_ARGUMENT, SHOW_ERROR }

    static String gameId;
    static IUnityAdsListener listener;
    static final Set<String> asked = new LinkedHashSet<>();
    static final Set<String> showing = new LinkedHashSet<>();
    static Runnable close;

    public static String getVersion() {
        return "3.2.0";
    }

    /**
     * This is always true here. Unity Ads answers by the device's Android version.
     */
    public static boolean isSupported() {
        return true;
    }

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener, boolean testMode) {
        UnityAds.listener = listener;
        if (activity == null || TextUtils.isEmpty(gameId)) {
            post(() -> listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "No activity or game id"));
            return;
        }
        UnityAds.gameId = gameId;
        for (final String placementId : asked) {
            post(() -> listener.onUnityAdsReady(placementId));
        }
        asked.clear();
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static boolean isReady(String placementId) {
        if (gameId == null) {
            asked.add(placementId);
        }
        return gameId != null && !TextUtils.isEmpty(placementId) && !showing.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener l = listener;
        if (activity == null || !isReady(placementId)) {
            post(() -> l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready"));
            return;
        }
        showing.add(placementId);
        post(() -> l.onUnityAdsStart(placementId));
        close = () -> {
            showing.remove(placementId);
            // This is always COMPLETED here. Unity Ads also reports SKIPPED or ERROR.
            l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            l.onUnityAdsReady(placementId);
        };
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
