/*
 * Connects the Google Mobile Ads SDK to the mediation layer for interstitial, rewarded and banner
 * ads. onInit checks for an Activity, an app ID and ad units, and records which ad types can be
 * used. onStart initializes the SDK, takes its single shared rewarded instance and opens the
 * rewarded gate. performNetworkFetch builds each ad on the UI-thread executor and attaches a
 * listener. It then forwards that listener's fetchResult future into the future it returns. The
 * listeners turn SDK callbacks into cached ads and display events. gdprConsent and the static
 * testDeviceIds are read each time a request is built.
 */
package com.fyber.fairbid.sdk.adcolony;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fyber.fairbid.ads.CreativeSize;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.banner.SupportedCreativeSizes;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.FutureUtils;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.AppInfo;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.NetworkRegistry;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public class AdMobNetworkAdapter
    extends NetworkAdapter
{
    /**
     * Static, so it is shared by every adapter instance. Each id is added to every request that
     * createAdRequestBuilder builds, and an empty list adds none.
     */
    public static List<String> testDeviceIds = new ArrayList<>();
    /**
     * Starts empty and is filled only by onInit, so getConfiguredAdTypeCapabilities reports no
     * types until onInit has passed its checks.
     */
    public final EnumSet<Constants.AdType> adTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * Null until onStart takes the SDK's shared instance. Every rewarded listener and
     * RewardedCachedAd is attached to this same object.
     */
    public RewardedVideoAd rewardedVideoAd;
    // The rewarded video ad is a single shared instance, so only one fetch may run until the ad is closed
    public final AtomicReference<Boolean> rewardedFetchAllowed = new AtomicReference<>(false);
    /**
     * Written by setGdprConsent, and -1 until then. Only the value 1 leaves out the
     * non-personalized extras in createAdRequestBuilder, so -1, 0 or any other number all give
     * non-personalized requests.
     */
    public int gdprConsent = -1;

    // Maps AdMob load error codes onto FairBid fetch failures
    public static FetchFailure toFetchFailure(int admobErrorCode) {
        RequestFailure requestFailure;
        String errorName;
        // Codes 0 to 3 each get their own failure type and name, and any other code, negative or
        // larger, falls to UNKNOWN. For example, code 3 gives NO_FILL named NO_FILL, while code 7
        // gives UNKNOWN named UNKNOWN.
        switch (admobErrorCode) {
            case 0:
                requestFailure = RequestFailure.INTERNAL;
                errorName = "INTERNAL_ERROR";
                break;
            case 1:
                requestFailure = RequestFailure.CONFIGURATION_ERROR;
                errorName = "INVALID_REQUEST";
                break;
            case 2:
                requestFailure = RequestFailure.NETWORK_ERROR;
                errorName = "NETWORK_ERROR";
                break;
            case 3:
                requestFailure = RequestFailure.NO_FILL;
                errorName = "NO_FILL";
                break;
            default:
                requestFailure = RequestFailure.UNKNOWN;
                errorName = "UNKNOWN";
                break;
        }
        return new FetchFailure(requestFailure, errorName);
    }

    /**
     * This accessor and the static ones after it, down to rewardedFetchAllowedOf, each return one
     * field or getter of the adapter passed in. The runnables and inner classes call them with
     * AdMobNetworkAdapter.this.
     */
    public static ContextReference contextReferenceOf(AdMobNetworkAdapter adMobNetworkAdapter) {
        return adMobNetworkAdapter.getContextReference();
    }

    /**
     * With no fetch options or no banner options, the size defaults to BANNER_HEIGHT_50. Otherwise
     * it is the creative size configured for this network. Each known size maps to one AdSize. For
     * example, BANNER_HEIGHT_90 gives LEADERBOARD and BANNER_320_50 gives BANNER.
     */
    public static AdSize toAdSize(AdMobNetworkAdapter adMobNetworkAdapter, FetchOptions fetchOptions) {
        CreativeSize creativeSize;

        if (fetchOptions == null || fetchOptions.getInternalBannerOptions() == null) {
            creativeSize = CreativeSize.BANNER_HEIGHT_50;
        } else {
            creativeSize = fetchOptions.getInternalBannerOptions().getCreativeSize(adMobNetworkAdapter.getNetwork());
        }
        CreativeSize bannerType = creativeSize;

        if (bannerType.equals(SupportedCreativeSizes.ADMOB_CS_BANNER) || bannerType.equals(CreativeSize.BANNER_320_50) || bannerType.equals(CreativeSize.BANNER_HEIGHT_50)) {
            return AdSize.BANNER;
        } else if (bannerType.equals(SupportedCreativeSizes.ADMOB_CS_FULL_BANNER)) {
            return AdSize.FULL_BANNER;
        } else if (bannerType.equals(SupportedCreativeSizes.ADMOB_CS_LARGE_BANNER)) {
            return AdSize.LARGE_BANNER;
        } else if (bannerType.equals(SupportedCreativeSizes.ADMOB_CS_MEDIUM_RECTANGLE)) {
            return AdSize.MEDIUM_RECTANGLE;
        } else if (bannerType.equals(SupportedCreativeSizes.ADMOB_CS_LEADERBOARD) || bannerType.equals(CreativeSize.BANNER_HEIGHT_90)) {
            return AdSize.LEADERBOARD;
        } else if (bannerType.equals(SupportedCreativeSizes.ADMOB_CS_WIDE_SKYSCRAPER)) {
            return AdSize.WIDE_SKYSCRAPER;
        } else if (bannerType.equals(CreativeSize.SMART_BANNER)) {
            return AdSize.SMART_BANNER;
        } else {
            return AdSize.BANNER;
        }
    }

    /**
     * Builds a fresh builder on each call, so the test devices, child-directed flag, location and
     * consent extras match the adapter's state at that moment. Every fetch path calls it right
     * before loadAd.
     */
    public static AdRequest.Builder createAdRequestBuilder(AdMobNetworkAdapter adMobNetworkAdapter) {
        AdRequest.Builder builder = new AdRequest.Builder();

        for (String testDeviceId : testDeviceIds) {
            builder.addTestDevice(testDeviceId);
        }

        builder.setRequestAgent("SampleMediation");

        // The request is tagged child-directed when the app config says so, or when this value is
        // exactly the string enabled. Any other value, including null, leaves the tag unset.
        String coppaValue = adMobNetworkAdapter.getConfiguration().getValue("coppa_enabled");
        if (AppInfo.isChildDirected(adMobNetworkAdapter.adsConfig) || "enabled".equals(coppaValue)) {
            builder.tagForChildDirectedTreatment(true);
        }

        // A null location is skipped, so the request then carries no location.
        Location location = adMobNetworkAdapter.locationProvider.location;
        if (location != null) {
            builder.setLocation(location);
        }

        // Without explicit consent only non-personalized ads are requested
        if (adMobNetworkAdapter.gdprConsent != 1) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }

        return builder;
    }

    /**
     * Both this and scheduledExecutor return executorService, which the fetch paths use to forward
     * listener results into the returned futures.
     */
    public static ScheduledExecutorService backgroundExecutor(AdMobNetworkAdapter adMobNetworkAdapter) {
        return adMobNetworkAdapter.executorService;
    }

    public static ScheduledExecutorService scheduledExecutor(AdMobNetworkAdapter adMobNetworkAdapter) {
        return adMobNetworkAdapter.executorService;
    }

    public static RewardedVideoAd rewardedVideoAdOf(AdMobNetworkAdapter adMobNetworkAdapter) {
        return adMobNetworkAdapter.rewardedVideoAd;
    }

    /**
     * Both this and uiThreadExecutorOf return uiThreadExecutorService, on which every ad object
     * here is created, loaded and shown.
     */
    public static ExecutorService uiThreadExecutorFor(AdMobNetworkAdapter adMobNetworkAdapter) {
        return adMobNetworkAdapter.uiThreadExecutorService;
    }

    public static ExecutorService uiThreadExecutorOf(AdMobNetworkAdapter adMobNetworkAdapter) {
        return adMobNetworkAdapter.uiThreadExecutorService;
    }

    /**
     * Returns the rewarded gate untyped; the rewarded listener uses it to reopen fetching.
     */
    public static AtomicReference rewardedFetchAllowedOf(AdMobNetworkAdapter adMobNetworkAdapter) {
        return adMobNetworkAdapter.rewardedFetchAllowed;
    }

    /**
     * Credentials count as present when isConfigEmpty reports app_id as not empty. onInit fails
     * with an error when the same value is empty.
     */
    @Override public boolean areCredentialsAvailable() {
        return !isConfigEmpty("app_id");
    }

    @Override public List<String> getActivities() {
        return Collections.singletonList("com.google.android.gms.ads.AdActivity");
    }

    /**
     * Lists all three types the adapter can serve. getConfiguredAdTypeCapabilities, by contrast,
     * lists only those that onInit found ad units for.
     */
    @Override public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER, Constants.AdType.REWARDED);
    }

    @Override public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return adTypes;
    }

    @Override public List<String> getCredentialsInfo() {
        return Collections.singletonList("App ID: " + getConfiguration().getValue("app_id"));
    }

    @Override public int getIconResource() {
        return R.drawable.fb_ic_network_admob;
    }

    /**
     * If the Play Services class is missing at runtime, the NoClassDefFoundError is caught and 0
     * is returned. setGdprConsent can therefore still log a version.
     */
    @Override public String getMarketingVersion() {
        try {
            return Integer.toString(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        } catch (NoClassDefFoundError unused) {
            return "0";
        }
    }

    @Override public Network getNetwork() {
        return Network.ADMOB;
    }

    @Override public List<String> getPermissions() {
        return Arrays.asList("android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET");
    }

    /**
     * The SDK counts as present when its InterstitialAd class can be loaded.
     */
    @Override public boolean isOnBoard() {
        return AppInfo.isClassAvailable("com.google.android.gms.ads.InterstitialAd");
    }

    @Override public boolean onBackPressed() {
        return false;
    }

    /**
     * The checks run in order, and the first one that fails throws. There must be an Activity,
     * app_id must be set, and hasNetworksFor must succeed for the three types taken together. Only
     * then is each type added to adTypes, and only if the registry reports networks for that type
     * alone.
     */
    @Override public void onInit()
        throws NetworkAdapter.ConfigurationError
    {
        if (getContextReference().activity == null) {
            throw new NetworkAdapter.ConfigurationError("Context is not an Activity. Please pass an Activity to FairBid.start to enable AdMob.");
        } else if (TextUtils.isEmpty(getConfiguration().getValue("app_id"))) {
            throw new NetworkAdapter.ConfigurationError("AdMob app ID not found");
        } else {
            NetworkRegistry networkRegistry = getConfiguration().networkRegistry;
            if (!networkRegistry.hasNetworksFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER)) {
                throw new NetworkAdapter.ConfigurationError("No Ad Units found for AdMob");
            } else {
                if (networkRegistry.hasNetworksFor(Constants.AdType.INTERSTITIAL)) {
                    adTypes.add(Constants.AdType.INTERSTITIAL);
                }
                if (networkRegistry.hasNetworksFor(Constants.AdType.REWARDED)) {
                    adTypes.add(Constants.AdType.REWARDED);
                }

                if (networkRegistry.hasNetworksFor(Constants.AdType.BANNER)) {
                    adTypes.add(Constants.AdType.BANNER);
                }
            }
        }
    }

    /**
     * Must run before any fetch. Until the gate is set true here it stays false, so a rewarded
     * fetch fails at once with the not-until-closed message and never touches the still-null
     * rewardedVideoAd.
     */
    @Override public void onStart() {
        MobileAds.initialize(getContextReference().getApp(), getConfiguration().getValue("app_id"));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContextReference().getApp());
        rewardedFetchAllowed.set(true);
    }

    /**
     * Every path returns the same future. A failure is set on it directly for a null context, an
     * empty placement, a blocked rewarded fetch or an unsupported type. The other paths hand the
     * work to the UI-thread executor and return before the ad loads. The future is completed
     * later, when the listener's fetchResult is forwarded into it.
     */
    @Override public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        FetchFailure fetchFailure;
        final SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
        Constants.AdType adType = fetchOptions.getAdType();
        // A null application context ends the fetch with a CONFIGURATION_ERROR carrying the
        // message No Activity.
        final Context appContext = getContextReference().getApp();

        if (appContext == null) {
            fetchFailure = new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity");
        } else {
            // The custom placement id serves as the ad unit id. TextUtils.isEmpty treats both null
            // and an empty string as missing, which ends the fetch with Ad Unit not found.
            final String placementId = fetchOptions.getCustomPlacementId();

            if (!TextUtils.isEmpty(placementId)) {

                switch (adType) {
                    case INTERSTITIAL:
                        // The interstitial is created, configured and loaded on the UI thread. Its
                        // listener is attached before loadAd so that no load callback is missed.
                        uiThreadExecutorService.submit(new Runnable() { @Override public final void run() {
                            InterstitialAd interstitialAd = new InterstitialAd(appContext);
                            interstitialAd.setAdUnitId(placementId);

                            InterstitialListener interstitialListener = new InterstitialListener(interstitialAd);
                            interstitialAd.setAdListener(interstitialListener);

                            interstitialAd.loadAd(createAdRequestBuilder(AdMobNetworkAdapter.this).build());

                            // Forwarding happens inside the runnable because the listener only
                            // exists there. The returned future completes from onAdLoaded or
                            // onAdFailedToLoad.
                            FutureUtils.forward(interstitialListener.fetchResult, future, scheduledExecutor(AdMobNetworkAdapter.this));
                        }});
                        return future;

                    case REWARDED:
                        // compareAndSet checks and closes the gate in one atomic step, so of two
                        // concurrent rewarded fetches only one goes ahead. The gate reopens on
                        // close or on a load failure.
                        if (rewardedFetchAllowed.compareAndSet(true, false)) {
                            // The listener is created on the calling thread, so its fetchResult
                            // can be forwarded right away below without waiting for the runnable.
                            final RewardedVideoListener rewardedVideoListener = new RewardedVideoListener(rewardedVideoAd);
                            uiThreadExecutorService.submit(new Runnable() { @Override public final void run() {
                                // Each fetch replaces the shared ad's listener, so the SDK's
                                // callbacks reach only the newest listener.
                                rewardedVideoAdOf(AdMobNetworkAdapter.this).setRewardedVideoAdListener(rewardedVideoListener);
                                // A new load starts only when the shared instance holds no loaded
                                // ad.
                                if (!rewardedVideoAdOf(AdMobNetworkAdapter.this).isLoaded()) {
                                    rewardedVideoAdOf(AdMobNetworkAdapter.this).loadAd(placementId, createAdRequestBuilder(AdMobNetworkAdapter.this).build());
                                }
                            }});

                            FutureUtils.forward(rewardedVideoListener.fetchResult, future, executorService);
                            return future;
                        } else {
                            // Reached when another rewarded fetch holds the gate, or when onStart
                            // has not run. The break leads to the common failure set after the
                            // switch.
                            fetchFailure = new FetchFailure(RequestFailure.INTERNAL, "Cannot fetch again until after ad closed.");
                            break;
                        }

                    case BANNER:
                        // The AdView, its wrapper and its listener are built together, so the
                        // listener can hand the wrapper to the display result once the ad loads.
                        uiThreadExecutorService.submit(new Runnable() { @Override public final void run() {
                            AdView adView = new AdView(appContext);
                            // The wrapper keeps the application context, which getAdWidth and
                            // getAdHeight need to convert the ad size into pixels.
                            AdMobBanner adMobBanner = new AdMobBanner(contextReferenceOf(AdMobNetworkAdapter.this).getApp(), adView);
                            BannerListener bannerListener = new BannerListener(adMobBanner);

                            adView.setAdSize(toAdSize(AdMobNetworkAdapter.this, fetchOptions));
                            // A fully transparent color, so no background shows around the
                            // creative.
                            adView.setBackgroundColor(Color.TRANSPARENT);
                            adView.setAdUnitId(placementId);
                            adView.setAdListener(bannerListener);

                            // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so
                            // older devices skip this step.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                adView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
                            }

                            adView.loadAd(createAdRequestBuilder(AdMobNetworkAdapter.this).build());

                            // Banner results are forwarded on executorService through the
                            // backgroundExecutor accessor.
                            FutureUtils.forward(bannerListener.fetchResult, future, backgroundExecutor(AdMobNetworkAdapter.this));
                        }});
                        return future;

                    default:
                        // Any ad type other than the three above is rejected as a configuration
                        // error.
                        fetchFailure = new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "unsupported ad unit");
                        break;
                }
                // Only the blocked-rewarded and unsupported-type cases reach this point, after
                // breaking out of the switch.
                future.set(new DisplayableFetchResult(fetchFailure));
                return future;
            } else {
                fetchFailure = new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Ad Unit not found.");
            }
        }
        // Reached for a null context or an empty placement id.
        future.set(new DisplayableFetchResult(fetchFailure));
        return future;
    }

    /**
     * Requests built after this call use the new value, while ads already loading keep the consent
     * they were built with. The log line includes the version from getMarketingVersion.
     */
    @Override public void setGdprConsent(final int gdprConsent) {
        String msg = String.format(Locale.ENGLISH, "AdMob SDK v%s called with gdprConsent = %s", getMarketingVersion(), gdprConsent);
        Logger.debug(msg);
        this.gdprConsent = gdprConsent;
    }

    /**
     * Pairs a loaded interstitial with the display object its listener created, so the open, click
     * and close events that listener sends reach the caller of show.
     */
    public final class InterstitialCachedAd
        implements CachedAd
    {
        public final InterstitialAd interstitialAd;
        public final AdDisplay display;

        public InterstitialCachedAd(InterstitialAd interstitialAd, AdDisplay display) {
            this.interstitialAd = interstitialAd;
            this.display = display;
        }

        /**
         * Returns the display at once while the show itself runs later on the UI thread. If the ad
         * is no longer loaded by then, a NOT_READY event is sent instead.
         */
        @Override public final AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions) {
            uiThreadExecutorFor(AdMobNetworkAdapter.this).execute(new Runnable() { @Override public final void run() {
                if (InterstitialCachedAd.this.interstitialAd.isLoaded()) {
                    InterstitialCachedAd.this.interstitialAd.show();
                } else {
                    InterstitialCachedAd.this.display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                }
            }});
            return display;
        }
        @Override public final void setExpiryListener(ExpiryListener expiryListener) {

        }
    }

    /**
     * Works like InterstitialCachedAd, but it holds the shared rewarded instance. show therefore
     * plays whatever ad that instance holds when the runnable runs.
     */
    public final class RewardedCachedAd
        implements CachedAd
    {
        public final RewardedVideoAd rewardedVideoAd;
        public final AdDisplay display;

        public RewardedCachedAd(RewardedVideoAd rewardedVideoAd, AdDisplay display) {
            this.rewardedVideoAd = rewardedVideoAd;
            this.display = display;
        }

        @Override // com.fyber.fairbid.mediation.abstr.CachedAd
        public final AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions) {
            uiThreadExecutorOf(AdMobNetworkAdapter.this).execute(new Runnable() { @Override public final void run() {
                if (RewardedCachedAd.this.rewardedVideoAd.isLoaded()) {
                    RewardedCachedAd.this.rewardedVideoAd.show();
                } else {
                    RewardedCachedAd.this.display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                }
            }});
            return display;
        }
        @Override public final void setExpiryListener(ExpiryListener expiryListener) {

        }
    }

    /**
     * Used for banners. The view is already delivered through the display event when the ad loads,
     * so show only returns the display.
     */
    public final class StaticCachedAd
        implements CachedAd
    {
        public final AdDisplay display;

        public StaticCachedAd(AdDisplay display) {
            this.display = display;
        }

        @Override // com.fyber.fairbid.mediation.abstr.CachedAd
        public final AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions) {
            return display;
        }
        @Override public final void setExpiryListener(ExpiryListener expiryListener) {

        }
    }

    /**
     * Converts rewarded callbacks into the fetch future and the display's streams. On close or on
     * a load failure it reopens the rewarded gate so the next fetch can run.
     */
    public final class RewardedVideoListener
        implements RewardedVideoAdListener
    {
        public final AdDisplay display = AdDisplay.newBuilder().build();
        public final SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        public final RewardedVideoAd rewardedVideoAd;

        public RewardedVideoListener(RewardedVideoAd rewardedVideoAd) {
            this.rewardedVideoAd = rewardedVideoAd;
        }

        public final void onRewardedVideoCompleted() {

        }

        @Override public final void onRewarded(RewardItem rewardItem) {
            // Settles the reward outcome as granted. The close callback then sees it as done and
            // leaves it unchanged.
            display.rewardListener.set(true);
        }

        /**
         * If no reward arrived before close, the outcome is settled as false, so the reward result
         * is decided before the close is reported. The gate is reopened only if it is still
         * closed.
         */
        @Override public final void onRewardedVideoAdClosed() {
            if (!display.rewardListener.isDone()) {
                display.rewardListener.set(false);
            }
            display.closeListener.set(true);
            rewardedFetchAllowedOf(AdMobNetworkAdapter.this).compareAndSet(false, true);
        }

        /**
         * A load failure completes the fetch with the mapped failure. It also reopens the gate
         * with a plain set, so a new rewarded fetch can start at once.
         */
        @Override public final void onRewardedVideoAdFailedToLoad(int errorCode) {
            FetchFailure fetchFailure = toFetchFailure(errorCode);
            fetchResult.set(new DisplayableFetchResult(fetchFailure));
            rewardedFetchAllowedOf(AdMobNetworkAdapter.this).set(true);
        }

        @Override public final void onRewardedVideoAdLeftApplication() {
            // Leaving the app is reported as a click.
            display.clickEventStream.sendEvent(true);
        }

        /**
         * The cached ad shares this listener's display, so the later open, click, reward and close
         * events all reach that same object.
         */
        @Override public final void onRewardedVideoAdLoaded() {
            fetchResult.set(new DisplayableFetchResult(new RewardedCachedAd(rewardedVideoAd, display)));
        }

        @Override public final void onRewardedVideoAdOpened() {
            // Opening the ad counts as a successful display.
            display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override public final void onRewardedVideoStarted() {
        }
    }

    /**
     * The interstitial counterpart: a load completes fetchResult with a cached ad, and a failure
     * completes it with the mapped FetchFailure. Opening, leaving the app and closing feed the
     * shared display.
     */
    public final class InterstitialListener
        extends AdListener
    {
        public final AdDisplay display = AdDisplay.newBuilder().build();
        public final SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        public final InterstitialAd interstitialAd;

        public InterstitialListener(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
        }

        @Override
        public final void onAdClosed() {
            display.closeListener.set(true);
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            FetchFailure fetchFailure = toFetchFailure(errorCode);
            fetchResult.set(new DisplayableFetchResult(fetchFailure));
        }

        @Override public final void onAdLeftApplication() {
            display.clickEventStream.sendEvent(true);
        }

        @Override public final void onAdLoaded() {
            fetchResult.set(new DisplayableFetchResult(new InterstitialCachedAd(interstitialAd, display)));
        }

        @Override public final void onAdOpened() {
            display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }
    }

    /**
     * At load time the banner outcome goes both to fetchResult and to the display stream. The
     * stream gets the wrapper on success and a request error on failure.
     */
    public final class BannerListener
        extends AdListener
    {
        public final AdDisplay display = AdDisplay.newBuilder().build();
        public final SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        public final AdMobBanner banner;

        public BannerListener(AdMobBanner banner) {
            this.banner = banner;
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            FetchFailure fetchFailure = toFetchFailure(errorCode);
            fetchResult.set(new DisplayableFetchResult(fetchFailure));
            // The same failure is also sent as a REQUEST_ERROR display result, carrying the
            // failure's message and error type.
            DisplayResult result = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, fetchFailure.message, fetchFailure.errorType));
            display.displayEventStream.sendEvent(result);
        }

        @Override
        public final void onAdLoaded() {
            DisplayableFetchResult displayableFetchResult = new DisplayableFetchResult(new StaticCachedAd(display));
            fetchResult.set(displayableFetchResult);
            DisplayResult result = new DisplayResult(banner);
            display.displayEventStream.sendEvent(result);
        }

        @Override
        public final void onAdOpened() {
            display.clickEventStream.sendEvent(true);
        }
    }

    /**
     * Holds the banner's AdView for the banner layer. After destroyBanner the view is null, so
     * both sizes read 0 and getRealBannerView returns null.
     */
    public final static class AdMobBanner
        implements BannerWrapper {

        public final Context context;
        public AdView adView;

        public AdMobBanner(Context context, AdView adView) {
            this.context = context;
            this.adView = adView;
        }

        @Override // com.fyber.fairbid.common.banner.BannerWrapper
        public final boolean destroyBanner(boolean x) {
            if (adView == null) return false;
            if (x) {
                adView.destroy();
            }

            adView = null;
            return true;
        }

        @Override // com.fyber.fairbid.common.banner.BannerWrapper
        public final int getAdHeight() {
            // Converts the ad size into pixels using the stored context. A released view gives 0
            // here and in getAdWidth.
            return adView == null ? 0 : adView.getAdSize().getHeightInPixels(context);
        }

        @Override // com.fyber.fairbid.common.banner.BannerWrapper
        public final int getAdWidth() {
            return adView == null ? 0 : adView.getAdSize().getWidthInPixels(context);
        }

        @Override // com.fyber.fairbid.common.banner.BannerWrapper
        public final View getRealBannerView() {
            return adView;
        }

        @Override // com.fyber.fairbid.common.banner.BannerWrapper
        public final boolean isUsingFullWidth() {
            return false;
        }

        @Override // com.fyber.fairbid.common.banner.BannerWrapper
        public final void setSizeChangeListener(BannerWrapper.OnSizeChangeListener sizeChangeListener) {

        }
    }
}
