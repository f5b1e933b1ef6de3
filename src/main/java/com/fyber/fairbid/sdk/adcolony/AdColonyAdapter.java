/*
 * Connects the AdColony SDK to FairBid mediation for interstitial and rewarded ads. onInit reads
 * the app id and trims the configured ad types to those with zones in the network registry.
 * onStart then passes that app id, the user metadata and every zone to AdColony.configure, so
 * onInit must have run first. performNetworkFetch starts a zone request whose callbacks go to an
 * AdColonyAdListener; that listener completes the fetch future and then serves as the cached ad
 * that shows the interstitial and sends click, close, display and reward events to its AdDisplay.
 * PMN ads get tracking calls at request, fill, show and impression.
 */
package com.fyber.fairbid.sdk.adcolony;

import android.app.Application;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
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
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;
import com.fyber.fairbid.mediation.pmn.PmnTracker;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PmnAd;
import com.fyber.fairbid.user.UserInfo;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdColonyAdapter extends PMNNetworkAdapter {

    /**
     * Set only by onInit and later sent to AdColony.configure and PMN network info.
     */
    public String appId;
    /**
     * Static, so every adapter instance shares one probe result; it stays null until the first
     * setGdprConsent call that finds AdColony app options.
     */
    public static AtomicBoolean gdprConsentSupported;
    /**
     * Starts with both supported types; onInit removes a type that has no zones.
     * getConfiguredAdTypeCapabilities returns this same mutable set, so callers see those
     * removals.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes =
            EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);

    /**
     * Serializes AdColony.requestInterstitial calls from concurrent fetches on this adapter.
     */
    public Object lock = new Object();

    /**
     * A non-null failure takes precedence: given both a cached ad and a failure, the result
     * carries only the failure.
     */
    public static DisplayableFetchResult buildFetchResult(CachedAd cachedAd, FetchFailure fetchFailureReason) {
        if (fetchFailureReason != null) {
            return new DisplayableFetchResult(fetchFailureReason);
        } else {
            return new DisplayableFetchResult(cachedAd);
        }
    }

    /**
     * Delegates to buildFetchResult; the listener callbacks and the empty-zone path all build
     * their results through here.
     */
    public static DisplayableFetchResult fetchResultOf(
            CachedAd cachedAd,
            FetchFailure fetchFailureReason) {
        return buildFetchResult(cachedAd, fetchFailureReason);
    }

    @Override
    public final PMNNetworkInfo getPmnNetworkInfo(NetworkModel network, Constants.AdType adType) {
        // Returns PMN info only when the placement id is non-empty and the configuration marks it
        // as programmatic; for any other placement, including a null id, the result is null.
        String pid = network.placementId;
        if (!TextUtils.isEmpty(pid) && getConfiguration().isProgrammatic(pid)) {
            return new PMNNetworkInfo(getCanonicalName(), adType, appId, pid, null);
        }
        return null;
    }

    public boolean areCredentialsAvailable() {
        // Credentials count as available when the configuration has a non-empty app_id entry.
        return !isConfigEmpty("app_id");
    }

    public List<String> getActivities() {
        return Collections.singletonList("com.adcolony.sdk.AdColonyInterstitialActivity");
    }

    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    public List<String> getCredentialsInfo() {
        // Reads the raw configured value, so a missing id appears in this text as whatever
        // getValue returns.
        return Collections.singletonList("App ID: " + getConfiguration().getValue("app_id"));
    }

    public int getIconResource() {
        return R.drawable.fb_ic_network_adcolony;
    }

    public String getMarketingVersion() {
        return AdColony.getSDKVersion();
    }

    public Network getNetwork() {
        return Network.ADCOLONY;
    }

    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET"
        );
    }

    public boolean isOnBoard() {
        // Presence of the 3.x SDK class decides the result; the legacy package only adds a warning
        // and still yields false.
        if (AppInfo.isClassAvailable("com.adcolony.sdk.AdColony")) {
            return true;
        }
        if (AppInfo.isClassAvailable("com.jirbo.adcolony.AdColony")) {
            Logger.warn("AdColony 2.x not supported, please update to AdColony 3.x");
        }
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onInit() throws ConfigurationError {
        // AdColony.configure in onStart casts this context to Application, so a missing app is
        // rejected here first.
        if (getContextReference().getApp() == null) {
            throw new ConfigurationError("Context is null! Please pass an Activity to FairBid.start to enable adcolony.");
        }
        appId = getConfiguration().getValue("app_id");
        if (TextUtils.isEmpty(appId)) {
            throw new ConfigurationError("No App ID for AdColony");
        }
        NetworkRegistry nr = getConfiguration().networkRegistry;
        // Zones are required for the rewarded and interstitial types as this combined query
        // reports them; otherwise initialization fails before any type is trimmed.
        if (!nr.hasNetworksFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
            throw new ConfigurationError("No Zone ID for AdColony");
        }
        // Each type is checked on its own so one type can stay enabled after the other is dropped.
        if (!nr.hasNetworksFor(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.remove(Constants.AdType.INTERSTITIAL);
        }
        if (!nr.hasNetworksFor(Constants.AdType.REWARDED)) {
            configuredAdTypes.remove(Constants.AdType.REWARDED);
        }
    }

    public void onStart() {
        AdColonyAppOptions appOptions = new AdColonyAppOptions();

        // The origin store is set only for Amazon installs; other installs leave the option as
        // AdColony's default.
        if (AppInfo.isAmazonStore()) {
            appOptions.setOriginStore("amazon");
        }

        AdColonyUserMetadata userInfo = new AdColonyUserMetadata();

        // Age, location and postal code are passed only when UserInfo has a value, so no null
        // reaches the metadata setters.
        if (UserInfo.getAgeFromBirthdate() != null) {
            userInfo.setUserAge(UserInfo.getAgeFromBirthdate());
        }

        if (UserInfo.getLocation() != null) {
            userInfo.setUserLocation(UserInfo.getLocation());
        }

        if (UserInfo.getPostalCode() != null) {
            userInfo.setUserZipCode(UserInfo.getPostalCode());
        }

        // Any gender other than female or male, including unknown, is sent as an empty string.
        String gender = "";
        switch (UserInfo.getGender()) {
            case FEMALE:
                gender = "female";
                break;
            case MALE:
                gender = "male";
                break;
            default:
        }

        userInfo.setUserGender(gender);

        appOptions.setUserMetadata(userInfo);

        // Every rewarded and interstitial zone is registered in one configure call; a zone used in
        // a later fetch must be among them.
        Set<String> zones = getConfiguration().networkRegistry.getNetworksFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);

        // appId comes from onInit; calling onStart before onInit would pass null.
        AdColony.configure((Application) getContextReference().getApp(), appOptions, appId,
                zones.toArray(new String[zones.size()]));

        Logger.debug("AdColonyAdapter: onStart Finished");
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        final Constants.AdType adType = fetchOptions.getAdType();
        SettableFuture<DisplayableFetchResult> settableFuture = SettableFuture.create();

        Logger.debug("AdColonyAdapter: fetch called for " + fetchOptions);
        final boolean rewarded = adType == Constants.AdType.REWARDED;
        // The custom placement id is used as the AdColony zone id; when it is null or empty the
        // future completes at once with a configuration error and no SDK request is made.
        final String zid = fetchOptions.getCustomPlacementId();
        if (TextUtils.isEmpty(zid)) {
            settableFuture.set(
                    fetchResultOf(
                            null,
                            new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No zone id found.")
                    )
            );
            return settableFuture;
        }

        PmnAd pmnAd = fetchOptions.getPMNAd();
        // For PMN fills the request is tracked before the SDK call so the later fill or no-fill
        // tracking has a matching request.
        if (pmnAd != null) {
            Logger.debug("AdColonyAdapter: fetch - Requesting " + adType.name() + " for a PMN fill. PMN pmnAd: " + pmnAd);
            PmnTracker.trackRequest(pmnAd, pmnAd.pmnId);
        }

        synchronized (lock) {
            // One listener serves both ad types; the rewarded flag decides whether show registers
            // it for rewards. The listener holds the future and completes it from onRequestFilled
            // or onRequestNotFilled.
            AdColony.requestInterstitial(zid, new AdColonyAdListener(
                    this, settableFuture, rewarded, pmnAd
            ));
        }

        return settableFuture;
    }

    public void setGdprConsent(int consent) {
        // Does nothing when AdColony returns no app options, so consent set before onStart
        // configures the SDK is not stored here.
        AdColonyAppOptions appOptions = AdColony.getAppOptions();
        if (appOptions != null) {
            // Support is probed once by checking for the getGDPRConsentString method; older SDKs
            // without it keep their options unchanged apart from being set again below.
            if (gdprConsentSupported == null) {
                gdprConsentSupported = new AtomicBoolean(false);
                if (AppInfo.hasMethod(
                        "com.adcolony.sdk.AdColonyAppOptions",
                        "getGDPRConsentString")) {
                    gdprConsentSupported.set(true);
                }
            }

            if (gdprConsentSupported.get()) {
                String consentValue = null;
                // Only 0 and 1 map to a consent string; any other value, such as -1, sends null.
                switch (consent) {
                    case 0:
                        consentValue = "0";
                        break;
                    case 1:
                        consentValue = "1";
                        break;
                    default:
                }
                appOptions = appOptions.setGDPRConsentString(consentValue);
            }

            AdColony.setAppOptions(appOptions);
        }
    }

    @Override
    public boolean shouldRefetchOnExpire(CachedAd cachedAd) {
        // PMN ads are not fetched again when they expire, while ordinary mediation ads (pmnAd
        // null) are; other ad types use the parent rule.
        if (cachedAd instanceof AdColonyAdListener) {
            return ((AdColonyAdListener) cachedAd).pmnAd == null;
        } else {
            return super.shouldRefetchOnExpire(cachedAd);
        }
    }

    /**
     * Acts as the SDK request callback, the reward callback and the cached ad handed back in the
     * fetch result. It holds the adapter only weakly, so a collected adapter makes fill, no-fill
     * and show callbacks return early.
     */
    public static final class AdColonyAdListener extends AdColonyInterstitialListener implements
            AdColonyRewardListener, CachedAd {

        public final WeakReference<AdColonyAdapter> adapterRef;
        public final boolean rewarded;
        public final SettableFuture<DisplayableFetchResult> future;
        /**
         * Created anew by each show call; click, close, open and reward events before the first
         * show find it null and are dropped.
         */
        public AdDisplay adDisplay;
        public AdColonyInterstitial interstitial;
        public ExpiryListener expiryListener;
        /**
         * Set only by onExpiring.
         */
        public boolean expired = false;
        public PmnAd pmnAd;

        public AdColonyAdListener(AdColonyAdapter adapter,
                                  SettableFuture<DisplayableFetchResult> future, boolean rewarded, PmnAd pmnAd) {
            this.adapterRef = new WeakReference<>(adapter);
            this.future = future;
            this.rewarded = rewarded;
            this.pmnAd = pmnAd;
        }

        public final void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);

            if (this.adDisplay != null) {
                this.adDisplay.clickEventStream.sendEvent(true);
            }
        }

        public final void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);

            if (this.adDisplay != null) {
                this.adDisplay.closeListener.set(true);
            }
        }

        public final void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);
            // The flag is set even when no expiry listener is registered yet, so the expiry is
            // still recorded.
            this.expired = true;
            if (expiryListener != null) {
                expiryListener.onExpired(true);
            }
        }

        public final void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);

            if (this.adDisplay != null) {
                this.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }

            if (pmnAd != null) {
                PmnTracker.trackImpression(pmnAd);
            }
        }

        @Override
        public final void onRequestFilled(AdColonyInterstitial ad) {
            Logger.debug("AdColonyAdapter: onRequestFilled called. PMN = " + pmnAd);
            AdColonyAdapter adapter = this.adapterRef.get();
            if (adapter == null) {
                return;
            }

            DisplayableFetchResult result = fetchResultOf(this, null);
            // The interstitial is stored before the future completes so a caller that shows as
            // soon as the result arrives finds it.
            this.interstitial = ad;

            this.future.set(result);
            if (pmnAd != null) {
                PmnTracker.trackFill(pmnAd);
            }
        }

        public final void onRequestNotFilled(AdColonyZone zone) {
            Logger.debug("AdColonyAdapter: onRequestNotFilled called. PMN = " + pmnAd);
            super.onRequestNotFilled(zone);

            AdColonyAdapter adapter = this.adapterRef.get();
            if (adapter == null) {
                return;
            }

            // A no-fill completes the fetch with a NO_FILL failure and no cached ad.
            this.future.set(
                    fetchResultOf(null, new FetchFailure(RequestFailure.NO_FILL, "NO_FILL")));
            if (pmnAd != null) {
                PmnTracker.trackRequestFailure(pmnAd, pmnAd.pmnId, "noFill");
            }
        }

        public final void onReward(AdColonyReward reward) {
            if (this.rewarded && this.adDisplay != null) {
                // The reward outcome is reported only for rewarded listeners that have been shown;
                // the global reward listener is removed in every case so it does not stay
                // registered to this ad.
                this.adDisplay.rewardListener.set(reward.success());
            }

            AdColony.removeRewardListener();
        }

        @Override
        public final void setExpiryListener(ExpiryListener listener) {
            this.expiryListener = listener;
        }

        @Override
        public final AdDisplay show(MediationRequest request,
                                    MediationResult mediationResult,
                                    DisplayOptions displayOptions) {
            if (pmnAd != null) {
                PmnTracker.trackShowRequest(pmnAd);
            }
            AdColonyAdapter adapter = this.adapterRef.get();
            boolean ready = false;
            if (adapter == null) {
                // When the adapter is gone, no new AdDisplay is built and the previous one is
                // returned, which is null if show has not run before.
                return this.adDisplay;
            }

            if (this.rewarded) {
                // Registers this listener with AdColony so onReward receives the result of this
                // showing.
                AdColony.setRewardListener(this);
            }

            Logger.debug("AdColonyAdapter: showing interstitial");
            this.adDisplay = AdDisplay.newBuilder().build();

            if (this.interstitial != null) {
                // ready becomes true only when a filled interstitial exists and its show call
                // returns true.
                ready = this.interstitial.show();
            }

            // Three PMN outcomes: no interstitial and a failed show are tracked as show failures,
            // and a successful show is forwarded to the adapter.
            if (pmnAd != null) {
                if (this.interstitial == null) {
                    PmnTracker.trackShowFailure(pmnAd, "Null adcolony object");
                } else if (ready){
                    forwardPmnAd(adapter, pmnAd);
                } else {
                    PmnTracker.trackShowFailure(pmnAd, "failed result from adcolony adapter");
                }
            }

            if (!ready) {
                // NOT_READY is sent on the new AdDisplay whenever no show started, for both PMN
                // and non-PMN ads.
                this.adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }

            return this.adDisplay;
        }

    }

    /**
     * Forwards the shown PMN ad to the adapter's onPmnAdShown.
     */
    public static void forwardPmnAd(AdColonyAdapter t, PmnAd ad) {
        t.onPmnAdShown(ad);
    }
}
