// Stand-in for the Google Mobile Ads SDK entry point (com.google.android.gms.ads.MobileAds): no network;
// once initialised with an app id it fills every ad unit it is asked for, posting callbacks to the main
// looper. clickShown/closeShown let a run click or close the full-screen ad on screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    static String appId;
    static RewardedVideoAd rewardedVideoAd;
    static Runnable click;
    static Runnable close;

    public static void initialize(Context context, String appId) {
        if (context != null && !TextUtils.isEmpty(appId)) {
            MobileAds.appId = appId;
        }
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /** Error code for a load: -1 fills; 1 (invalid request) before initialize or without an ad unit. */
    public static int loadResult(String adUnitId) {
        return appId != null && !TextUtils.isEmpty(adUnitId) ? -1 : 1;
    }

    /** Marks a full-screen ad as on screen: what a click and a close on it report. */
    public static void onScreen(Runnable click, Runnable close) {
        MobileAds.click = click;
        MobileAds.close = close;
    }

    /** The user clicks the ad on screen. */
    public static void clickShown() {
        if (click != null) post(click);
    }

    /** The user watches the ad on screen to its end and closes it. */
    public static void closeShown() {
        Runnable c = close;
        click = close = null;
        if (c != null) post(c);
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
