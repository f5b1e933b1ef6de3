/*
 * Bridges the mediation framework to the IronSource demand-only SDK for rewarded and interstitial
 * ads. onInit checks for an Activity, an app key and registered placements, and records which ad
 * types are configured. onStart then initialises the SDK on the UI thread and registers two
 * listeners. performNetworkFetch creates ad objects per placement, stores them in the
 * interstitialAds and rewardedAds maps keyed by placement id, and returns each ad's fetch future.
 * SDK callbacks look ads up in those maps by instance id to complete fetch futures and push
 * display, click, reward and close events, so a fetch must register an ad before its callbacks can
 * reach it.
 */
package com.fyber.fairbid.sdk.adcolony;

import android.app.Activity;
import android.text.TextUtils;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.AppInfo;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.NetworkRegistry;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.sdk.utils.SDKUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ad adapter responsible for requesting ads from Iron Source
 */
public class IronSourceAdapter extends NetworkAdapter {

    /**
     * Created lazily by supportsGdpr. Null means the SDK has not been probed yet; after that it
     * holds the cached result of the reflection check.
     */
    public AtomicBoolean gdprSupported;

    /**
     * Filled by onInit with the subset of REWARDED and INTERSTITIAL that the network registry has
     * networks for, and returned as-is by getConfiguredAdTypeCapabilities.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * Ads keyed by placement id, which is the instance id the SDK passes back to
     * InterstitialListener. Each fetch replaces the entry for its placement, so callbacks reach
     * only the latest ad.
     */
    public Map<String, InterstitialAd> interstitialAds = new HashMap<>();
    /**
     * Rewarded ads keyed by placement id. An entry is reused by later fetches while the SDK still
     * reports the video available, and it is removed when its load fails.
     */
    public Map<String, RewardedAd> rewardedAds = new HashMap<>();

    @Override
    public Network getNetwork() {
        return Network.IRONSOURCE;
    }

    @Override
    public String getMarketingVersion() {
        return SDKUtils.getSDKVersion();
    }

    @Override
    public boolean isAdapterStartAsync() {
        // Start finishes later: onStart sets adapterStarted from a task posted to the UI thread,
        // not before it returns.
        return true;
    }

