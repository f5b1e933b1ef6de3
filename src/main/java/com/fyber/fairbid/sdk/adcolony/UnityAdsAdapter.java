/*
 * Adapts the Unity Ads SDK to the mediation network-adapter contract. onInit checks for an
 * activity, device support, a game id and registry placements, and records which ad types are
 * configured. onStart then initializes the SDK with a listener and reports the start outcome. Each
 * fetch creates or reuses one PlacementAd per placement id in the shared placements map and
 * returns its future. That future completes at once if the SDK already reports the placement
 * ready, or later in the listener's ready callback. Showing a PlacementAd creates a fresh
 * AdDisplay, and the listener then drives it with start, reward, close and error events, so show
 * must come before those callbacks.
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
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.AppInfo;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.NetworkRegistry;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.MetaData;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityAdsAdapter extends NetworkAdapter {

    /**
     * Keyed by placement id and shared by fetch, show and the SDK listener, which looks up entries
     * here to complete futures and send display events; callbacks for ids missing from this map
     * are ignored.
     */
    public Map<String, PlacementAd> placements = new HashMap<>();
    /**
     * Filled only by onInit from the network registry; it starts empty, so before onInit no
     * configured types are reported.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_unityads;
    }

    @Override
    public String getMarketingVersion() {
        return UnityAds.getVersion();
    }

    @Override
    public boolean isOnBoard() {
        // Checks by class name whether the SDK is on the classpath.
        return AppInfo.isClassAvailable("com.unity3d.ads.UnityAds");
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET");
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList(
                "com.unity3d.services.ads.adunit.AdUnitActivity");
    }

    @Override
    public boolean areCredentialsAvailable() {
        // The only credential is the game id; onInit checks it again and onStart passes it to
        // initialize.
        return !isConfigEmpty("game_id");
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
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("Game ID: " + getConfiguration().getValue("game_id"));
    }

    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public Network getNetwork() {
        return Network.UNITYADS;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The checks run in order and the first one that fails throws, so configuredAdTypes is filled
     * only when every check passes.
     */
    @Override
    public void onInit() throws NetworkAdapter.ConfigurationError {
        if (getContextReference().activity == null) {
            throw new NetworkAdapter.ConfigurationError("Context is not an Activity. Please pass an Activity to FairBid.start to enable unity ads.");
        }

        if (!UnityAds.isSupported()) {
            throw new ConfigurationError("UnityAds is not supported on this device");
        }

        if (TextUtils.isEmpty(getConfiguration().getValue("game_id"))) {
            throw new ConfigurationError("UnityAds Game ID not found");
        }
        NetworkRegistry registry = getConfiguration().networkRegistry;

        if (!registry.hasNetworksFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
            throw new ConfigurationError("No placements for UnityAds");
        }

        // Each type is added separately, so configuredAdTypes can end up with one or both of
        // interstitial and rewarded.
        if (registry.hasNetworksFor(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }
        if (registry.hasNetworksFor(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }
    }

    @Override
    public void onStart() {
        Activity activity = getContextReference().activity;

        // Stays false when there is no activity; initialization is then skipped and adapterStarted
        // is set to false.
        boolean fairBidRunning = false;

        if (activity != null) {
            // Metadata naming the mediation layer is committed before initialize is called.
            MediationMetaData mediationMetaData = new MediationMetaData(activity);
            mediationMetaData.setName("Heyzap");
            mediationMetaData.setVersion("2.3.0");
            mediationMetaData.commit();

            // The last argument turns on SDK test mode when the app is in test mode; this one
            // listener instance receives every ready, start, finish and error callback for the
            // adapter.
            UnityAds.initialize(activity, getConfiguration().getValue("game_id"), new UnityAdsListener(), AppInfo.isTestMode(activity));
            UnityAds.setDebugMode(Logger.isEnabled());

            fairBidRunning = true;
        }

        adapterStarted.set(fairBidRunning);
    }

    @Override
    public void setGdprConsent(int consentStatus) {
        // Built from the application rather than the activity, so consent can be set even when no
        // activity is available.
        final MetaData gdprMetaData = new MetaData(getContextReference().getApp());
        // 0 = no consent, 1 = consent; any other value leaves the consent unset
        switch (consentStatus) {
            case 0:
                gdprMetaData.set("gdpr.consent", false);
                break;
            case 1:
                gdprMetaData.set("gdpr.consent", true);
                break;
            default:
                break;
        }

        // Commit runs for every status; for an unknown status the metadata is committed without a
        // consent key.
        gdprMetaData.commit();

    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        Constants.AdType adType = fetchOptions.getAdType();
        String placementId = fetchOptions.getCustomPlacementId();

        // A fetch with no custom placement id gets an already completed failure future and adds
        // nothing to the placements map.
        if (TextUtils.isEmpty(placementId)) {
            SettableFuture<DisplayableFetchResult> settableFuture = SettableFuture.create();
            settableFuture.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")
            ));
            return settableFuture;
        }

        PlacementAd placementAd;

        // There is one PlacementAd per placement id, so repeated fetches keep the rewarded flag
        // from the first fetch; they return the same future until it completes.
        if (placements.containsKey(placementId)) {
            placementAd = placements.get(placementId);
            // A completed future is replaced so this fetch waits for a new result; a pending one
            // is returned again, so both callers share one outcome.
            if (placementAd.fetchFuture.isDone()) {
                placementAd.fetchFuture = SettableFuture.create();
            }
        } else {
            SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();

            // Only REWARDED marks the ad as rewarded; any other type gets no reward events in
            // onUnityAdsFinish.
            boolean rewarded = (adType == Constants.AdType.REWARDED);

            placementAd = new PlacementAd(placementId, fetchFuture, rewarded);
            placements.put(placementId, placementAd);
        }

        // When the SDK already has the placement ready, the future completes here; otherwise
        // onUnityAdsReady completes it later.
        if (UnityAds.isReady(placementId)) {
            placementAd.fetchFuture.set(new DisplayableFetchResult(placementAd));
        }

        return placementAd.fetchFuture;
    }

    /**
     * Cached ad for one placement id; it holds the fetch future that completes on readiness and
     * the AdDisplay from the latest show, which listener callbacks write to.
     */
    public final class PlacementAd implements CachedAd {
        public final String placementId;
        public boolean rewarded;
        public SettableFuture<DisplayableFetchResult> fetchFuture;
        public AdDisplay display;

        public PlacementAd(String placementId, SettableFuture<DisplayableFetchResult> fetchFuture, boolean rewarded) {
            this.placementId = placementId;
            this.fetchFuture = fetchFuture;
            this.rewarded = rewarded;
        }

        /**
         * Expiry is not tracked, so the listener is dropped.
         */
        @Override
        public final void setExpiryListener(ExpiryListener expiryListener) {
        }

        @Override
        public final AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions) {
            // Each show replaces display, so later finish and start callbacks for this placement
            // go to the newest display.
            display = AdDisplay.newBuilder().build();

            Activity activity = getContextReference().activity;

            // Both readiness and an activity are required; otherwise NOT_READY is sent on the
            // returned display and the SDK is not called.
            if (UnityAds.isReady(placementId) && activity != null) {
                UnityAds.show(activity, placementId);
            } else {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("UnityAds placement '" + placementId + "' is not ready to be shown");
            }

            return display;
        }
    }

    public final class UnityAdsListener implements IUnityAdsListener {

        private boolean hasPlacement(String placementId) {
            return placements.containsKey(placementId);
        }

        @Override
        public final void onUnityAdsFinish(String placementId, UnityAds.FinishState status) {
            if (hasPlacement(placementId)) {
                PlacementAd placementAd = placements.get(placementId);

                // For a rewarded ad, COMPLETED sets the reward to true and SKIPPED sets it to
                // false, and both then reach the close listener; ERROR sends an internal-error
                // event and returns before close is set; a non-rewarded ad only gets close.
                switch (status) {
                    case COMPLETED:
                        if (placementAd.rewarded) {
                            placementAd.display.rewardListener.set(true);
                        }
                        break;
                    case SKIPPED:
                        if (placementAd.rewarded) {
                            placementAd.display.rewardListener.set(false);
                        }
                        break;
                    case ERROR:
                        placementAd.display.displayEventStream.sendEvent(new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "Ad display failed.", null)));
                        return;
                    default:
                        break;
                }

                placementAd.display.closeListener.set(true);
            }
        }

        @Override
        public final void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String errorMessage) {
            // Only logged: this callback completes no fetch future or display.
            Logger.error("UnityAds error detected. Error name: " + unityAdsError.name() + ". Message: " + errorMessage);
        }

        @Override
        public final void onUnityAdsReady(String placementId) {
            if (hasPlacement(placementId)) {
                PlacementAd placementAd = placements.get(placementId);
                // Completes the placement's fetch future with the PlacementAd itself as the
                // displayable result.
                placementAd.fetchFuture.set(new DisplayableFetchResult(placementAd));
            }
        }

        @Override
        public final void onUnityAdsStart(String placementId) {
            if (hasPlacement(placementId)) {
                PlacementAd placementAd = placements.get(placementId);
                // SUCCESS is sent when the SDK reports the ad has started, not when show is
                // called.
                placementAd.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }
    }
}
