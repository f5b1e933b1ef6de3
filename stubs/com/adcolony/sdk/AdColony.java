// Stand-in for the AdColony ads SDK entry point (com.adcolony.sdk.AdColony): no network; it fills the
// zones it was configured with and posts its callbacks to the main looper. clickShown/closeShown let a
// run click or close the ad on screen.
package com.adcolony.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
    static String appId;
    static AdColonyAppOptions appOptions;
    static final Set<String> zones = new HashSet<>();
    static AdColonyRewardListener rewardListener;
    static AdColonyInterstitial shown;

    public static String getSDKVersion() {
        return "4.1.4";
    }

    public static boolean configure(Application app, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (app == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        AdColony.appId = appId;
        appOptions = options;
        zones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        final boolean fill = appId != null && zones.contains(zoneId);
        post(() -> {
            if (fill) {
                listener.onRequestFilled(new AdColonyInterstitial(listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
        return true;
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static boolean setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean removeRewardListener() {
        rewardListener = null;
        return true;
    }

    /** The user clicks the ad on screen. */
    public static void clickShown() {
        final AdColonyInterstitial ad = shown;
        if (ad != null) post(() -> ad.listener.onClicked(ad));
    }

    /** The user watches the ad on screen to its end and closes it. */
    public static void closeShown() {
        final AdColonyInterstitial ad = shown;
        shown = null;
        if (ad != null) post(() -> {
            // Every close pays a successful reward here, while AdColony rewards only ads from
            // rewarded zones.
            if (rewardListener != null) rewardListener.onReward(new AdColonyReward(true));
            ad.listener.onClosed(ad);
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
