/*
 * Drives whole auctions end to end under Robolectric against a stub server loaded from a JSON
 * config. Each test starts the SDK, requests an ad for one placement id, and checks the adapter
 * that won and the requests the SDK sent back to the server's tracking and event paths. Setup
 * clears the manager singleton before starting, so every test works on the manager its own start
 * built. Teardown clears the endpoint property, stops the scheduled executor and stops the server.
 * The SDK works on background threads and on the main looper, so every check goes through
 * awaitTrue, which idles the main looper and polls every 20 ms up to 300 times, about six seconds.
 */
package com.fyber.fairbid.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fyber.fairbid.FairBid;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.handler.EventHub;
import com.fyber.fairbid.mediation.handler.LTVProviderReceiver;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.AuctionTimer;
import com.fyber.fairbid.sdk.placements.PlacementRequest;
import com.fyber.fairbid.sdk.placements.PlacementRequestResult;
import com.fyber.inneractive.sdk.config.GlobalConfig;
import com.fyber.inneractive.sdk.config.GlobalConfigProvider;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdActivity;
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
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import server.ExchangeEndpoints;
import server.StubServer;

/**
 * The auction's jobs, each from FairBid.start and a request, with the stub servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AuctionJobsTest {
    private StubServer server;
    private Activity activity;
    private MediationManager manager;

    @Before
    public void setUp() throws Exception {
        // Started first, so every request the SDK sends during the test is recorded and can be
        // found later through requestsTo.
        server = StubServer.start(new File("src/test/resources/auction-config.json"));
        // Without this reset, getInstance below could return a manager left over from an earlier
        // test instead of the one this start creates.
        MediationManager.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FairBid.start("100002", activity);
        manager = MediationManager.getInstance();
    }

    @After
    public void tearDown() {
        // Only the failing-reply test sets this property, and clearing it here keeps its endpoint
        // out of later tests.
        System.clearProperty("fairbid.exchange.endpoint");
        // Stops pending scheduled work, such as timeouts, before the manager is dropped, so none
        // of it runs during the next test.
        manager.scheduledExecutor.shutdownNow();
        MediationManager.instance = null;
        server.stop();
    }

    @Test
    public void tmnFillKeepsTheLocalFillAndTracksItsImpressionAndClick() throws Exception {
        // await polls until the request future is done, so the assertions below see the finished
        // auction result.
        PlacementRequestResult result = await(manager.requestAd(AdType.INTERSTITIAL, 210001));
        assertEquals("admob", result.networkResult.getNetworkAdapter().getCanonicalName());
        assertTrue(result.source.getTrackingUrls().clickUrl.contains("/track/click"));

        // The impression and show-success requests are only awaited, not ordered, because
        // awaitRequest finds a match among everything already received.
        manager.show(AdType.INTERSTITIAL, 210001, activity);
        awaitRequest("/track/impression", "imp=");
        awaitRequest("/sdk_event", "FAIRBID_SHOW_SUCCESS");
        // Simulates a tap on the shown ad, which should lead to the click request awaited next.
        MobileAds.clickShown();
        awaitRequest("/track/click", "imp=");
    }

    @Test
    public void pmnFillIsFetchedThroughThePmnAdapter() throws Exception {
        PlacementRequestResult result = await(manager.requestAd(AdType.INTERSTITIAL, 210002));
        assertTrue(result.isSuccess());
        assertEquals("adcolony", result.networkResult.getNetworkAdapter().getCanonicalName());
        // The price is compared exactly, with zero tolerance, against the value the stub server
        // returns for this placement.
        assertEquals(3.0, result.networkResult.getPricingValue(), 0.0);
        awaitRequest("/sdk_event", "FAIRBID_PMN_REQUEST");
    }

    @Test
    public void rewardedExchangeFillIsShownByTheMarketplaceAndCompletes() throws Exception {
        MediationRequest request = new MediationRequest(AdType.REWARDED, 210003);
        request.rewardedOptions = new RewardedOptions();
        // The custom parameters set here must reach the completion request, whose query is checked
        // for them below.
        request.rewardedOptions.setCustomParameters(Collections.singletonMap("level", "7"));
        PlacementRequestResult result = await(manager.requestAd(request));
        assertEquals("marketplace", result.networkResult.getNetworkAdapter().getCanonicalName());
        assertEquals("example.com", result.networkResult.getAdvertiserDomain());

        manager.show(AdType.REWARDED, 210003, activity);
        // Robolectric records the intent that show starts instead of launching it, so the test
        // builds and sets up the fullscreen activity itself from that same intent.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        ActivityController<InneractiveFullscreenAdActivity> ad =
                Robolectric.buildActivity(InneractiveFullscreenAdActivity.class, shown).setup();
        awaitRequest("/track/impression", "imp=");
        ViewGroup content = ad.get().findViewById(android.R.id.content);
        // The ad's WebView is the first child of the first child of the activity's content view.
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Asking the client to override a URL load acts as a tap on a link inside the ad and is
        // expected to produce the click request.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com");
        awaitRequest("/track/click", "imp=");
        // Finishing the page and then tearing down the activity carries the rewarded flow through
        // to the completion request awaited below.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        ad.pause().stop().destroy();
        StubServer.Request completion = awaitRequest("/track/completion", "hash_value=");
        assertTrue(completion.query.contains("custom_parameters"));
        // The stub exchange keeps the completion queries it verified, so waiting for this exact
        // query shows that the server accepted its hash_value.
        awaitTrue(() -> ExchangeEndpoints.verifiedCompletions.contains(completion.query));
    }

    @Test
    public void noFillEndsTheAuctionWithoutAResult() throws Exception {
        assertFalse(await(manager.requestAd(AdType.INTERSTITIAL, 210004)).isSuccess());
        // Even without a fill, the exchange request is made and carries mediation_bids in its
        // query or body.
        assertNotNull(awaitRequest("/exchange", "mediation_bids"));
        awaitRequest("/sdk_event", "\"message\":\"exception\"");
    }

    @Test
    public void auctionOverItsTimeBudgetTimesOut() throws Exception {
        // The stub config makes this placement's auction run past its time budget, so the result
        // fails and a timeout event is sent.
        assertFalse(await(manager.requestAd(AdType.INTERSTITIAL, 210005)).isSuccess());
        awaitRequest("/sdk_event", "FAIRBID_AUCTION_TIMEOUT");
    }

    @Test
    public void showFailuresReachTheEventsEndpoint() throws Exception {
        MediationRequest request = new MediationRequest(AdType.INTERSTITIAL, 210001);
        PlacementRequestResult result = await(manager.requestAd(request));
        // Each error type goes through a fresh AdDisplay, which a DisplayEvent hands to the
        // manager's event hub.
        for (DisplayResult.ErrorType type : new DisplayResult.ErrorType[]{DisplayResult.ErrorType.TIMEOUT,
                DisplayResult.ErrorType.INTERNAL_ERROR}) {
            AdDisplay display = AdDisplay.newBuilder().build();
            manager.eventHub.events.sendEvent(new EventHub.DisplayEvent(result, display, request));
            // Waiting on an empty task submitted after the event gives the executor time to handle
            // the DisplayEvent before the error is sent on the display stream.
            manager.executor.submit(() -> { }).get();
            display.displayEventStream.sendEvent(new DisplayResult(new DisplayResult.Error(type, "gone", null)));
        }
        awaitRequest("/sdk_event", "FAIRBID_SHOW_FAIL_TIMEOUT");
        // The error text "gone" passed to DisplayResult.Error appears as error_message in an event
        // body.
        awaitRequest("/sdk_event", "\"error_message\":\"gone\"");
    }

    @Test
    public void ltvFollowsTheGlobalConfigAndHearsOfShownImpressions() throws Exception {
        await(manager.requestAd(AdType.INTERSTITIAL, 210001));
        // Setting gow_enabled_fb2 to "1" is expected to send a userstatus broadcast at once, which
        // the next line checks.
        GlobalConfigProvider.update(new GlobalConfig(Collections.singletonMap("gow_enabled_fb2", "1")));
        assertNotNull(broadcast("com.gameofwhales.userstatus.request"));
        manager.show(AdType.INTERSTITIAL, 210001, activity);
        awaitTrue(() -> broadcast("com.gameofwhales.ad.show.request") != null);
        // The price extra of the show broadcast is compared against 1.0, and 0 is the default when
        // the extra is missing.
        assertEquals(1.0, broadcast("com.gameofwhales.ad.show.request").getDoubleExtra("price", 0), 0.0);

        // An explicit broadcast to LTVProviderReceiver with adsEnabled set to false imitates a
        // reply from outside the SDK and is expected to produce a state-change event.
        activity.sendBroadcast(new Intent(activity, LTVProviderReceiver.class)
                .setPackage(activity.getPackageName()).putExtra("adsEnabled", false));
        awaitRequest("/sdk_event", "GOW_CHANGE_STATE_EVENT");
        GlobalConfigProvider.update(new GlobalConfig(Collections.singletonMap("gow_enabled_fb2", "0")));
        // Setting the flag back to "0" must clear gowEnabled right away, because this assertion
        // does not poll.
        assertFalse(manager.ltvProviderHandler.gowEnabled);
    }

    @Test
    public void repliesTheAuctionCannotUseFailIt() throws Exception {
        // Holds the status, X-ad-type header and body that the /bad handler replies with, so one
        // handler can serve every case, each of which copies its first three entries in.
        final String[] reply = new String[3];
        server.register("/bad", (request, stubServer) -> {
            StubServer.Response response = new StubServer.Response(Integer.parseInt(reply[0]), reply[2], "application/json");
            response.headers.put("X-ad-type", reply[1]);
            return response;
        });
        // Routes the auctions below to the /bad handler.
        System.setProperty("fairbid.exchange.endpoint", server.url("/bad"));
        MediationConfig config = await(manager.mediateEndpointRequester.getConfigFuture());
        // Columns: HTTP status, X-ad-type header, JSON body, and text the failure cause must
        // contain. For example, a 200 reply without "auction" must fail with the missing 'auction'
        // key message.
        String[][] cases = {
                {"200", "1", "{\"auction\":{}}", "Missing 'markup' key from the response"},
                {"200", "1", "{\"ad\":{\"markup\":\"m\"}}", "Missing 'auction' key from the response"},
                {"200", "99", "{}", "There was an error retrieving the ad type from the response"},
                {"200", "14", "{\"tracking\":{\"impression\":\"i\",\"click\":\"c\"}}", "no local TMN fill"},
                {"200", "4", "{\"ad\":{\"markup\":\"m\"},\"auction\":{},\"pmn\":{\"pmn_id\":\"vungle\"}}",
                        "cannot find PMN adapter for vungle"},
                {"200", "1", "{\"ad\":{\"markup\":\"m\"},\"auction\":{}}", "Exchange adapter is missing"},
                {"500", "1", "{}", "Exchange request failed with status 500"}};
        for (String[] c : cases) {
            System.arraycopy(c, 0, reply, 0, 3);
            // Each case gets a new PlacementRequest and AuctionAgent, so no state carries over
            // from one case to the next.
            PlacementRequest placement = config.placements.get(210004)
                    .newRequest(new MediationRequest(AdType.INTERSTITIAL, 210004));
            // The 5000 ms budget is long enough that each failure comes from the reply and not
            // from a timeout.
            AuctionAgent agent = new AuctionAgent(new AuctionTimer(5000), placement, config.getAdapterPool(),
                    manager.pauseSignal, manager.scheduledExecutor, manager.contextRef);
            // requestAuction is called directly here and not through the manager, so the start
            // time is set by hand.
            agent.startTime = System.currentTimeMillis();
            MediationResult waterfall = new MediationResult();
            waterfall.placement = placement.placement;
            agent.requestAuction(waterfall);
            try {
                // Every case must fail the future, so a normal result reaches fail with the
                // expected message as its text.
                agent.resultFuture.get();
                fail(c[3]);
            } catch (ExecutionException e) {
                // Compares against the cause's string form, so the 500 case passes when it
                // contains "Exchange request failed with status 500".
                assertTrue(c[3] + " / " + e.getCause(), String.valueOf(e.getCause()).contains(c[3]));
            }
        }
        // The parse failures and the 500 status must each also be reported as an sdk_event.
        awaitRequest("/sdk_event", "\"message\":\"parse\"");
        awaitRequest("/sdk_event", "\"status_code\":500");
    }

    /**
     * Returns the first broadcast whose gow_type extra matches, or null. Robolectric keeps every
     * broadcast the application has sent, so a match may come from earlier in the test.
     */
    private Intent broadcast(String gowType) {
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (gowType.equals(intent.getStringExtra("gow_type"))) {
                return intent;
            }
        }
        return null;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls with awaitTrue instead of blocking on get, so main-looper tasks the future depends on
     * keep running while the test waits.
     */
    private <T> T await(Future<T> future) throws Exception {
        awaitTrue(future::isDone);
        return future.get();
    }

    /**
     * Returns the first request to path, in requestsTo order, whose query followed by its body
     * contains part. The one-slot array lets the lambda hand back the match.
     */
    private StubServer.Request awaitRequest(String path, String part) throws Exception {
        StubServer.Request[] found = new StubServer.Request[1];
        awaitTrue(() -> {
            for (StubServer.Request request : server.requestsTo(path)) {
                if ((request.query + request.body).contains(part)) {
                    found[0] = request;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void awaitTrue(Check check) throws Exception {
        for (int i = 0; i < 300; i++) {
            // Running everything queued on the main looper in each round lets tasks that the SDK
            // posts there make progress between polls.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
