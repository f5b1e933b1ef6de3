/*
 * Connects the mediation layer to the Chartboost SDK for interstitial and rewarded ads. onInit
 * reads app_id and app_signature from configuration and records which of the two types have
 * placements. onStart then starts the SDK on the host Activity and registers CallbackDelegate, so
 * it must run after onInit has stored the credentials. performNetworkFetch creates one
 * CachedAdBase per fetch, stores it in cachedAds under an AdTypeLocationKey and asks the SDK to
 * cache that location. The delegate later looks entries up by the same type and location to
 * complete the fetch future or to push display, click, reward and close events into the AdDisplay
 * that show created.
 */
package com.fyber.fairbid.sdk.adcolony;

import android.app.Activity;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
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
import com.fyber.fairbid.internal.MediationSettings;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.NetworkRegistry;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartboostAdapter extends NetworkAdapter {

    /**
     * Keyed by ad type plus location, so an interstitial and a rewarded ad at the same location
     * get separate entries; a second fetch for the same key replaces the earlier entry, and
     * delegate callbacks then reach only the newer one.
     */
    public Map<ChartboostAdapter.AdTypeLocationKey, ChartboostAdapter.CachedAdBase> cachedAds = new HashMap<>();
    public String appId;
    public String appSignature;
    public WeakReference<Activity> activityReference = new WeakReference<>(null);
    /**
     * Filled by onInit with whichever of INTERSTITIAL and REWARDED have placements; the same set
     * instance is returned by getConfiguredAdTypeCapabilities, so callers see what onInit adds.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * Created in onStart and handed to the SDK; every SDK callback for caching, display, click,
     * reward and dismissal arrives here and is routed back through cachedAds.
     */
    public ChartboostAdapter.CallbackDelegate delegate;

    @Override
    public Network getNetwork() {
        return Network.CHARTBOOST;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.chartboost.sdk.CBImpressionActivity");
    }

    /**
     * adapterStarted is set by onStart itself and again by the delegate's didInitialize callback,
     * rather than being fixed when start returns.
     */
    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_chartboost;
    }

    @Override
    public boolean isOnBoard() {
        // The SDK counts as present only when both the main SDK class and the error model class
        // used by toRequestFailure can be loaded.
        return AppInfo.isClassAvailable("com.chartboost.sdk.Chartboost") && AppInfo.isClassAvailable("com.chartboost.sdk.Model.CBError");
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET"
        );
    }

    @Override
    public String getMarketingVersion() {
        return Chartboost.getSDKVersion();
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Both keys must be non-empty; one missing value is enough to report the credentials as
        // unavailable.
        return !isConfigEmpty("app_id") && !isConfigEmpty("app_signature");
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Arrays.asList(
            "App ID: " + getConfiguration().getValue("app_id"),
            "Signature: " + getConfiguration().getValue("app_signature")
        );
    }

    /**
     * Validates the context and credentials and fills configuredAdTypes; each failure path throws
     * ConfigurationError with its own message.
     */
    @Override
    public void onInit() throws NetworkAdapter.ConfigurationError {
        // The SDK is started with an Activity in onStart, so init fails early when the context
        // reference holds none.
        if (getContextReference().activity == null) {
            throw new NetworkAdapter.ConfigurationError("Context is not an Activity. Please pass an Activity to FairBid.start to enable chartboost.");
        } else {
            this.appId = getConfiguration().getValue("app_id");
            this.appSignature = getConfiguration().getValue("app_signature");
            NetworkRegistry registry = getConfiguration().networkRegistry;
            // Only null is rejected here; an empty string passes this check, while
            // areCredentialsAvailable would report it as missing.
            if (this.appId != null && this.appSignature != null) {
                // Init fails when the registry reports no networks for the rewarded and
                // interstitial types together; the two single-type checks below then add only the
                // types that have placements.
                if (!registry.hasNetworksFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
                    throw new NetworkAdapter.ConfigurationError("No placements for Chartboost");
                } else {
                    if (registry.hasNetworksFor(Constants.AdType.INTERSTITIAL)) {
                        this.configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
                    }

                    if (registry.hasNetworksFor(Constants.AdType.REWARDED)) {
                        this.configuredAdTypes.add(Constants.AdType.REWARDED);
                    }

                }
            } else {
                throw new NetworkAdapter.ConfigurationError("App id or signature not defined.");
            }
        }
    }

    /**
     * Starts the SDK in a fixed order: credentials, mediation tag, optional framework, delegate,
     * then the Activity lifecycle calls and logging level.
     */
    @Override
    public void onStart() {
        Activity activity = this.getContextReference().activity;
        if (activity == null) {
            // Without an Activity the start is recorded as failed instead of throwing.
            this.adapterStarted.set(false);
        } else {
            this.delegate = new ChartboostAdapter.CallbackDelegate();
            Activity hostActivity = this.getContextReference().activity;
            Chartboost.startWithAppId(hostActivity, this.appId, this.appSignature);
            // Tags the SDK session as running under a mediation layer.
            Chartboost.setMediation(Chartboost.CBMediation.CBMediationHeyZap, "2.3.0");
            // Tell Chartboost which plugin framework hosts the SDK, if any
            if (!TextUtils.isEmpty(MediationSettings.framework)) {
                Chartboost.CBFramework cbFramework;
                // Only the three listed framework names are passed on; any other non-empty value
                // leaves the SDK framework unset.
                switch(MediationSettings.framework) {
                    case "unity3d":
                        cbFramework = Chartboost.CBFramework.CBFrameworkUnity;
                        Chartboost.setFramework(cbFramework, MediationSettings.frameworkVersion);
                        break;
                    case "air":
                        cbFramework = Chartboost.CBFramework.CBFrameworkAir;
                        Chartboost.setFramework(cbFramework, MediationSettings.frameworkVersion);
                        break;
                    case "cordova":
                        cbFramework = Chartboost.CBFramework.CBFrameworkCordova;
                        Chartboost.setFramework(cbFramework, MediationSettings.frameworkVersion);
                        break;
                    default:
                        break;
                }
            }

            // The delegate is registered before any cache request is possible, so load callbacks
            // always have a receiver.
            Chartboost.setDelegate(this.delegate);
            Chartboost.onCreate(hostActivity);
            Chartboost.onStart(hostActivity);
            // Mirrors the app logger: ALL when logging is enabled, NONE otherwise.
            Chartboost.setLoggingLevel(Logger.isEnabled() ? CBLogging.Level.ALL : CBLogging.Level.NONE);
            // Started is set right after the start calls without waiting for didInitialize.
            this.adapterStarted.set(true);
        }
    }

    /**
     * Returns the future at once; for interstitial and rewarded it is completed later by the
     * delegate, and for every other outcome it is already set before returning.
     */
    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        Constants.AdType adType = fetchOptions.getAdType();
        // The custom placement id serves as the Chartboost location string; a null or empty one
        // fails the fetch immediately with a configuration error.
        String location = fetchOptions.getCustomPlacementId();
        SettableFuture<DisplayableFetchResult> networkFetchFuture = SettableFuture.create();
        if (TextUtils.isEmpty(location)) {
            networkFetchFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No location found.")));
        } else {
            DisplayableFetchResult errorResult;
            switch(adType) {
                case INTERSTITIAL:
                case REWARDED:
                    // The key uses the same type and location that the delegate passes to
                    // findCachedAd, so the later callback finds this entry.
                    ChartboostAdapter.AdTypeLocationKey key = new ChartboostAdapter.AdTypeLocationKey(adType, location);

                    ChartboostAdapter.CachedAdBase cachedAd = null;
                    switch (adType) {
                        case INTERSTITIAL:
                            cachedAd = new InterstitialCachedAd(location, networkFetchFuture);
                            break;
                        case REWARDED:
                            cachedAd = new RewardedCachedAd(location, networkFetchFuture);
                            break;
                        default:
                            Logger.warn("createCachedAdForAdType called with unsupported ad type: " + adType);
                    }
                    // The entry is stored before cacheAd so that a callback fired by the cache
                    // request can already find it.
                    this.cachedAds.put(key, cachedAd);
                    // The future stays unset until didCacheInterstitial, didCacheRewardedVideo or
                    // one of the didFailToLoad callbacks completes it.
                    cachedAd.cacheAd();
                    break;
                case BANNER:
                    errorResult = new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Chartboost does not support banners"));
                    networkFetchFuture.set(errorResult);
                    break;
                case UNKNOWN:
                    errorResult = new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Unknown ad type? We shouldn't get here"));
                    networkFetchFuture.set(errorResult);
                default:
                    break;
            }
        }

        return networkFetchFuture;
    }

    @Override
    public void setGdprConsent(int consent) {
        // Maps the integer consent: 0 becomes NO_BEHAVIORAL, 1 becomes YES_BEHAVIORAL, and 2 or
        // any other value becomes UNKNOWN.
        switch(consent) {
            case 0:
                Chartboost.setPIDataUseConsent(this.getContextReference().getApp(), Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);
                break;
            case 1:
                Chartboost.setPIDataUseConsent(this.getContextReference().getApp(), Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);
                break;
            case 2:
            default:
                Chartboost.setPIDataUseConsent(this.getContextReference().getApp(), Chartboost.CBPIDataUseConsent.UNKNOWN);
        }

    }

    /**
     * Groups SDK impression errors into mediation failure kinds: session, host activity,
     * orientation, visibility and cancellation problems count as configuration errors; for example
     * NO_AD_FOUND becomes NO_FILL and TOO_MANY_CONNECTIONS becomes REMOTE_ERROR, while any
     * unlisted value becomes UNKNOWN.
     */
    public static RequestFailure toRequestFailure(CBError.CBImpressionError error) {
        switch(error) {
            case WRONG_ORIENTATION:
            case SESSION_NOT_STARTED:
            case NO_HOST_ACTIVITY:
            case IMPRESSION_ALREADY_VISIBLE:
            case FIRST_SESSION_INTERSTITIALS_DISABLED:
            case USER_CANCELLATION:
                return RequestFailure.CONFIGURATION_ERROR;
            case INTERNAL:
                return RequestFailure.INTERNAL;
            case INTERNET_UNAVAILABLE:
            case NETWORK_FAILURE:
                return RequestFailure.NETWORK_ERROR;
            case TOO_MANY_CONNECTIONS:
                return RequestFailure.REMOTE_ERROR;
            case NO_AD_FOUND:
                return RequestFailure.NO_FILL;
            default:
                return RequestFailure.UNKNOWN;
        }
    }

    /**
     * Building a fresh key per lookup works because AdTypeLocationKey compares by value; the
     * result is null for a location that was never fetched for that type.
     */
    private ChartboostAdapter.CachedAdBase findCachedAd(Constants.AdType adType, String location) {
        ChartboostAdapter.AdTypeLocationKey key = new ChartboostAdapter.AdTypeLocationKey(adType, location);
        return this.cachedAds.get(key);
    }

    public final class CallbackDelegate extends ChartboostDelegate {
        public CallbackDelegate() {
        }

        /**
         * Sets the same flag that onStart already set after its start calls.
         */
        public final void didInitialize() {
            ChartboostAdapter.this.adapterStarted.set(true);
        }

        /**
         * Returns true for every location, so the SDK never blocks an interstitial request.
         */
        public final boolean shouldRequestInterstitial(String location) {
            return true;
        }

        public final boolean shouldDisplayInterstitial(String location) {
            return true;
        }

        /**
         * Completes the fetch with the mapped failure kind and the error's enum name as message;
         * if show already built an AdDisplay, the display also reports ERROR.
         */
        public final void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            ChartboostAdapter.CachedAdBase cachedAd = ChartboostAdapter.this.findCachedAd(Constants.AdType.INTERSTITIAL, location);
            if (cachedAd != null) {
                cachedAd.future.set(new DisplayableFetchResult(new FetchFailure(ChartboostAdapter.toRequestFailure(error), error.name())));
                if (cachedAd.adDisplay != null) {
                    cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.ERROR);
                }
            }

        }

        /**
         * Reports SUCCESS on the AdDisplay that show created for this interstitial location.
         */
        public final void didDisplayInterstitial(String location) {
            ChartboostAdapter.CachedAdBase cachedAd = ChartboostAdapter.this.findCachedAd(Constants.AdType.INTERSTITIAL, location);
            if (cachedAd != null) {
                cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }

        }

        /**
         * Completes the fetch with the cached ad itself as the displayable result, which the
         * mediation layer later calls show on.
         */
        public final void didCacheInterstitial(String location) {
            ChartboostAdapter.CachedAdBase cachedAd = ChartboostAdapter.this.findCachedAd(Constants.AdType.INTERSTITIAL, location);
            if (cachedAd != null) {
                cachedAd.future.set(new DisplayableFetchResult(cachedAd));
            }

        }

        public final void didClickInterstitial(String location) {
            ChartboostAdapter.CachedAdBase cachedAd = ChartboostAdapter.this.findCachedAd(Constants.AdType.INTERSTITIAL, location);
            if (cachedAd != null) {
                cachedAd.adDisplay.clickEventStream.sendEvent(true);
            }

        }

        /**
         * Close is not forwarded; closeListener is set in didDismissInterstitial instead.
         */
        public final void didCloseInterstitial(String location) {
        }

        public final void didDismissInterstitial(String location) {
            ChartboostAdapter.CachedAdBase cachedAd = ChartboostAdapter.this.findCachedAd(Constants.AdType.INTERSTITIAL, location);
            if (cachedAd != null) {
                // Dismissal completes the close listener with true for the interstitial at this
                // location.
                cachedAd.adDisplay.closeListener.set(true);
            }

        }

        public final boolean shouldDisplayRewardedVideo(String location) {
            return true;
        }

        /**
         * Completes the rewarded fetch with the cached ad itself, matching the interstitial cache
         * callback.
         */
        public final void didCacheRewardedVideo(String location) {
            ChartboostAdapter.CachedAdBase cachedAd = ChartboostAdapter.this.findCachedAd(Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                cachedAd.future.set(new DisplayableFetchResult(cachedAd));
            }

        }

        /**
         * Same handling as the interstitial load failure, but looked up under the REWARDED type.
         */
        public final void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            ChartboostAdapter.CachedAdBase cachedAd = ChartboostAdapter.this.findCachedAd(Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                cachedAd.future.set(new DisplayableFetchResult(new FetchFailure(ChartboostAdapter.toRequestFailure(error), error.name())));
                if (cachedAd.adDisplay != null) {
                    cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.ERROR);
                }
            }

        }

        public final void didDisplayRewardedVideo(String location) {
            ChartboostAdapter.CachedAdBase cachedAd = ChartboostAdapter.this.findCachedAd(Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }

        }

        /**
         * The reward amount is ignored; completion only sets the reward listener to true.
         */
        public final void didCompleteRewardedVideo(String location, int reward) {
            ChartboostAdapter.CachedAdBase cachedAd = ChartboostAdapter.this.findCachedAd(Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                cachedAd.adDisplay.rewardListener.set(true);
            }

        }

        public final void didDismissRewardedVideo(String location) {
            ChartboostAdapter.CachedAdBase cachedAd = ChartboostAdapter.this.findCachedAd(Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                cachedAd.adDisplay.closeListener.set(true);
            }

        }

        /**
         * Close is not forwarded; didDismissRewardedVideo sets closeListener instead.
         */
        public final void didCloseRewardedVideo(String location) {
        }

        public final void didClickRewardedVideo(String location) {
            ChartboostAdapter.CachedAdBase cachedAd = ChartboostAdapter.this.findCachedAd(Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                cachedAd.adDisplay.clickEventStream.sendEvent(true);
            }

        }

        /**
         * Click recording failures are not reported to the mediation layer.
         */
        public final void didFailToRecordClick(String location, CBError.CBClickError error) {
        }
    }

    /**
     * Rewarded variant: caches through the SDK's rewarded call and shows only when the SDK reports
     * a video ready for the placement.
     */
    public final class RewardedCachedAd extends ChartboostAdapter.CachedAdBase {
        public RewardedCachedAd(String placement, SettableFuture<DisplayableFetchResult> future) {
            super(placement, future);
        }

        @Override
        public final void cacheAd() {
            Chartboost.cacheRewardedVideo(this.placement);
        }

        @Override
        public final void showAd() {
            // If no video is ready, show still returns the AdDisplay, which receives ERROR at once
            // instead of waiting for a callback.
            if (Chartboost.hasRewardedVideo(this.placement)) {
                Chartboost.showRewardedVideo(this.placement);
            } else {
                Logger.warn("Chartboost Rewarded Ad is not ready");
                this.adDisplay.displayEventStream.sendEvent(DisplayResult.ERROR);
            }

        }
    }

    /**
     * Interstitial variant with the same ready check as the rewarded one, but logging the missing
     * ad as an error.
     */
    public final class InterstitialCachedAd extends ChartboostAdapter.CachedAdBase {
        public InterstitialCachedAd(String placement, SettableFuture<DisplayableFetchResult> future) {
            super(placement, future);
        }

        @Override
        public final void cacheAd() {
            Chartboost.cacheInterstitial(this.placement);
        }

        @Override
        public final void showAd() {
            // If nothing is cached, the AdDisplay receives ERROR immediately and the SDK show call
            // is skipped.
            if (Chartboost.hasInterstitial(this.placement)) {
                Chartboost.showInterstitial(this.placement);
            } else {
                Logger.error("Chartboost Interstitial Ad is not ready");
                this.adDisplay.displayEventStream.sendEvent(DisplayResult.ERROR);
            }

        }
    }

    /**
     * Holds the placement, the fetch future that the delegate completes, and the AdDisplay created
     * on each show; subclasses supply only the SDK cache and show calls.
     */
    public abstract class CachedAdBase implements CachedAd {
        public String placement;
        public SettableFuture<DisplayableFetchResult> future;
        public AdDisplay adDisplay;

        public CachedAdBase(String placement, SettableFuture<DisplayableFetchResult> future) {
            this.placement = placement;
            this.future = future;
        }

        public abstract void cacheAd();

        public abstract void showAd();

        /**
         * Expiry is not tracked, so the listener is ignored.
         */
        @Override
        public void setExpiryListener(CachedAd.ExpiryListener expiryListener) {
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions) {
            // A fresh AdDisplay is built per show call and assigned before showAd, because showAd
            // and the later delegate callbacks write their events into this field.
            this.adDisplay = AdDisplay.newBuilder().build();
            this.showAd();
            return this.adDisplay;
        }
    }

    // Map key for cached ads: ad type plus Chartboost location
    public final class AdTypeLocationKey {
        public Constants.AdType adType;
        public String location;

        public AdTypeLocationKey(Constants.AdType adtype, String location) {
            this.adType = adtype;
            this.location = location;
        }

        /**
         * Equal only for the exact same class, the same ad type by identity and locations that are
         * both null or equal strings, which is what lets findCachedAd match keys built separately.
         */
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null) {
                return false;
            } else if (ChartboostAdapter.AdTypeLocationKey.class != obj.getClass()) {
                return false;
            } else {
                ChartboostAdapter.AdTypeLocationKey other = (ChartboostAdapter.AdTypeLocationKey)obj;
                if (this.adType != other.adType) {
                    return false;
                } else {
                    if (this.location == null) {
                        if (other.location != null) {
                            return false;
                        }
                    } else if (!this.location.equals(other.location)) {
                        return false;
                    }

                    return true;
                }
            }
        }

        @Override
        public final int hashCode() {
            // Combines 31 times the type hash with the location hash, with null fields counting as
            // zero; for example a null type and location "ab" give 0 + 3105 = 3105, and equal keys
            // always give equal sums.
            int result = 31 * (this.adType != null ? this.adType.hashCode() : 0);
            result += (this.location == null ? 0 : this.location.hashCode());
            return result;
        }

        @Override
        public final String toString() {
            return "AdTypeToLocation{adType=" + this.adType + ", location='" + this.location + "'}";
        }
    }
}
