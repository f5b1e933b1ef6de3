/*
 * Plugs the AppLovin SDK into the mediation framework as a NetworkAdapter for interstitial,
 * rewarded and banner ads. onInit checks the sdk_key and trims the configured ad types, onStart
 * builds the shared static AppLovinSdk, and performNetworkFetch then returns a SettableFuture that
 * the per-type listener classes complete when AppLovin reports a load or a failure. Each fetched
 * ad object owns an AdDisplay whose streams its listener feeds with display, click, close and
 * reward events. Banners are built and loaded through the UI thread executor and handed out inside
 * a BannerView whose centered container caps their width at the screen width.
 */
package com.fyber.fairbid.sdk.adcolony;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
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
import com.fyber.inneractive.sdk.util.AppUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

public final class AppLovinAdapter extends NetworkAdapter {

    /**
     * Read from the SDK's static VERSION field, with "0" passed as the fallback; setGdprConsent
     * parses it to decide GDPR support.
     */
    public static String sdkVersion = AppInfo.getStaticStringField("com.applovin.sdk.AppLovinSdk", "VERSION", "0");

    /**
     * Static, so every adapter instance shares the one SDK built in onStart; fetches and the ad
     * constructors use it, so onStart must run before them.
     */
    public static AppLovinSdk sdk = null;
    /**
     * Starts with all three types and is narrowed in onInit to the types that have placements.
     */
    public final EnumSet<Constants.AdType> adTypes = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    /**
     * Stays null until the first setGdprConsent call, which computes it once and reuses it
     * afterwards.
     */
    public AtomicBoolean gdprSupported;

    @Override
    public boolean areCredentialsAvailable() {
        // Only the sdk_key entry counts; onInit repeats the check and refuses to start without it.
        return !isConfigEmpty("sdk_key");
    }

    @Override
    public boolean isOnBoard() {
        return AppInfo.isClassAvailable("com.applovin.sdk.AppLovinSdk");
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return adTypes;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET");
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList("com.applovin.adview.AppLovinInterstitialActivity");
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("SDK key: " + getConfiguration().getValue("sdk_key"));
    }

    @Override
    public void onInit() throws NetworkAdapter.ConfigurationError {
        // A missing key stops startup here, before any placement check.
        if (TextUtils.isEmpty(getConfiguration().getValue("sdk_key"))) {
            throw new NetworkAdapter.ConfigurationError("Applovin applovinSdk key is missing. Applovin applovinSdk will not start.");
        }

        NetworkRegistry registry = getConfiguration().networkRegistry;
        // Fails unless the registry has networks for these three types passed together; each type
        // is then checked alone below.
        if (!registry.hasNetworksFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER)) {
            throw new NetworkAdapter.ConfigurationError("No placements for Applovin");
        }

        // Each removal shrinks adTypes, e.g. with only banner placements the configured
        // capabilities end up as just BANNER.
        if (!registry.hasNetworksFor(Constants.AdType.INTERSTITIAL)) {
            adTypes.remove(Constants.AdType.INTERSTITIAL);
        }

        if (!registry.hasNetworksFor(Constants.AdType.REWARDED)) {
            adTypes.remove(Constants.AdType.REWARDED);
        }

