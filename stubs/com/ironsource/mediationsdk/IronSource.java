// Stand-in for the ironSource SDK entry point (com.ironsource.mediationsdk.IronSource), demand-only
// calls: no network; once initialised with an app key for an ad unit it fills every instance of that
// unit, posting the listeners' callbacks to the main looper. clickShown/closeShown let a run click or
// close the ad on screen.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    static final Set<AD_UNIT> adUnits = EnumSet.noneOf(AD_UNIT.class);
    static final Set<String> interstitials = new HashSet<>();
    static final Set<String> rewardedVideos = new HashSet<>();
    static ISDemandOnlyInterstitialListener interstitialListener;
    static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    static Boolean consent;
    static Runnable click;
    static Runnable close;

    /**
     * Does nothing in this stub, unlike ironSource, which uses this call to pass the activity's
     * resume on to the SDK.
     */
    public static void onResume(Activity activity) {
    }

    public static void setMediationType(String type) {
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... units) {
        if (activity != null && !TextUtils.isEmpty(appKey)) {
            adUnits.addAll(Arrays.asList(units));
        }
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        post(() -> {
            if (adUnits.contains(AD_UNIT.INTERSTITIAL)) {
                interstitials.add(instanceId);
                interstitialListener.onInterstitialAdReady(instanceId);
            } else {
                interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(508, "Not initialized for interstitials"));
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return interstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        final ISDemandOnlyInterstitialListener l = interstitialListener;
        if (!interstitials.remove(instanceId)) {
            post(() -> l.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ad to show")));
            return;
        }
        post(() -> l.onInterstitialAdOpened(instanceId));
        click = () -> l.onInterstitialAdClicked(instanceId);
        close = () -> l.onInterstitialAdClosed(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(final String instanceId) {
        post(() -> {
            if (adUnits.contains(AD_UNIT.REWARDED_VIDEO)) {
                rewardedVideos.add(instanceId);
                rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
            } else {
                rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(508, "Not initialized for rewarded videos"));
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return rewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        final ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
        if (!rewardedVideos.remove(instanceId)) {
            post(() -> l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ad to show")));
            return;
        }
        post(() -> l.onRewardedVideoAdOpened(instanceId));
        click = () -> l.onRewardedVideoAdClicked(instanceId);
        close = () -> {
            l.onRewardedVideoAdRewarded(instanceId);
            l.onRewardedVideoAdClosed(instanceId);
        };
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
