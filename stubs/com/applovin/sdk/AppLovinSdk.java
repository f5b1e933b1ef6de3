// Stand-in for the AppLovin SDK entry point (com.applovin.sdk.AppLovinSdk): no network; once initialised
// with an SDK key its ad service fills every zone, posting callbacks to the main looper.
// clickShown/closeShown let a run click or close the full-screen ad on screen.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    public static final String VERSION = "9.4.2";
    static final Map<String, AppLovinSdk> instances = new HashMap<>();
    static Runnable click;
    static Runnable close;

    final String sdkKey;
    final AppLovinSdkSettings settings;
    final AppLovinAdService adService = new AppLovinAdService(this);
    boolean initialized;

    AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        this.sdkKey = sdkKey;
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey, settings);
            instances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public void setPluginVersion(String pluginVersion) {
    }

    public void setMediationProvider(String mediationProvider) {
    }

    public void initializeSdk() {
        // Any non-empty key counts as initialised at once here, while AppLovin initialises in the
        // background and checks the key.
        initialized = !TextUtils.isEmpty(sdkKey);
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /** Marks a full-screen ad as on screen: what a click and a close on it report. */
    public static void onScreen(Runnable click, Runnable close) {
        AppLovinSdk.click = click;
        AppLovinSdk.close = close;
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