    @Override
    public void onInit() throws ConfigurationError {
        // The SDK is initialised with an Activity in onStart, so a missing Activity is reported as
        // a configuration error here instead.
        if (getContextReference().activity == null) {
            throw new ConfigurationError(
                    "Context is not an Activity. Please pass an Activity to " +
                            "FairBid.start to enable Iron Source."
            );
        }
        if (TextUtils.isEmpty(getConfiguration().getValue("app_id"))) {
            throw new ConfigurationError("No App Key for Iron Source");
        }

        NetworkRegistry networkRegistry = getConfiguration().networkRegistry;
        // Fails only when the registry reports no networks for the given ad types. The per-type
        // checks below then decide which types are recorded as configured.
        if (!networkRegistry.hasNetworksFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
            throw new ConfigurationError("No placements for IronSource");
        }

        if (networkRegistry.hasNetworksFor(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (networkRegistry.hasNetworksFor(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStart() {
        // SDK calls run on the UI thread executor. adapterStarted becomes false if the Activity is
        // gone by the time the task runs, and true only after init and both listeners are in
        // place.
        uiThreadExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                Activity activity = IronSourceAdapter.this.getContextReference().activity;
                if (activity == null) {
                    IronSourceAdapter.this.adapterStarted.set(false);
                    return;
                }

                final String appKey = IronSourceAdapter.this.getConfiguration()
                        .getValue("app_id");
                IronSource.onResume(activity);
                IronSource.setMediationType("heyzap");
                // Initialises demand-only mode for both ad units at once, regardless of what
                // configuredAdTypes holds.
                IronSource.initISDemandOnly(activity, appKey,
                        new IronSource.AD_UNIT[]{IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL});
                // The listeners route every SDK callback into the adapter's ad maps, so they are
                // what completes fetch futures and display events.
                IronSource.setISDemandOnlyInterstitialListener(new InterstitialListener());
                IronSource.setISDemandOnlyRewardedVideoListener(new RewardedVideoListener());
                IronSourceAdapter.this.adapterStarted.set(true);
            }
        });
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        // The custom placement id is used as the IronSource instance id. Without one nothing can
        // be loaded, so an already-completed configuration failure is returned.
        String placementId = fetchOptions.getCustomPlacementId();
        if (TextUtils.isEmpty(placementId)) {
            SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
            future.set(
                    new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No instance found."))
            );
            return future;
        }

        switch (fetchOptions.getAdType()) {
            case REWARDED:
                // A rewarded ad that is already registered, and whose video the SDK still reports
                // available, is returned at once with an already-set future and no new load.
                if (rewardedAds.containsKey(placementId) && IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
                    SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
                    future.set(
                            new DisplayableFetchResult(rewardedAds.get(placementId))
                    );
                    return future;
                } else {
                    // Otherwise a fresh ad replaces any existing map entry before the load, so
                    // onRewardedVideoAdLoadSuccess or onRewardedVideoAdLoadFailed completes the
                    // returned future.
                    RewardedAd ad = new RewardedAd(placementId);
                    rewardedAds.put(placementId, ad);
                    IronSource.loadISDemandOnlyRewardedVideo(placementId);
                    return ad.fetchFuture;
                }
            case INTERSTITIAL:
                // Interstitials always get a new ad object. If the SDK already has one ready, the
                // future is set immediately; otherwise the load callback sets it later.
                InterstitialAd ad = new InterstitialAd(placementId);
                if (IronSource.isISDemandOnlyInterstitialReady(placementId)) {
                    ad.fetchFuture.set(new DisplayableFetchResult(ad));
                } else {
                    IronSource.loadISDemandOnlyInterstitial(ad.placementId);
                }
                // The map entry is how InterstitialListener finds this ad's future and display
                // when the SDK reports back.
                interstitialAds.put(placementId, ad);
                return ad.fetchFuture;
            default: {
                // Any other ad type yields an immediate INTERNAL fetch failure.
                SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
                future.set(
                        new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type"))
                );
                return future;
            }
        }
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList(
                "com.ironsource.sdk.controller.ControllerActivity",
                "com.ironsource.sdk.controller.InterstitialActivity",
                "com.ironsource.sdk.controller.OpenUrlActivity"
        );
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE"
        );
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_ironsource;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Credentials count as available unless isConfigEmpty reports app_id as empty.
        return !isConfigEmpty("app_id");
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList(
                "App Key: " + getConfiguration().getValue("app_id")
        );
    }

    @Override
    public boolean isOnBoard() {
        // The network counts as on board when the IronSource SDK class can be found at runtime.
        return AppInfo.isClassAvailable("com.ironsource.mediationsdk.IronSource");
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
        Logger.debug(String.format(Locale.ENGLISH, "IronSource SDK v%s called with gdprConsent = %s",
                getMarketingVersion(), gdprConsent));

        // Consent value 1 grants consent and 0 denies it; any other value leaves the SDK consent
        // untouched. SDKs without setConsent get only a debug log.
        if (supportsGdpr()) {
            switch (gdprConsent) {
                case 1:
                    IronSource.setConsent(true);
                    break;
                case 0:
                    IronSource.setConsent(false);
                    break;
            }
        } else {
            Logger.debug(String.format(Locale.ENGLISH, "This version of IronSource SDK - v%s - is not supporting " +
                    "GDPR yet.\nPlease update to 6.7.9 or higher", getMarketingVersion()));
        }
    }

    // Checks once whether the bundled IronSource SDK exposes setConsent(boolean)
    private boolean supportsGdpr() {
        // Reflection runs on the first call only, and later calls reuse the cached flag. The flag
        // stays false if the lookup throws NoSuchMethodException.
        if (gdprSupported == null) {
            gdprSupported = new AtomicBoolean(false);
            try {
                IronSource.class.getMethod("setConsent", boolean.class);
                gdprSupported.set(true);
            } catch (NoSuchMethodException e) {
                // older SDK without the consent API
            }
        }
        return gdprSupported.get();
    }

    /**
     * Maps IronSource error codes onto RequestFailure. Codes 501, 502, 505, 524, 526 and 527
     * become CONFIGURATION_ERROR, 520 becomes NETWORK_ERROR, 508 BAD_CREDENTIALS and 509 NO_FILL;
     * every other code, 510 included, becomes UNKNOWN. For example, a load failure with code 509
     * reaches the fetch future as a NO_FILL FetchFailure.
     */
    public static RequestFailure toRequestFailure(IronSourceError ironSourceError) {
        switch (ironSourceError.getErrorCode()) {
            case 501:
            case 502:
            case 505:
            case 524:
            case 526:
            case 527:
                return RequestFailure.CONFIGURATION_ERROR;
            case 520:
                return RequestFailure.NETWORK_ERROR;
            case 508:
                return RequestFailure.BAD_CREDENTIALS;
            case 509:
                return RequestFailure.NO_FILL;
            case 510:
                return RequestFailure.UNKNOWN;
            default:
                return RequestFailure.UNKNOWN;
        }
    }

    /**
     * Shared state for one IronSource placement: the fetch future completed by load callbacks, and
     * the AdDisplay that listener callbacks push events into.
     */
    public abstract class IronSourceAd implements CachedAd {
        public final String placementId;
        /**
         * Not final, because RewardedAd.show replaces the future on the registered map entry.
         */
        public SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();
        /**
         * Replaced on each show, so listener events go to the display created by the most recent
         * show call.
         */
        public AdDisplay display = AdDisplay.newBuilder().build();

        public IronSourceAd(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest,
                              MediationResult mediationResult,
                              DisplayOptions displayOptions) {
            // The base show reports NOT_SUPPORTED; both subclasses override it with real display
            // logic.
            display = AdDisplay.newBuilder().build();
            display.displayEventStream.sendEvent(DisplayResult.NOT_SUPPORTED);
            return display;
        }

        /**
         * Expiry is not tracked, so the listener is ignored.
         */
        @Override
        public void setExpiryListener(final ExpiryListener expiryListener) {
            // no-op
        }
    }

    public final class RewardedAd extends IronSourceAd {
        /**
         * Set by onRewardedVideoAdRewarded, then read and reset in onRewardedVideoAdClosed, so
         * each close reports whether a reward arrived during that showing.
         */
        public boolean rewardGranted = false;

        public RewardedAd(String id) {
            super(id);
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest,
                              MediationResult mediationResult,
                              DisplayOptions displayOptions) {
            display = AdDisplay.newBuilder().build();

            // If the SDK no longer has the video, NOT_READY is sent at once and nothing is shown.
            if (!IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            } else {
                if (rewardedAds.containsKey(placementId)) {
                    // The ad registered under this placement gets a fresh, unset fetch future
                    // before the video is shown. Open, failure and close events arrive later
                    // through RewardedVideoListener.
                    rewardedAds.get(placementId).fetchFuture = SettableFuture.create();
                }
                IronSource.showISDemandOnlyRewardedVideo(placementId);
            }

            return display;
        }
    }

    public final class InterstitialAd extends IronSourceAd {
        public InterstitialAd(String placementId) {
            super(placementId);
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest,
                              MediationResult mediationResult,
                              DisplayOptions displayOptions) {
            display = AdDisplay.newBuilder().build();

            // NOT_READY is sent at once when the SDK has no ready interstitial; otherwise the
            // outcome arrives through InterstitialListener events.
            if (!IronSource.isISDemandOnlyInterstitialReady(placementId)) {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            } else {
                IronSource.showISDemandOnlyInterstitial(placementId);
            }

            return display;
        }
    }

    /**
     * Turns SDK interstitial callbacks, keyed by instance id, into updates to the matching ad's
     * fetch future and display streams. Ids with no registered ad are ignored.
     */
    public final class InterstitialListener implements ISDemandOnlyInterstitialListener {

        @Override
        public void onInterstitialAdReady(String instanceId) {
            if (interstitialAds.containsKey(instanceId)) {
                InterstitialAd ad = interstitialAds.get(instanceId);
                ad.fetchFuture.set(new DisplayableFetchResult(ad));
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
            if (interstitialAds.containsKey(instanceId)) {
                // Load failures map the SDK error code through toRequestFailure and keep the SDK
                // message. Unlike the rewarded case, the entry stays in the map.
                interstitialAds.get(instanceId).fetchFuture.set(
                        new DisplayableFetchResult(
                                new FetchFailure(toRequestFailure(error), error.getErrorMessage())
                        )
                );
            }
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            if (interstitialAds.containsKey(instanceId)) {
                // The ad opening counts as a successful display.
                interstitialAds.get(instanceId).display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
            if (interstitialAds.containsKey(instanceId)) {
                // Show failures are always reported as INTERNAL_ERROR with the SDK message,
                // whatever the error code.
                interstitialAds.get(instanceId).display.displayEventStream.sendEvent(
                        new DisplayResult(
                                new DisplayResult.Error(
                                        DisplayResult.ErrorType.INTERNAL_ERROR,
                                        error.getErrorMessage(),
                                        null
                                )
                        )
                );
            }
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            if (interstitialAds.containsKey(instanceId)) {
                interstitialAds.get(instanceId).display.closeListener.set(true);
            }
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            if (interstitialAds.containsKey(instanceId)) {
                interstitialAds.get(instanceId).display.clickEventStream.sendEvent(true);
            }
        }
    }

    /**
     * Rewarded counterpart of InterstitialListener. It also tracks the reward flag and drops ads
     * whose load fails.
     */
    public final class RewardedVideoListener implements ISDemandOnlyRewardedVideoListener {
        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            if (rewardedAds.containsKey(instanceId)) {
                rewardedAds.get(instanceId).display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
            if (rewardedAds.containsKey(instanceId)) {
                rewardedAds.get(instanceId).display.displayEventStream.sendEvent(
                        new DisplayResult(
                                new DisplayResult.Error(
                                        DisplayResult.ErrorType.INTERNAL_ERROR,
                                        error.getErrorMessage(),
                                        null
                                )
                        )
                );
            }
        }

        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            if (rewardedAds.containsKey(instanceId)) {
                RewardedAd rewardedAd = rewardedAds.get(instanceId);

                // The reward outcome is set before the close listener fires. The flag is then
                // cleared so a later showing of the same ad starts unrewarded.
                rewardedAd.display.rewardListener.set(rewardedAd.rewardGranted);
                rewardedAd.rewardGranted = false;
                rewardedAd.display.closeListener.set(true);
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            if (rewardedAds.containsKey(instanceId)) {
                // Only records the reward; it is reported to the display when the ad closes.
                rewardedAds.get(instanceId).rewardGranted = true;
            }
        }

        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceId) {
            // A null result from the map covers instance ids that no fetch has registered.
            RewardedAd ad = rewardedAds.get(instanceId);
            if (ad != null) {
                ad.fetchFuture.set(new DisplayableFetchResult(ad));
            }
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
            RewardedAd ad = rewardedAds.get(instanceId);
            if (ad != null) {
                FetchFailure failure = new FetchFailure(toRequestFailure(error), error.getErrorMessage());
                ad.fetchFuture.set(new DisplayableFetchResult(failure));
                // Removing the entry means the next fetch for this placement creates and loads a
                // new ad instead of reusing this one.
                rewardedAds.remove(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            if (rewardedAds.containsKey(instanceId)) {
                rewardedAds.get(instanceId).display.clickEventStream.sendEvent(true);
            }
        }
    }

}
