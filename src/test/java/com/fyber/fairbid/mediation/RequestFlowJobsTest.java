package com.fyber.fairbid.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.fyber.fairbid.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.PlacementType;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.RetryTimer;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import server.StubServer;

/**
 * The jobs of the request flow, each from FairBid.start with the stub config server and the
 * network stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RequestFlowJobsTest {
    private StubServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(new File("stubs/server/config.json"));
        MediationManager.instance = null;
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        FairBid.start("100001", activity);
        Interstitial.setInterstitialListener(recorder);
        MediationManager.getInstance().rewardedHandler.setListener(recorder);
    }

    @After
    public void tearDown() {
        // Stops this run's retry timers, which would otherwise request on the next run's manager.
        MediationManager.getInstance().scheduledExecutor.shutdownNow();
        MediationManager.instance = null;
        server.stop();
    }

    @Test
    public void requestInterstitialThenRewarded() throws Exception {
        Interstitial.request("200002");
        recorder.expect("available 200002");
        assertTrue(Interstitial.isAvailable("200002"));

        MediationManager.getInstance().requestAd(Constants.AdType.REWARDED, 200001);
        recorder.expect("available 200001");
        assertTrue(server.requestsTo("/mediate").get(0).body.contains("\"app_id\":\"100001\""));
    }

    @Test
    public void placementWhoseNetworksFailIsUnavailableAndRetriedAfter10s() throws Exception {
        Interstitial.request("200004");
        recorder.expect("unavailable 200004");
        long failedAt = System.currentTimeMillis();

        recorder.expect("unavailable 200004");
        assertTrue(System.currentTimeMillis() - failedAt > 9000);
        assertFalse(Interstitial.isAvailable("200004"));
    }

    @Test
    public void showInterstitialThenRewarded() throws Exception {
        Interstitial.request("200002");
        recorder.expect("available 200002");
        Interstitial.show("200002", activity);
        recorder.expect("show 200002");
        ImpressionData impression = recorder.impressions.get("200002");
        assertEquals(1.2, impression.getNetPayout(), 0.0);
        assertEquals("USD", impression.getCurrency());
        assertEquals("AdMob", impression.getDemandSource());
        assertEquals(PlacementType.INTERSTITIAL, impression.getPlacementType());
        MobileAds.clickShown();
        recorder.expect("click 200002");
        MobileAds.closeShown();
        recorder.expect("hide 200002");
        assertFalse(Interstitial.isAvailable("200002"));

        MediationManager manager = MediationManager.getInstance();
        manager.requestAd(Constants.AdType.REWARDED, 200001);
        recorder.expect("available 200001");
        manager.show(Constants.AdType.REWARDED, 200001, activity);
        recorder.expect("show 200001");
        assertEquals("AppLovin", recorder.impressions.get("200001").getDemandSource());
        assertEquals(PlacementType.REWARDED, recorder.impressions.get("200001").getPlacementType());
        AppLovinSdk.clickShown();
        recorder.expect("click 200001");
        AppLovinSdk.closeShown();
        recorder.expect("completion 200001 true", "hide 200001");
    }

    @Test
    public void showWithNothingAvailableFails() throws Exception {
        Interstitial.show("200002", activity);
        recorder.expect("showFailure 200002");
        ImpressionData impression = recorder.impressions.get("200002");
        assertEquals(0.0, impression.getNetPayout(), 0.0);
        assertEquals(PlacementType.INTERSTITIAL, impression.getPlacementType());
    }

    @Test
    public void pauseResetsRetryTimersAndResumeRestartsThem() throws Exception {
        Interstitial.request("200004");
        recorder.expect("unavailable 200004");
        RetryTimer timer = null;
        for (int i = 0; i < 100 && (timer == null || !timer.running); i++) {
            Thread.sleep(20);
            timer = MediationManager.getInstance().interstitialHandler.retryTimers.get(200004);
        }
        assertTrue(timer.running);

        controller.pause().stop();
        assertTrue(MediationManager.getInstance().pauseSignal.isPaused());
        assertFalse(timer.running);

        controller.start();
        assertFalse(MediationManager.getInstance().pauseSignal.isPaused());
        assertTrue(timer.running);
    }
}