        if (!registry.hasNetworksFor(Constants.AdType.BANNER)) {
            adTypes.remove(Constants.AdType.BANNER);
        }
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_applovin;
    }

    @Override
    public Network getNetwork() {
        return Network.APPLOVIN;
    }

    @Override
    public void onStart() {

        AppLovinSdkSettings settings = new AppLovinSdkSettings();
        settings.setVerboseLogging(Logger.isEnabled());

        // The SDK instance is keyed by sdk_key and kept in the static field, replacing any earlier
        // one.
        sdk = AppLovinSdk.getInstance(getConfiguration().getValue("sdk_key"), settings, getContextReference().getApp());
        sdk.setPluginVersion("HeyZapBanner-1.0");
        sdk.setMediationProvider("heyzap");
        sdk.initializeSdk();
        // Test ads are switched on only after initializeSdk, and only when the app is in test
        // mode.
        if (AppInfo.isTestMode(getContextReference().getApp())) {
            sdk.getSettings().setTestAdsEnabled(true);
        }
    }

    @Override
    public
    String getMarketingVersion() {
        return sdkVersion;
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
        Logger.debug(String.format(Locale.ENGLISH, "AppLovin applovinSdk v%s called with gdprConsent = %s", getMarketingVersion(), gdprConsent));

        // Lazy one-time check: support is true only when the version pattern matches and its first
        // group parses to 8 or more, e.g. a first group of 7 leaves it false and every call only
        // logs the warning below.
        if (gdprSupported == null) {
            gdprSupported = new AtomicBoolean(false);

            Matcher matcher = AppInfo.versionPattern.matcher(getMarketingVersion());

            if (matcher.matches()) {
                gdprSupported.set(Integer.parseInt(matcher.group(1)) >= 8);
            }
        }

        if (gdprSupported.get()) {
            Context context = getContextReference().getApp();
            if (context != null) {
                // Consent 1 means granted and 0 means refused; any other value, such as -1, leaves
                // AppLovin's stored consent untouched.
                switch (gdprConsent) {
                    case 1:
                        AppLovinPrivacySettings.setHasUserConsent(true, context);
                        break;
                    case 0:
                        AppLovinPrivacySettings.setHasUserConsent(false, context);
                        break;
                    default:
                        break;
                }
            } else {
                Logger.warn("There was no `context`, not calling AppLovin for gdpr consent = " + gdprConsent);
            }
        } else {
            Logger.warn(
                    String.format(
                            Locale.ENGLISH,
                            "This version of AppLovin applovinSdk - v%s - is not supporting GDPR yet.\nPlease update to 8.+",
                            getMarketingVersion()));
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        SettableFuture<DisplayableFetchResult> future = SettableFuture.create();

        // An empty placement fails at once with a configuration error and no SDK call is made.
        String placementId = fetchOptions.getCustomPlacementId();
        if (TextUtils.isEmpty(placementId)) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
            return future;
        }

        // Each branch wires the shared future into a per-type ad object whose listener sets it
        // later, when AppLovin reports a load or failure.
        switch (fetchOptions.getAdType()) {
            case REWARDED: {
                RewardedAd rewardedAd = new RewardedAd();
                rewardedAd.future = future;
                // The rewarded listener is passed at preload, so its adReceived or
                // failedToReceiveAd completes the future.
                rewardedAd.interstitial = AppLovinIncentivizedInterstitial.create(placementId, sdk);
                rewardedAd.interstitial.preload(rewardedAd.listener);
                break;
            }
            case INTERSTITIAL: {
                InterstitialAd ads = new InterstitialAd();
                ads.future = future;

                // The interstitial's load result goes to its listener, which stores the received
                // ad for show.
                sdk.getAdService().loadNextAdForZoneId(placementId, ads.listener);
                break;
            }
            case BANNER: {
                // The constructor posts the AppLovinAdView creation to the UI executor; the
                // runnable below goes to that same executor and relies on the creation step having
                // already set adView.
                BannerAd bannerAd = new BannerAd(placementId);
                bannerAd.future = future;
                bannerAd.display = AdDisplay.newBuilder().build();

                uiThreadExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // adView stays null when the constructor found no Activity, so the fetch
                        // fails with "No Activity" instead of loading.
                        if (bannerAd.adView != null) {
                            // One listener handles load, click and display callbacks and holds the
                            // banner's AdDisplay, so later refreshes reach the same streams.
                            bannerAd.listener = new BannerAdListener(bannerAd, bannerAd.adView, bannerAd.display);
                            bannerAd.adView.setAdLoadListener(bannerAd.listener);
                            bannerAd.adView.setAdClickListener(bannerAd.listener);
                            bannerAd.adView.setAdDisplayListener(bannerAd.listener);

                            bannerAd.adView.loadNextAd();
                        } else {
                            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")));
                        }
                    }
                });
                break;
            }
            default: {
                // Any ad type other than the three above fails the fetch with an internal error.
                future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")));
                break;
            }
        }

        return future;
    }

    public static AppLovinSdk getSdk() {
        return sdk;
    }

    // Maps AppLovin error codes to FairBid request failures
    public static RequestFailure mapErrorCode(int errorCode) {
        // Unlisted codes fall to UNKNOWN; for example -300 and 204 both give NO_FILL, -6 gives
        // CONFIGURATION_ERROR and -1 gives UNKNOWN.
        switch (errorCode) {
            case -500: return RequestFailure.REMOTE_ERROR;
            case -400: return RequestFailure.REMOTE_ERROR;
            case -300: return RequestFailure.NO_FILL;
            case -6: return RequestFailure.CONFIGURATION_ERROR;
            case 204: return RequestFailure.NO_FILL;
            case -103: return RequestFailure.NETWORK_ERROR;
            case -102: return RequestFailure.REMOTE_ERROR;
            default: return RequestFailure.UNKNOWN;
        }
    }

    /**
     * Container used by BannerView so the AppLovin banner sits centered and never measures wider
     * than the screen.
     */
    public static final class CenteredFrameLayout extends FrameLayout {

        /**
         * Shared by every instance and overwritten on each measure pass.
         */
        public static Point screenSize = new Point();

        public CenteredFrameLayout(Context context) {
            super(context);
            // Forces left-to-right layout regardless of the device locale.
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }

        @Override
        public LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
            // Every child added through these params gets centered gravity, which keeps the banner
            // in the middle of a wider slot.
            LayoutParams layoutParams = (LayoutParams) super.generateLayoutParams(params);
            layoutParams.gravity = Gravity.CENTER;
            return layoutParams;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            final int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);

            WindowManager manager = (WindowManager) AppUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getSize(screenSize);

            // Width is the smaller of screen and parent, e.g. a parent of 1440 px on a 1080 px
            // screen gives AT_MOST 1080; height passes the parent's size as AT_MOST.
            super.onMeasure(
                    View.MeasureSpec.makeMeasureSpec(Math.min(screenSize.x, maxWidth), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
            );
        }

    }

    /**
     * Receives load callbacks from loadNextAdForZoneId and click and display callbacks from the
     * dialog that InterstitialAd sets up.
     */
    public final class InterstitialAdListener implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener {

        public InterstitialAd owner;

        public InterstitialAdListener(InterstitialAd owner) {
            this.owner = owner;
        }

        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            owner.display.clickEventStream.sendEvent(true);
        }

        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            String placementId = appLovinAd.getZoneId();

            if (!TextUtils.isEmpty(placementId)) {
                Logger.debug("Showing Applovin interstitial with custom placement ID: " + placementId);
            }

            owner.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // Closing the dialog completes the close listener; interstitials send no reward.
            owner.display.closeListener.set(true);
        }

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            // The received ad must be stored before the future completes, since show renders this
            // exact ad.
            owner.ad = appLovinAd;
            owner.future.set(new DisplayableFetchResult(owner));
        }

        @Override
        public void failedToReceiveAd(int i) {
            // The error code is ignored and every load failure is reported as no fill.
            owner.future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No ads available from Applovin")));
        }
    }

    public final class RewardedAdListener implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener{

        public RewardedAd owner;
        /**
         * Both flags are set during playback and read when the ad is hidden to decide the reward.
         */
        public boolean userRewarded = false;
        public boolean videoCompleted = false;

        public RewardedAdListener(RewardedAd owner) {
            this.owner = owner;
        }

        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            owner.display.clickEventStream.sendEvent(true);
        }

        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            String placementId = appLovinAd.getZoneId();
            if (!TextUtils.isEmpty(placementId)) {
                Logger.debug("Showing Applovin rewarded video with custom placement ID: " + placementId);
            }
            owner.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // A reward is granted only when the server verified it and the video was fully
            // watched, e.g. verified but closed early still gives false.
            if (userRewarded && videoCompleted) {
                owner.display.rewardListener.set(true);
            } else {
                owner.display.rewardListener.set(false);
            }

            // Cleared so that a later show of the same ad starts without stale flags.
            userRewarded = false;
            videoCompleted = false;

            owner.display.closeListener.set(true);
        }

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            // Unlike the interstitial, no ad is stored; show asks the incentivized interstitial
            // whether it is ready.
            owner.future.set(new DisplayableFetchResult(owner));
        }

        @Override
        public void failedToReceiveAd(int i) {
            owner.future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No ads available from Applovin")));
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {}

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {}

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
            // A rejected reward is reported as not granted straight away, before the ad is hidden.
            owner.display.rewardListener.set(false);
        }

        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
            userRewarded = true;
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {}

        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {}

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            // Only the fullyWatched flag is kept; the viewed percentage is ignored.
            videoCompleted = fullyWatched;
        }
    }

    /**
     * Bridges AppLovinAdView callbacks to a banner's future and AdDisplay; the wrapper field marks
     * whether the first load has already been delivered.
     */
    public final class BannerAdListener implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener {

        public BannerAd bannerAd;
        public final AppLovinAdView adView;
        public BannerView wrapper;
        public AdDisplay display;

        public BannerAdListener(BannerAd bannerAd, AppLovinAdView adView, AdDisplay display) {
            this.bannerAd = bannerAd;
            this.adView = adView;
            this.display = display;
        }

        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            display.clickEventStream.sendEvent(true);
        }

        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
        }

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            // A refresh loads into the view already shown.
            if (wrapper != null) {
                return;
            }
            // Only the first successful load completes the future and sends a display result
            // carrying the BannerView, so the display stream is fed during fetch.
            bannerAd.future.set(new DisplayableFetchResult(bannerAd));

            wrapper = new BannerView(adView);
            DisplayResult result = new DisplayResult(wrapper);
            display.displayEventStream.sendEvent(result);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // Both the fetch future and the display stream get the same mapped failure, e.g. code
            // -103 gives NETWORK_ERROR on both.
            bannerAd.future.set(new DisplayableFetchResult(new FetchFailure(mapErrorCode(errorCode), "Banner failed to load")));
            DisplayResult result = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, mapErrorCode(errorCode).toString(), mapErrorCode(errorCode)));
            display.displayEventStream.sendEvent(result);
        }
    }

    public final class InterstitialAd implements CachedAd {

        /**
         * Created in the constructor and reused for every show of this ad.
         */
        public AppLovinInterstitialAdDialog dialog;
        public InterstitialAdListener listener;
        public SettableFuture<DisplayableFetchResult> future;
        public AppLovinAd ad;
        public AdDisplay display;

        public InterstitialAd() {
            display = AdDisplay.newBuilder().build();
            listener = new InterstitialAdListener(this);
            // Needs onStart to have set the static SDK, because the dialog is bound to it.
            dialog = AppLovinInterstitialAd.create(getSdk(), getInterstitialContext(AppLovinAdapter.this).getApp());

            // The load listener is not set here; it is passed with loadNextAdForZoneId in
            // performNetworkFetch.
            dialog.setAdClickListener(listener);
            dialog.setAdDisplayListener(listener);
        }

        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {}

        @Override
        public AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions displayOptions) {
            // ad is null until adReceived runs, so showing before a successful load reports
            // NOT_READY instead of rendering.
            if (ad != null) {
                dialog.showAndRender(ad);
            } else {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("Ad is not ready");
            }

            return display;
        }
    }

    public final class RewardedAd implements CachedAd {

        public SettableFuture<DisplayableFetchResult> future;
        public RewardedAdListener listener;
        public AppLovinIncentivizedInterstitial interstitial;
        public AdDisplay display;

        public RewardedAd() {
            display = AdDisplay.newBuilder().build();
            listener = new RewardedAdListener(this);
        }

        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {}

        @Override
        public AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions displayOptions) {
            // Readiness comes from the SDK's preloaded state, not from a stored ad.
            if (interstitial.isAdReadyToDisplay()) {
                // The same listener fills every callback slot, so reward, playback, display and
                // click events all reach it.
                interstitial.show(
                        getRewardedContext(AppLovinAdapter.this).getApp(),
                        listener,
                        listener,
                        listener,
                        listener);
            } else {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("Ad is not ready");
            }

            return display;
        }
    }

    public final class BannerView implements BannerWrapper {

        /**
         * The view handed to the host; it holds the ad view as its single child.
         */
        public CenteredFrameLayout container;
        public AppLovinAdView adView;

        public BannerView(AppLovinAdView adView) {
            this.adView = adView;
            this.container = new CenteredFrameLayout(adView.getContext());
            // Adding through the container makes the ad view take centered layout params from
            // CenteredFrameLayout.
            this.container.addView(adView);
        }

        @Override
        public View getRealBannerView() {
            return container;
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public void setSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        }

        @Override
        public boolean destroyBanner(boolean autoDestroyed) {

            // Destroys at most once: adView is nulled so repeated calls and the size getters skip
            // it.
            if (adView != null) {
                adView.destroy();
                adView = null;
            }

            // Returns the caller's flag unchanged.
            return autoDestroyed;
        }

        @Override
        public int getAdWidth() {
            // Width falls back in steps: the ad size in dp converted to pixels, then the
            // container's measured width, then 0 when both are zero.
            int width = adView != null ? adView.getSize().getWidth() : 0;

            if (width > 0) {
                return AppInfo.dpToPx(getBannerWidthContext(AppLovinAdapter.this).getApp(), width);
            }
            int cachedWidth = container.getMeasuredWidth();
            if (cachedWidth > 0) {
                return cachedWidth;
            }
            return width;
        }

        @Override
        public int getAdHeight() {
            // After destroyBanner the height is computed from 0.
            return AppInfo.dpToPx(getBannerContext(AppLovinAdapter.this).getApp(), adView != null ? adView.getSize().getHeight() : 0);
        }
    }

    public final class BannerAd implements CachedAd {

        public SettableFuture<DisplayableFetchResult> future;
        public BannerAdListener listener;
        public AdDisplay display;
        public AppLovinAdView adView;

        /**
         * The AppLovinAdView is created later on the UI thread, so adView may still be null when
         * the constructor returns.
         */
        public BannerAd(String placementId) {
            getUiThreadExecutor(AppLovinAdapter.this).execute(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivityContext(AppLovinAdapter.this).activity;

                    // Without an Activity no view is built; the fetch's UI step then reports the
                    // failure.
                    if (activity != null) {
                        // performNetworkFetch rejects empty placement IDs before building a
                        // BannerAd, so through it only the placement branch runs.
                        if (TextUtils.isEmpty(placementId)) {
                            adView = new AppLovinAdView(getSdk(), AppLovinAdSize.BANNER, activity);
                        } else {
                            Logger.debug("Requesting Applovin banner with placement ID: " + placementId);
                            adView = new AppLovinAdView(getSdk(), AppLovinAdSize.BANNER, placementId, activity);
                        }
                        // Keeps the view from destroying itself, leaving that to
                        // BannerView.destroyBanner.
                        adView.setAutoDestroy(false);
                    } else {
                        Logger.debug("No activity for requesting an AppLovin Ad");
                    }
                }
            });
        }

        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {}

        @Override
        public AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions displayOptions) {
            // Returns the AdDisplay already fed with the load result by BannerAdListener; nothing
            // is shown here.
            return display;
        }
    }

    /**
     * Static accessors give the inner ad classes the adapter's context and UI executor; every
     * context getter returns the same ContextReference.
     */
    public static ContextReference getInterstitialContext(AppLovinAdapter appLovinAdapter) {
        return appLovinAdapter.getContextReference();
    }

    public static ContextReference getRewardedContext(AppLovinAdapter appLovinAdapter) {
        return appLovinAdapter.getContextReference();
    }

    public static ContextReference getActivityContext(AppLovinAdapter appLovinAdapter) {
        return appLovinAdapter.getContextReference();
    }

    /**
     * Both BannerAd and performNetworkFetch post to this executor, so a banner's creation and load
     * steps share it.
     */
    public static ExecutorService getUiThreadExecutor(AppLovinAdapter appLovinAdapter) {
        return appLovinAdapter.uiThreadExecutorService;
    }

    public static ContextReference getBannerContext(AppLovinAdapter appLovinAdapter) {
        return appLovinAdapter.getContextReference();
    }

    public static ContextReference getBannerWidthContext(AppLovinAdapter appLovinAdapter) {
        return appLovinAdapter.getContextReference();
    }
}
