/*
 * Mediation adapter that connects the SDK's network layer to the Vungle SDK for interstitial and
 * rewarded ads. onInit checks the Vungle build's version code and reads the app ID, and onStart
 * then calls Vungle.init asynchronously. The init callback completes adapterStarted, applies any
 * GDPR consent that arrived too early and builds the shared AdConfig. Each fetch creates a
 * VungleAd that acts as the load callback and completes its own future. When shown, that VungleAd
 * plays its placement with the shared AdConfig and passes play events on to its AdDisplay.
 */
package com.fyber.fairbid.sdk.adcolony;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class VungleAdapter extends NetworkAdapter {

    public static final EnumSet<Constants.AdType> SUPPORTED_AD_TYPES = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);

    public static final List<String> REQUIRED_PERMISSIONS = Arrays.asList(
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET");

    public static final List<String> ACTIVITIES = Collections.singletonList("com.vungle.warren.ui.VungleActivity");
    private static final String SDK_CLASS = "com.vungle.warren.Vungle";

    /**
     * Read by reflection from the Vungle BuildConfig when the class loads, with "0" as the
     * fallback value; it is also reported in the consent log line.
     */
    public static String MARKETING_VERSION =
            AppInfo.getStaticStringField("com.vungle.warren.BuildConfig", "VERSION_NAME", "0");
    private static final String REQUIRED_VERSION_CODE_AS_STRING = "60324";
    /**
     * Parsed once from the string constant; onInit rejects any Vungle build whose numeric
     * VERSION_CODE is below this.
     */
    private static final int REQUIRED_VERSION_CODE = Integer.parseInt(REQUIRED_VERSION_CODE_AS_STRING);

    /**
     * Consent value held until Vungle.init succeeds; the initial -1 falls into the default branch
     * of setGdprConsent and so changes nothing at start.
     */
    public int pendingGdprConsent = -1;
    public String appId;
    /**
     * Shared by every VungleAd's show call and assigned only in the init success callback, so it
     * stays null until start has succeeded.
     */
    public AdConfig adConfig;

    @Override
    public Network getNetwork() {
        return Network.VUNGLE;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return SUPPORTED_AD_TYPES;
    }

    @Override
    public String getMarketingVersion() {
        return MARKETING_VERSION;
    }

    @Override
    public boolean isOnBoard() {
        return AppInfo.isClassAvailable(SDK_CLASS);
    }

    @Override
    public List<String> getActivities() {
        return ACTIVITIES;
    }

    @Override
    public List<String> getPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return SUPPORTED_AD_TYPES;
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_vungle;
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Only the app_id key is needed here; placement ids come with each fetch through
        // FetchOptions.
        return !isConfigEmpty("app_id");
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("App ID: " + getConfiguration().getValue("app_id"));
    }

    @Override
    public void onInit() throws ConfigurationError {
        // If the fallback "0" comes back, it parses to 0 and fails the minimum check below rather
        // than the parse check.
        String sdkVersionCodeAsString = AppInfo.getStaticStringField("com.vungle.warren.BuildConfig", "VERSION_CODE", "0");

        try {
            int sdkVersionCode = Integer.parseInt(sdkVersionCodeAsString);

            if (sdkVersionCode < REQUIRED_VERSION_CODE) {
                Log.e("FairBid", "Vungle 4.x and 5.x not supported, please update to Vungle 6.3.24+");
                // This is not a NumberFormatException, so it passes the catch below and leaves
                // onInit directly.
                throw new ConfigurationError("Vungle version too low!");
            }

        } catch (NumberFormatException e) {
            String tag = "VungleAdapter";

            // A VERSION_CODE that is not a plain integer ends init here as a configuration error.
            Logger.debug(String.format("%s checkVersionCode error: + %s", tag, e.getLocalizedMessage()));
            throw new ConfigurationError("Vungle version isn't exists!");
        }

        AdapterConfiguration configuration = getConfiguration();

        // Stored for onStart, which passes it to Vungle.init; an empty or missing value stops init
        // before any SDK call.
        appId = configuration.getValue("app_id");
        if (TextUtils.isEmpty(appId)) {
            throw new ConfigurationError("Vungle App ID not present.");
        }

        // Raises the Android log level of the three Vungle tags to VERBOSE only while the SDK's
        // own logger is enabled.
        if (Logger.isEnabled()) {
            System.setProperty("log.tag.Vungle", "VERBOSE");
            System.setProperty("log.tag.VungleDevice", "VERBOSE");
            System.setProperty("log.tag.VungleDebug", "VERBOSE");
        }
    }

    @Override
    public boolean isAdapterStartAsync() {
        // Start completes when Vungle's init callback sets or fails adapterStarted, not when
        // onStart returns.
        return true;
    }

    @Override
    public void onStart() {
        Context applicationContext = getContextReference().getApp().getApplicationContext();

        // Runs after Vungle.init finishes; inside it, consent is applied first, and adapterStarted
        // is set last so adConfig already exists when start is reported.
        InitCallback initCallback = new InitCallback() {
            @Override
            public void onSuccess() {
                String tag = "VungleAdapter";

                Logger.debug(String.format("%s onSuccess:", tag));

                // Applies consent recorded by an earlier setGdprConsent call made while the SDK
                // was not yet initialized.
                setGdprConsent(pendingGdprConsent);

                adConfig = new AdConfig();
                adConfig.setMuted(false);
                adConfig.setAutoRotate(true);

                adapterStarted.set(true);
            }

            @Override
            public void onError(Throwable cause) {
                Logger.error("Vungle failed to start: ", cause);
                // Fails the start future with Vungle's own cause.
                adapterStarted.setException(cause);
            }

            @Override
            public void onAutoCacheAdAvailable(String s) {
            }
        };

        // Uses the application context and the appId that onInit has checked to be non-empty, so
        // onInit must run first.
        Vungle.init(appId, applicationContext, initCallback);
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        SettableFuture<DisplayableFetchResult> future = SettableFuture.create();

        Constants.AdType adType = fetchOptions.getAdType();

        String placementId = fetchOptions.getCustomPlacementId();

        // A null or empty placement id fails the future at once and never reaches Vungle.
        if (TextUtils.isEmpty(placementId)) {
            future.setException(new Exception("Empty placement id"));
            return future;
        }

        Logger.debug(String.format("%s performNetworkFetch - placemntId : %s",
                "VungleAdapter", placementId));

        // Any ad type other than REWARDED is loaded without reward reporting.
        boolean isRewarded = adType == Constants.AdType.REWARDED;

        // The VungleAd is both the cached ad and the load callback, so its own future is what the
        // caller waits on.
        VungleAd vungleAd = new VungleAd(placementId, AdDisplay.newBuilder().build(), isRewarded);

        Vungle.loadAd(vungleAd.placementId, vungleAd);

        // Completes in onAdLoad with the ad itself or in onError with a no-fill failure; both set
        // a value rather than an exception.
        return vungleAd.future;
    }

    @Override
    public void setGdprConsent(int consent) {
        Locale locale = Locale.ENGLISH;

        Logger.debug(String.format(locale, "Vungle SDK v%s called with gdprConsent = %s",
                getMarketingVersion(), consent));

        // Consent is pushed to Vungle only after init: 1 maps to opted in and 0 to opted out, both
        // sent with consent message version "1.0.0".
        if (Vungle.isInitialized()) {
            switch (consent) {
                case 1:
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                    return;
                case 0:
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                    return;
                // Any other value while initialized is ignored and is not stored as pending.
                default:
                    return;
            }
        }

        Logger.debug("Vungle does not support setting the GDPR consent before starting. " +
                "Keeping it for after start...");
        // Overwrites any earlier pending value, so only the latest consent given before init is
        // applied in onSuccess.
        pendingGdprConsent = consent;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Holds one loaded placement and its AdDisplay: load events complete future, and play events
     * drive adDisplay.
     */
    public final class VungleAd implements CachedAd, LoadAdCallback {
        public final String placementId;
        public final SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
        public AdDisplay adDisplay;
        public boolean rewarded;

        /**
         * Passed to Vungle.playAd in show, so these events arrive only after that call.
         */
        public PlayAdCallback playAdCallback = new PlayAdCallback() {
            @Override
            public void onAdEnd(String placementRefId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                Logger.debug(String.format("%s onAdEnd", "VungleAdapter"));

                // At ad end the order is click (if the call to action was tapped), then the reward
                // result for rewarded ads, then close, which is always set to true.
                if (wasCallToActionClicked) {
                    adDisplay.clickEventStream.sendEvent(true);
                }

                // The reward listener gets false when Vungle reports the view was not successful,
                // so a rewarded ad that is not fully watched still resolves the reward.
                if (rewarded) {
                    adDisplay.rewardListener.set(wasSuccessfulView);
                }

                adDisplay.closeListener.set(true);
            }

            @Override
            public void onAdStart(String placementRefId) {
                Logger.debug(String.format("%s onAdStart", "VungleAdapter"));

                // The start of play counts as a successful display.
                adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }

            @Override
            public void onError(String placementRefId, Throwable cause) {
                String tag = "VungleAdapter";

                Logger.debug(String.format("%s onError: %s", tag, cause.getLocalizedMessage()));

                // Play errors go to the display stream as an internal error carrying Vungle's
                // message.
                DisplayResult result = new DisplayResult(new DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR, cause.getLocalizedMessage(), null));
                adDisplay.displayEventStream.sendEvent(result);
            }
        };

        public VungleAd(String placementId, AdDisplay adDisplay, boolean rewarded) {
            this.placementId = placementId;
            this.adDisplay = adDisplay;
            this.rewarded = rewarded;
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult,
                              DisplayOptions displayOptions) {
            Logger.debug(String.format("%s show", "VungleAdapter"));

            // Plays by placement id with the adapter-wide adConfig; the returned AdDisplay is
            // filled in later by playAdCallback.
            Vungle.playAd(placementId, adConfig, playAdCallback);

            return adDisplay;
        }

        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {
        }

        @Override
        public void onAdLoad(String placementReferenceId) {
            String tag = "VungleAdapter";

            Logger.debug(String.format("%s onAdLoad", tag));

            // Hands this object to the fetch result so the caller can show it later.
            future.set(new DisplayableFetchResult(this));
        }

        @Override
        public void onError(String placementReferenceId, Throwable cause) {
            String tag = "VungleAdapter";

            Logger.debug(String.format("%s onError: %s", tag, cause.getLocalizedMessage()));

            // Any load error is reported as NO_FILL with Vungle's message, whatever the cause.
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, cause.getLocalizedMessage())));
        }
    }
}
