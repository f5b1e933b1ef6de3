package com.fyber.fairbid.sdk.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColony;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;
import com.fyber.fairbid.sdk.ads.PmnAd;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdapterJobsTest {
    private static final Runnable NO_CLICK = () -> { };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void adColony() throws Exception {
        fullscreenJob(started(configured(new AdColonyAdapter(), "app_id", "ac-app")), AdColony::clickShown, AdColony::closeShown);
    }

    @Test
    public void adMob() throws Exception {
        bannerJob(fullscreenJob(started(configured(new AdMobNetworkAdapter(), "app_id", "ca-app-1")),
                MobileAds::clickShown, MobileAds::closeShown));
    }

    @Test
    public void appLovin() throws Exception {
        bannerJob(fullscreenJob(started(configured(new AppLovinAdapter(), "sdk_key", "al-key")),
                AppLovinSdk::clickShown, AppLovinSdk::closeShown));
    }

    @Test
    public void chartboost() throws Exception {
        fullscreenJob(started(configured(new ChartboostAdapter(), "app_id", "cb-app", "app_signature", "cb-sig")),
                Chartboost::clickShown, Chartboost::closeShown);
    }

    @Test
    public void ironSource() throws Exception {
        fullscreenJob(started(configured(new IronSourceAdapter(), "app_id", "is-key")), IronSource::clickShown, IronSource::closeShown);
    }

    @Test
    public void tapjoy() throws Exception {
        fullscreenJob(started(configured(new TapjoyAdapter(), "sdk_key", "tj-key")), Tapjoy::clickShown, Tapjoy::closeShown);
    }

    @Test
    public void unityAds() throws Exception {
        NetworkAdapter adapter = fullscreenJob(started(configured(new UnityAdsAdapter(), "game_id", "ua-game")),
                NO_CLICK, UnityAds::closeShown);
        // Fetched again while its ad is on screen, the placement waits until the SDK has a new one.
        assertTrue(fetch(adapter, AdType.INTERSTITIAL, id(AdType.INTERSTITIAL)).success);
        await(show(adapter, AdType.INTERSTITIAL, id(AdType.INTERSTITIAL)).displayEventStream.getFirstEventFuture());
        FetchOptions.Builder again = FetchOptions.builder(adapter.getCanonicalName(), AdType.INTERSTITIAL);
        again.placementId = id(AdType.INTERSTITIAL);
        Future<FetchResult> refetch = adapter.fetch(again.build());
        idle();
        assertFalse(refetch.isDone());
        UnityAds.closeShown();
        assertTrue(await(refetch).success);
        adapter.setGdprConsent(0);
        assertEquals(false, MetaData.committed.get("gdpr.consent"));
    }

    @Test
    public void vungleKeepsConsentGivenBeforeTheSdkStarts() throws Exception {
        VungleAdapter adapter = configured(new VungleAdapter(), "app_id", "vu-app");
        adapter.setGdprConsent(1);
        started(adapter);
        assertSame(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus());
        fullscreenJob(adapter, Vungle::clickShown, Vungle::closeShown);
    }

    @Test
    public void adColonyAndTapjoyFetchAndShowProgrammaticAds() throws Exception {
        PMNNetworkAdapter[] adapters = {new AdColonyAdapter(), new TapjoyAdapter()};
        String[] credentials = {"app_id", "sdk_key"};
        for (int i = 0; i < adapters.length; i++) {
            PMNNetworkAdapter adapter = adapters[i];
            AdapterConfiguration config = config(credentials[i], "pmn-app");
            config.addNetworkModel(AdType.INTERSTITIAL, model("pmn-1", NetworkModel.Type.PROGRAMMATIC));
            assertTrue(adapter.init(config, new ContextReference(activity)));
            started(adapter);

            assertNull(adapter.getPmnNetworkInfo(model(id(AdType.INTERSTITIAL), NetworkModel.Type.TRADITIONAL), AdType.INTERSTITIAL));
            PMNNetworkInfo info = adapter.getPmnNetworkInfo(model("pmn-1", NetworkModel.Type.PROGRAMMATIC), AdType.INTERSTITIAL);
            assertEquals(adapter.getCanonicalName(), info.pmnId);
            assertEquals("pmn-app", info.pmnAppId);
            assertEquals("pmn-1", info.pmnPlacement);
            assertEquals(adapter instanceof TapjoyAdapter, info.pmnSession != null);

            PmnAd pmnAd = new PmnAd();
            pmnAd.pmnId = adapter.getCanonicalName();
            pmnAd.placementId = "pmn-1";
            pmnAd.bidResponse = "{\"id\":\"a1\",\"ext_data\":\"x\"}";
            FetchOptions.Builder builder = FetchOptions.builder(adapter.getCanonicalName(), AdType.INTERSTITIAL);
            builder.placementId = "pmn-1";
            builder.pmnAd = pmnAd;
            FetchResult result = await(adapter.fetch(builder.build()));
            assertTrue(result.success);
            assertFalse(adapter.shouldRefetchOnExpire(((DisplayableFetchResult) result).cachedAd));
            assertSame(DisplayResult.SUCCESS, await(show(adapter, AdType.INTERSTITIAL, "pmn-1").displayEventStream.getFirstEventFuture()));
        }
    }

    @Test
    public void missingCredentialsOrActivityFailTheStart() throws Exception {
        NetworkAdapter[] adapters = {new AdColonyAdapter(), new AdMobNetworkAdapter(), new AppLovinAdapter(),
                new ChartboostAdapter(), new IronSourceAdapter(), new TapjoyAdapter(), new UnityAdsAdapter(),
                new VungleAdapter()};
        for (NetworkAdapter adapter : adapters) {
            assertFalse(adapter.areCredentialsAvailable());
            assertFalse(adapter.init(config(), new ContextReference(activity)));
            assertFailsWithConfigurationError(adapter);
        }
        // These networks show from an Activity, so an app context alone fails their start.
        NetworkAdapter[] activityOnly = {new AdMobNetworkAdapter(), new ChartboostAdapter(), new IronSourceAdapter(),
                new TapjoyAdapter(), new UnityAdsAdapter()};
        for (NetworkAdapter adapter : activityOnly) {
            assertFalse(adapter.init(config("app_id", "a", "app_signature", "s", "sdk_key", "k", "game_id", "g"),
                    new ContextReference(activity.getApplication())));
            assertFailsWithConfigurationError(adapter);
        }
    }

    @Test
    public void unknownOrMissingPlacementsFailTheFetchAndAShownAdIsNotReadyAgain() throws Exception {
        AdColonyAdapter adapter = new AdColonyAdapter();
        assertTrue(adapter.init(config("app_id", "ac-app"), new ContextReference(activity)));
        started(adapter);

        assertSame(RequestFailure.NO_FILL, fetch(adapter, AdType.INTERSTITIAL, "unknown-zone").getFetchFailure().errorType);
        assertSame(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.REWARDED, "").getFetchFailure().errorType);
        assertSame(RequestFailure.NO_FILL, adapter.getLastFetchFailure(displayOptions(AdType.INTERSTITIAL, "unknown-zone")).errorType);

        assertTrue(fetch(adapter, AdType.INTERSTITIAL, id(AdType.INTERSTITIAL)).success);
        assertSame(DisplayResult.SUCCESS, await(show(adapter, AdType.INTERSTITIAL, id(AdType.INTERSTITIAL)).displayEventStream.getFirstEventFuture()));
        assertSame(DisplayResult.NOT_READY, await(show(adapter, AdType.INTERSTITIAL, id(AdType.INTERSTITIAL)).displayEventStream.getFirstEventFuture()));
        AdColony.closeShown();

        // The same fill shown again from its cached ad reports that it is not ready.
        FetchResult fetched = fetch(adapter, AdType.INTERSTITIAL, id(AdType.INTERSTITIAL));
        CachedAd cachedAd = ((DisplayableFetchResult) fetched).cachedAd;
        assertSame(DisplayResult.SUCCESS, await(cachedAd.show(null, null, displayOptions(AdType.INTERSTITIAL, id(AdType.INTERSTITIAL))).displayEventStream.getFirstEventFuture()));
        assertSame(DisplayResult.NOT_READY, await(cachedAd.show(null, null, displayOptions(AdType.INTERSTITIAL, id(AdType.INTERSTITIAL))).displayEventStream.getFirstEventFuture()));
        AdColony.closeShown();
    }

    @Test
    public void appLovinRewardsOnlyAVideoWatchedToItsEndAndARefreshKeepsTheBanner() throws Exception {
        AppLovinAdapter adapter = started(configured(new AppLovinAdapter(), "sdk_key", "al-key"));
        FetchResult fetched = fetch(adapter, AdType.REWARDED, id(AdType.REWARDED));
        AppLovinAdapter.RewardedAdListener listener = ((AppLovinAdapter.RewardedAd) ((DisplayableFetchResult) fetched).cachedAd).listener;
        AdDisplay display = show(adapter, AdType.REWARDED, id(AdType.REWARDED));
        await(display.displayEventStream.getFirstEventFuture());
        listener.videoPlaybackEnded(null, 40, false);
        listener.userRewardVerified(null, Collections.emptyMap());
        listener.adHidden(null);
        assertFalse(await(display.rewardListener));

        fetched = fetch(adapter, AdType.BANNER, id(AdType.BANNER));
        AppLovinAdapter.BannerAd banner = (AppLovinAdapter.BannerAd) ((DisplayableFetchResult) fetched).cachedAd;
        View bannerView = await(show(adapter, AdType.BANNER, id(AdType.BANNER)).displayEventStream.getFirstEventFuture())
                .bannerWrapper.getRealBannerView();
        banner.adView.loadNextAd();
        idle();
        assertSame(bannerView, banner.adView.getParent());
    }

    /** Configures the adapter with the given credentials and checks the facts the test suite shows. */
    private <A extends NetworkAdapter> A configured(A adapter, String... credentials) {
        assertTrue(adapter.init(config(credentials), new ContextReference(activity)));
        assertTrue(adapter.isOnBoard());
        assertTrue(adapter.areCredentialsAvailable());
        assertTrue(adapter.getCredentialsInfo().toString().contains(credentials[1]));
        assertNotNull(activity.getDrawable(adapter.getIconResource()));
        assertFalse("0".equals(adapter.getMarketingVersion()));
        return adapter;
    }

    /** Fetches, shows, clicks and closes an interstitial and a rewarded ad. */
    private <A extends NetworkAdapter> A fullscreenJob(A adapter, Runnable click, Runnable close) throws Exception {
        for (AdType adType : new AdType[]{AdType.INTERSTITIAL, AdType.REWARDED}) {
            assertTrue(fetch(adapter, adType, id(adType)).success);
            AdDisplay display = show(adapter, adType, id(adType));
            assertSame(DisplayResult.SUCCESS, await(display.displayEventStream.getFirstEventFuture()));
            List<Boolean> clicks = new ArrayList<>();
            display.clickEventStream.addListener(clicks::add, Runnable::run);
            click.run();
            idle();
            close.run();
            assertTrue(await(display.closeListener));
            assertEquals(click == NO_CLICK ? Collections.emptyList() : Collections.singletonList(true), clicks);
            if (adType == AdType.REWARDED) {
                assertTrue(await(display.rewardListener));
            }
        }
        return adapter;
    }

    /**
     * A banner fill is displayed on load; a click on its view is reported.
     */
    private void bannerJob(NetworkAdapter adapter) throws Exception {
        assertTrue(fetch(adapter, AdType.BANNER, id(AdType.BANNER)).success);
        AdDisplay display = show(adapter, AdType.BANNER, id(AdType.BANNER));
        DisplayResult result = await(display.displayEventStream.getFirstEventFuture());
        assertTrue(result.success);
        List<Boolean> clicks = new ArrayList<>();
        display.clickEventStream.addListener(clicks::add, Runnable::run);
        View view = result.bannerWrapper.getRealBannerView();
        (view.hasOnClickListeners() ? view : ((ViewGroup) view).getChildAt(0)).performClick();
        assertEquals(Collections.singletonList(true), clicks);
        assertTrue(result.bannerWrapper.getAdHeight() > 0);
    }

    private static void assertFailsWithConfigurationError(NetworkAdapter adapter) throws Exception {
        try {
            adapter.start().get(0, TimeUnit.SECONDS);
            throw new AssertionError(adapter.getMarketingName() + " started");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof NetworkAdapter.ConfigurationError);
        }
    }

    /** Credentials as key/value pairs, and one instance per ad type. */
    private static AdapterConfiguration config(String... keyValues) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        AdapterConfiguration config = new AdapterConfiguration(values);
        for (AdType adType : new AdType[]{AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER}) {
            config.addNetworkModel(adType, model(id(adType), NetworkModel.Type.TRADITIONAL));
        }
        return config;
    }

    private static String id(AdType adType) {
        return adType.name().toLowerCase() + "-1";
    }

    private static NetworkModel model(String placementId, int type) {
        return new NetworkModel("network", 1, type, 1, placementId, Collections.emptyList(), Collections.emptyMap(), 1.0);
    }

    private static <A extends NetworkAdapter> A started(A adapter) throws Exception {
        assertTrue(await(adapter.start()));
        return adapter;
    }

    private static FetchResult fetch(NetworkAdapter adapter, AdType adType, String placementId) throws Exception {
        FetchOptions.Builder builder = FetchOptions.builder(adapter.getCanonicalName(), adType);
        builder.placementId = placementId;
        return await(adapter.fetch(builder.build()));
    }

    private static DisplayOptions displayOptions(AdType adType, String placementId) {
        DisplayOptions.Builder builder = DisplayOptions.builder(adType);
        builder.networkModel = model(placementId, NetworkModel.Type.TRADITIONAL);
        return builder.build();
    }

    private static AdDisplay show(NetworkAdapter adapter, AdType adType, String placementId) {
        return adapter.show(null, null, displayOptions(adType, placementId));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the future is done (some results are handed on from a background thread). */
    private static <V> V await(Future<V> future) throws Exception {
        for (int i = 0; i < 500 && !future.isDone(); i++) {
            idle();
            if (!future.isDone()) {
                Thread.sleep(5);
            }
        }
        return future.get(0, TimeUnit.SECONDS);
    }
}
