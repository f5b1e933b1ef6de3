// Stand-in for the Chartboost SDK entry point (com.chartboost.sdk.Chartboost): no network; once started
// with an app id and signature it caches every location it is asked for, posting the delegate's
// callbacks to the main looper. clickShown/closeShown let a run click or close the ad on screen.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    public enum CBMediation { CBMediationHeyZap }

    public enum CBFramework { CBFrameworkUnity, CBFrameworkAir, CBFrameworkCordova }

    public enum CBPIDataUseConsent { UNKNOWN, NO_BEHAVIORAL, YES_BEHAVIORAL }

    static boolean started;
    static ChartboostDelegate delegate = new ChartboostDelegate() {
    };
    static CBPIDataUseConsent consent = CBPIDataUseConsent.UNKNOWN;
    static final Set<String> interstitials = new HashSet<>();
    static final Set<String> rewardedVideos = new HashSet<>();
    static Runnable click;
    static Runnable close;

    public static String getSDKVersion() {
        return "7.3.1";
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        // There is no server check: any non-empty id and signature start the session, and
        // didInitialize follows.
        started = activity != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
        if (started) post(() -> delegate.didInitialize());
    }

    public static void setMediation(CBMediation mediation, String version) {
    }

    public static void setFramework(CBFramework framework, String version) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    /**
     * Does nothing here, while the SDK uses these lifecycle calls to track the activity.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
        Chartboost.consent = consent;
    }

    public static void cacheInterstitial(final String location) {
        post(() -> {
            if (started && delegate.shouldRequestInterstitial(location)) {
                interstitials.add(location);
                delegate.didCacheInterstitial(location);
            } else {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (interstitials.remove(location) && delegate.shouldDisplayInterstitial(location)) {
            post(() -> delegate.didDisplayInterstitial(location));
            click = () -> delegate.didClickInterstitial(location);
            close = () -> {
                delegate.didDismissInterstitial(location);
                delegate.didCloseInterstitial(location);
            };
        }
    }

    public static void cacheRewardedVideo(final String location) {
        post(() -> {
            if (started) {
                rewardedVideos.add(location);
                delegate.didCacheRewardedVideo(location);
            } else {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        if (rewardedVideos.remove(location) && delegate.shouldDisplayRewardedVideo(location)) {
            post(() -> delegate.didDisplayRewardedVideo(location));
            click = () -> delegate.didClickRewardedVideo(location);
            close = () -> {
                // The reward is fixed at 1, while the SDK reports the amount set for the location.
                delegate.didCompleteRewardedVideo(location, 1);
                delegate.didDismissRewardedVideo(location);
                delegate.didCloseRewardedVideo(location);
            };
        }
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

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
