/*
 * Connects the Tapjoy SDK to FairBid mediation for rewarded and interstitial ads. onInit checks
 * for an Activity, an SDK key and registry placements, records the configured ad types, then calls
 * Tapjoy.connect. ConnectListener completes adapterStarted and keeps Tapjoy's activity current.
 * performNetworkFetch wraps a future in a TapjoyAd and requests a placement; that placement's
 * listener settles the future when content is ready or the request fails. TapjoyAd.show later
 * displays the stored placement on the UI thread, and the same listener forwards show, click,
 * dismiss and reward events to the AdDisplay. buildAuctionData and getPmnNetworkInfo carry
 * programmatic bid data into requests.
 */
package com.fyber.fairbid.sdk.adcolony;

import android.Manifest;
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
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.adapter.NetworkRegistry;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;
import com.fyber.fairbid.mediation.pmn.PmnTracker;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PmnAd;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TapjoyAdapter extends PMNNetworkAdapter {

    /**
     * Filled only by onInit from the network registry. performNetworkFetch rejects any ad type
     * missing from this set with an INTERNAL failure, so every fetch made before onInit succeeds
     * fails this way.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * Set in onInit after the emptiness check, and passed again by getPmnNetworkInfo into
     * PMNNetworkInfo.
     */
    public String sdkKey;

    /**
     * Cached token filled lazily by fetchUserToken. It stays null while the SDK call throws, and
     * every later call retries.
     */
    public String userToken;
    /**
     * Created lazily by setGdprConsent. Null means the SDK version check has not run yet.
     */
    public AtomicBoolean gdprEnabled;

    @Override
    public String getMarketingVersion() {
        return Tapjoy.getVersion();
    }

    @Override
    public boolean isAdapterStartAsync() {
        return true;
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
    public List<String> getActivities() {
        return Arrays.asList("com.tapjoy.TJAdUnitActivity", "com.tapjoy.TJContentActivity");
    }

    @Override
    public Network getNetwork() {
        return Network.TAPJOY;
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Only checks that the "sdk_key" entry is present. onInit additionally throws when the
        // value is empty.
        return !isConfigEmpty("sdk_key");
    }

    @Override
    public void onInit() throws ConfigurationError {
        ContextReference contextReference = getContextReference();

        // Tapjoy needs an Activity, so start fails with a ConfigurationError before any other
        // check when none is available.
        if (contextReference.activity == null) {
            throw new ConfigurationError("Context is not an Activity. Please pass an Activity to " +
                    "FairBid.start to enable Tapjoy.");
        }

        sdkKey = getConfiguration().getValue("sdk_key");
        if (TextUtils.isEmpty(sdkKey)) {
            throw new ConfigurationError("No SDK Key for Tapjoy");
        }

        NetworkRegistry networkRegistry = getConfiguration().networkRegistry;
        // Fails unless the registry reports networks for the two types queried together. The
        // per-type checks below then decide which types go into configuredAdTypes.
        if (!networkRegistry.hasNetworksFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
            throw new ConfigurationError("No placement for Tapjoy");
        }

        if (networkRegistry.hasNetworksFor(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (networkRegistry.hasNetworksFor(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }

        // Stays empty unless Logger is enabled, in which case only the logging flag is added and
        // SDK debug output is switched on.
        Hashtable<String, Object> tapjoyConnectFlags = new Hashtable<>();

        if (Logger.isEnabled()) {
            tapjoyConnectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Tapjoy.setDebugEnabled(true);
        }

        // Connects with the application context. Until ConnectListener.onConnectSuccess runs,
        // Tapjoy.isConnected is false and fetches fail with "Not connected to Tapjoy".
        Tapjoy.connect(contextReference.getApp(), sdkKey, tapjoyConnectFlags, new ConnectListener());

    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_tapjoy;
    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean isOnBoard() {
        return AppInfo.isClassAvailable("com.tapjoy.Tapjoy");
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("SDK key: " + getConfiguration().getValue("sdk_key"));
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {

        // The same future is returned on every path. Failure branches set it at once; the
        // placement path leaves it for the listener callbacks to complete.
        final SettableFuture<DisplayableFetchResult> fetchResultFuture = SettableFuture.create();

        Constants.AdType adType = fetchOptions.getAdType();
        boolean isRewarded = adType == Constants.AdType.REWARDED;

        final String placementName = fetchOptions.getCustomPlacementId();
        PmnAd pmnAd = fetchOptions.getPMNAd();
        DisplayableFetchResult result;

        // Checks run in order: ad type configured, SDK connected, placement name non-empty. The
        // first failing check decides the failure reason.
        if (!configuredAdTypes.contains(adType)) {
            result = new DisplayableFetchResult(new FetchFailure(
                    RequestFailure.INTERNAL, "Unsupported Creative Type"));
        } else if (!Tapjoy.isConnected()) {
            result = new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                    "Not connected to Tapjoy"));
        } else if (!TextUtils.isEmpty(placementName)) {

            // TapjoyAd holds fetchResultFuture, so when a listener sets ad.resultFuture it
            // completes the very future this method returns.
            final TapjoyAd tapjoyAd = new TapjoyAd(fetchResultFuture, pmnAd, isRewarded);

            // rewarded ads also listen for video completion to grant the reward
            TJPlacementListener placementListener = tapjoyAd.rewarded ?
                    new VideoPlacementListener(tapjoyAd) : new PlacementListener(tapjoyAd);

            TJPlacement tjPlacement = Tapjoy.getPlacement(placementName, placementListener);

            tjPlacement.setMediationName("heyzap");
            tjPlacement.setAdapterVersion("1.0");

            // Non-null only when the PMN ad's bid response is JSON carrying both "id" and
            // "ext_data". Otherwise the placement gets no auction data.
            HashMap<String, String> auctionData = buildAuctionData(tapjoyAd.pmnAd);

            if (auctionData != null) {
                tjPlacement.setAuctionData(auctionData);
            }

            if (tapjoyAd.pmnAd != null) {
                PmnTracker.trackRequest(tapjoyAd.pmnAd, placementName);
            }

            // Starts the load. The listener then receives onRequestSuccess or onRequestFailure,
            // and onContentReady once the ad can be shown.
            tjPlacement.requestContent();

            return tapjoyAd.resultFuture;
        } else {
            result = new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                    "No placement found."));
        }

        fetchResultFuture.set(result);

        return fetchResultFuture;
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
        Logger.debug(String.format(Locale.ENGLISH,
                "Tapjoy SDK v%s called with gdprConsent = %s",
                getMarketingVersion(),
                gdprConsent));

        if (gdprEnabled == null) {
            gdprEnabled = new AtomicBoolean(false);
            // Evaluated once per adapter instance; later consent calls reuse the stored result
            // instead of re-comparing versions.
            gdprEnabled.set(AppInfo.isVersionAtLeast(getMarketingVersion(), "11.12.2"));
        }

        if (gdprEnabled.get()) {
            // A consent of -1 is not forwarded. Any other value is sent as its decimal string, so
            // 1 becomes "1".
            if (gdprConsent != -1) {
                Tapjoy.setUserConsent(Integer.toString(gdprConsent));
            }
        } else {
            Logger.warn(String.format(Locale.ENGLISH,
                    "This version of TapJoy SDK - v%s - is not supporting GDPR yet.\n" +
                            "Please update to 11.12.2+",
                    getMarketingVersion()));
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean shouldRefetchOnExpire(CachedAd cachedAd) {
        // TapjoyAds with a PMN ad are not refetched on expiry, but those without one are. Any
        // other CachedAd falls back to the superclass rule.
        if (cachedAd instanceof TapjoyAd) {
            return ((TapjoyAd) cachedAd).pmnAd == null;
        }
        return super.shouldRefetchOnExpire(cachedAd);
    }

    @Override
    public final PMNNetworkInfo getPmnNetworkInfo(NetworkModel networkModel, Constants.AdType adType) {

        // Refreshes the token first so it can be included. The method returns info only when the
        // model's placement id is non-empty and marked programmatic; otherwise it returns null.
        fetchUserToken();

        String creativeId = networkModel.placementId;

        if (!TextUtils.isEmpty(creativeId) && getConfiguration().isProgrammatic(creativeId)) {
            return new PMNNetworkInfo(getCanonicalName(), adType, sdkKey, creativeId, userToken);
        }
        return null;
    }

    /**
     * Called from getPmnNetworkInfo and onConnectSuccess. It skips the SDK call once a token is
     * cached, and any Throwable leaves the token null.
     */
    private void fetchUserToken() {
        if (userToken == null) {
            try {
                userToken = Tapjoy.getUserToken();
            } catch (Throwable e) {
                // leave the token unset on failure
            }
        }
    }

    /**
     * Listener used for interstitial fetches. It maps Tapjoy placement callbacks onto the ad's
     * fetch future, PMN tracking and the AdDisplay.
     */
    public final class PlacementListener implements TJPlacementListener {

        public TapjoyAd ad;

        public PlacementListener(TapjoyAd ad) {
            this.ad = ad;
        }

        @Override
        public final void onRequestSuccess(TJPlacement tjPlacement) {
            // When content is available nothing happens here, because onContentReady completes the
            // future later. Without content the fetch ends as NO_FILL.
            if (!tjPlacement.isContentAvailable()) {
                ad.resultFuture.set(new DisplayableFetchResult(
                        new FetchFailure(RequestFailure.NO_FILL, "No content available")));

                if (ad.pmnAd != null) {
                    PmnTracker.trackRequestFailure(ad.pmnAd,
                            ad.pmnAd.placementId,
                            "No content available");
                }
            }
        }

        @Override
        public final void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

            // Every Tapjoy request error maps to UNKNOWN and keeps Tapjoy's message.
            DisplayableFetchResult fetchResult = new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.UNKNOWN, tjError.message));

            ad.resultFuture.set(fetchResult);
            if (ad.pmnAd != null) {
                PmnTracker.trackRequestFailure(ad.pmnAd,
                        ad.pmnAd.placementId,
                        tjError.message);
            }
        }

        @Override
        public final void onContentReady(final TJPlacement tjPlacement) {
            // The placement is stored before the future is completed, so a show triggered by the
            // fetch result finds it non-null.
            ad.placement = tjPlacement;
            ad.resultFuture.set(new DisplayableFetchResult(ad));
            if (ad.pmnAd != null) {
                PmnTracker.trackFill(ad.pmnAd);
            }
        }

        @Override
        public final void onContentShow(TJPlacement tjPlacement) {
            // ad.display is only created in TapjoyAd.show, so this and the other display callbacks
            // rely on show having run for this ad.
            ad.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            if (ad.pmnAd != null) {
                PmnTracker.trackImpression(ad.pmnAd);
            }
        }

        @Override
        public final void onContentDismiss(TJPlacement tjPlacement) {
            // Dismissal is the only place the close listener is completed for interstitials.
            ad.display.closeListener.set(true);
        }

        @Override
        public final void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

        }

        @Override
        public final void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

        }

        @Override
        public final void onClick(TJPlacement tjPlacement) {
            ad.display.clickEventStream.sendEvent(true);
        }
    }

    /**
     * Listener used for rewarded fetches. Besides the placement callbacks, it acts as Tapjoy's
     * video listener while its content is on screen and tracks video completion for the reward.
     */
    public final class VideoPlacementListener implements TJPlacementListener, TJVideoListener {

        public TapjoyAd ad;
        /**
         * Set by onVideoComplete, then reported and reset on dismiss. If the video never
         * completes, dismiss reports false.
         */
        public boolean rewardGranted = false;

        public VideoPlacementListener(TapjoyAd ad) {
            this.ad = ad;
        }

        @Override
        public final void onRequestSuccess(TJPlacement tjPlacement) {
            if (!tjPlacement.isContentAvailable()) {
                ad.resultFuture.set(new DisplayableFetchResult(
                        new FetchFailure(RequestFailure.NO_FILL, "No content available")));

                if (ad.pmnAd != null) {
                    PmnTracker.trackRequestFailure(ad.pmnAd,
                            ad.pmnAd.placementId,
                            "No content available");
                }

            }
        }

        @Override
        public final void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

            DisplayableFetchResult fetchResult = new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.UNKNOWN, tjError.message));

            ad.resultFuture.set(fetchResult);
            Logger.debug("TapjoyAdapter: onRequestFailure called. PMN = " + ad.pmnAd);
            if (ad.pmnAd != null) {
                PmnTracker.trackRequestFailure(ad.pmnAd,
                        ad.pmnAd.placementId,
                        tjError.message);
            }
        }

        @Override
        public final void onContentReady(TJPlacement tjPlacement) {

            ad.placement = tjPlacement;
            ad.resultFuture.set(new DisplayableFetchResult(ad));
            Logger.debug("TapjoyAdapter: onContentReady called. PMN = " + ad.pmnAd);
            if (ad.pmnAd != null) {
                PmnTracker.trackFill(ad.pmnAd);
            }
        }

        @Override
        public final void onContentShow(TJPlacement tjPlacement) {

            // Tapjoy's video listener is set only between show and dismiss, so onVideoComplete
            // marks this ad only while it is being displayed.
            Tapjoy.setVideoListener(this);
            ad.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            if (ad.pmnAd != null) {
                PmnTracker.trackImpression(ad.pmnAd);
            }
        }

        @Override
        public final void onContentDismiss(TJPlacement tjPlacement) {

            Tapjoy.setVideoListener(null);
            // The reward outcome is reported before close, and the flag is reset so a later show
            // of this listener starts at false.
            ad.display.rewardListener.set(rewardGranted);
            rewardGranted = false;
            ad.display.closeListener.set(true);
        }

        @Override
        public final void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

        }

        @Override
        public final void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

        }

        @Override
        public final void onClick(TJPlacement tjPlacement) {

            ad.display.clickEventStream.sendEvent(true);
        }

        @Override
        public final void onVideoStart() {

        }

        @Override
        public final void onVideoComplete() {
            rewardGranted = true;
        }

        @Override
        public final void onVideoError(int statusCode) {
            // A video error is reported as an UNKNOWN failure on the fetch future, not through the
            // display streams.
            ad.resultFuture.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.UNKNOWN, "Video error")));
        }
    }

    public final class ConnectListener implements TJConnectListener {

        @Override
        public final void onConnectSuccess() {
            // Attaches the current Activity when one exists, then marks the adapter as started.
            Activity a = getContextReference().activity;
            if (a != null) {
                Tapjoy.setActivity(a);
            }

            adapterStarted.set(true);

            ContextReference contextReference = getContextReference();
            // Each later non-null Activity change is handed to Tapjoy.setActivity on the UI thread
            // executor; null activities are ignored.
            contextReference.activityListeners.add(new ContextReference.ActivityChangeListener() {
                @Override
                public final void onActivityChanged(final Activity activity) {
                    if (activity != null) {
                        uiThreadExecutorService.submit(new Runnable() {

                            @Override
                            public final void run() {
                                Tapjoy.setActivity(activity);
                            }
                        });
                    }
                }
            });

            // The token is fetched right after connecting, so getPmnNetworkInfo can reuse it
            // without another SDK call.
            fetchUserToken();
        }

        @Override
        public final void onConnectFailure() {
            // A failed connection fails adapterStarted with an exception instead of leaving it
            // pending.
            adapterStarted.setException(new Exception("Tapjoy SDK connection failed."));
        }
    }

    /**
     * Cached ad holding the fetch future, the placement set by onContentReady, the optional PMN
     * ad, and the AdDisplay created on each show.
     */
    public final class TapjoyAd implements CachedAd {

        public SettableFuture<DisplayableFetchResult> resultFuture;
        public TJPlacement placement;
        public PmnAd pmnAd;
        public AdDisplay display;
        public boolean rewarded;

        public TapjoyAd(SettableFuture<DisplayableFetchResult> resultFuture, PmnAd pmnAd, boolean rewarded) {
            this.resultFuture = resultFuture;
            this.pmnAd = pmnAd;
            this.rewarded = rewarded;
        }

        @Override
        public final void setExpiryListener(ExpiryListener expiryListener) {

        }

        @Override
        public final AdDisplay show(final MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions) {

            if (pmnAd != null) {
                PmnTracker.trackShowRequest(pmnAd);
            }

            // The display is assigned before the runnable is submitted, so the runnable and the
            // listener callbacks both use this display.
            display = AdDisplay.newBuilder().build();
            uiThreadExecutorService.submit(new Runnable() {

                @Override
                public final void run() {
                    String errorMessage;
                    if (placement == null) {
                        errorMessage = "Tapjoy ad is null. Load the ad first.";
                        if (pmnAd != null) {
                            PmnTracker.trackShowFailure(pmnAd, "Null placement object");
                        }
                        display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                        Logger.error(errorMessage);
                    } else if (placement.isContentAvailable()) {
                        placement.showContent();
                        if (pmnAd != null) {
                            onPmnAdShown(pmnAd);
                        }
                    } else {
                        errorMessage = "No content available for Tapjoy. Ad will not be displayed.";
                        if (pmnAd != null) {
                            PmnTracker.trackShowFailure(pmnAd, "Content isn't avaliable");
                        }
                        display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                        Logger.error(errorMessage);
                    }
                }
            });

            return display;
        }
    }

    /**
     * Returns null for a null ad, an unparseable bid response, or a missing or empty "id" or
     * "ext_data". optString yields "" for absent keys, so the emptiness check covers them. For
     * example, {"id":"a1","ext_data":"x"} gives a map with id=a1 and ext_data=x.
     */
    public static HashMap<String, String> buildAuctionData(final PmnAd ad) {
        HashMap<String, String> auctionData = null;
        if (ad != null) {
            JSONObject bidJson = null;

            try {
                bidJson = new JSONObject(ad.bidResponse);
            } catch (Throwable e) {
                // not valid JSON, no auction data is sent
            }

            if (bidJson != null) {
                String auctionId = bidJson.optString("id");
                String extData = bidJson.optString("ext_data");
                if (!TextUtils.isEmpty(extData) && !TextUtils.isEmpty(auctionId)) {
                    auctionData = new HashMap<>();
                    auctionData.put("id", auctionId);
                    auctionData.put("ext_data", extData);
                }
            }
        }

        return auctionData;
    }
}
