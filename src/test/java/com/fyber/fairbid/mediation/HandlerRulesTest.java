/*
 * Tests the ad handlers on their own under Robolectric. EventHub events go straight to an
 * InterstitialHandler or RewardedHandler, and the test reads back what a Recorder listener heard,
 * always for placement 7. The handlers share a one-thread scheduler, and the tests inspect its
 * queue to find pending retries and their delays; a single-thread executor is passed in alongside
 * it. Setup installs an unstarted MediationManager as the singleton, and teardown shuts down its
 * scheduled executor and the scheduler.
 */
package com.fyber.fairbid.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fyber.fairbid.common.concurrency.ObservablePauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.handler.BaseAdHandler;
import com.fyber.fairbid.mediation.handler.EventHub;
import com.fyber.fairbid.mediation.handler.InterstitialHandler;
import com.fyber.fairbid.mediation.handler.RewardedHandler;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.AdUnit;
import com.fyber.fairbid.sdk.placements.PlacementData;
import com.fyber.fairbid.sdk.placements.PlacementRequest;
import com.fyber.fairbid.sdk.placements.PlacementRequestResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The rules the ad handlers rest on: the retry backoff, the first display event winning, and a
 * listener swapped while an ad shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HandlerRulesTest {
    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ContextReference contextReference;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // Without this, a cancelled retry would stay in the queue, and the queue-size and delay
        // checks would count it.
        scheduler.setRemoveOnCancelPolicy(true);
        contextReference = new ContextReference(RuntimeEnvironment.getApplication());
        // An unstarted manager takes the automatic requests.
        MediationManager.instance = new MediationManager("0", contextReference);
    }

    @After
    public void tearDown() {
        MediationManager.getInstance().scheduledExecutor.shutdownNow();
        MediationManager.instance = null;
        scheduler.shutdownNow();
    }

    @Test
    public void retriesBackOffWhileFailingAndStartOverAfterAFill() throws Exception {
        InterstitialHandler handler = new InterstitialHandler(contextReference, scheduler,
                new ObservablePauseSignal(), executor);
        handler.setListener(recorder);

        load(handler, false);
        load(handler, false);
        // Both failures are reported even though the second arrives while the first one's retry is
        // still pending.
        recorder.expect("unavailable 7", "unavailable 7");
        // A failure while a retry is pending starts no second one.
        assertEquals(1, scheduler.getQueue().size());
        assertEquals(10, delaySeconds());

        // The retry runs (as if 10 s passed); the next failure waits twice as long.
        Runnable retry = scheduler.getQueue().iterator().next();
        // Removing the retry before running it keeps delaySeconds from reading this task instead
        // of the retry scheduled next.
        scheduler.remove(retry);
        retry.run();
        // Waits up to about a second for placement 7 to leave pendingRequests before the next
        // load.
        waitUntilNotPending(handler);
        load(handler, false);
        recorder.expect("unavailable 7");
        // The delay doubles from 10 to 20 seconds while failures continue.
        assertEquals(20, delaySeconds());

        // A fill cancels the retry and rewinds the backoff.
        load(handler, true);
        recorder.expect("available 7");
        // The fill must have stopped the pending retry timer for placement 7.
        assertFalse(handler.retryTimers.get(7).running);
        load(handler, false);
        recorder.expect("unavailable 7");
        // After a fill, the next failure starts again from the first delay of 10 seconds.
        assertEquals(10, delaySeconds());
    }

    @Test
    public void onlyTheFirstDisplayEventAndClickCount() throws Exception {
        InterstitialHandler handler = new InterstitialHandler(contextReference, scheduler,
                new ObservablePauseSignal(), executor);
        handler.setListener(recorder);
        AdDisplay display = display(handler, Constants.AdType.INTERSTITIAL);

        // After SUCCESS, the ERROR is ignored, the second click is dropped, and closing gives one
        // hide. next(200) returning null shows that nothing more arrived within 200 ms.
        display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        display.displayEventStream.sendEvent(DisplayResult.ERROR);
        display.clickEventStream.sendEvent(true);
        display.clickEventStream.sendEvent(true);
        display.closeListener.set(true);
        recorder.expect("show 7", "click 7", "hide 7");
        assertNull(recorder.next(200));
    }

    @Test
    public void aSwappedListenerHearsTheRestOfTheShow() throws Exception {
        RewardedHandler handler = new RewardedHandler(contextReference, scheduler,
                new ObservablePauseSignal(), executor);
        handler.setListener(recorder);
        AdDisplay display = display(handler, Constants.AdType.REWARDED);
        display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        recorder.expect("show 7");

        Recorder swapped = new Recorder();
        // Swapped after show, so the reward and close events must go only to the new listener.
        handler.setListener(swapped);
        display.rewardListener.set(true);
        display.closeListener.set(true);
        swapped.expect("completion 7 true", "hide 7");
        assertNull(recorder.next(200));

        // With no listener set, a load event must reach neither recorder.
        handler.setListener(null);
        handler.onEvent(new EventHub.LoadEvent(Constants.AdType.REWARDED, 7));
        assertNull(swapped.next(200));
    }

    /**
     * Sends a LoadEvent that carries a future, then completes the future with a filled result, or
     * with null for a failed load.
     */
    private static void load(BaseAdHandler<?> handler, boolean fill) {
        SettableFuture<PlacementRequestResult> future = SettableFuture.create();
        handler.onEvent(new EventHub.LoadEvent(handler.adType, 7, future));
        future.set(fill ? filled(handler.adType) : null);
    }

    /**
     * A fill whose fetch result holds a null CachedAd, which is enough for the handler to report
     * the placement as available.
     */
    private static PlacementRequestResult filled(Constants.AdType adType) {
        return new PlacementRequestResult(request(adType), null,
                new NetworkResult.Builder(null, new DisplayableFetchResult((CachedAd) null)).build());
    }

    private static PlacementRequest request(Constants.AdType adType) {
        // Placement and ad unit 7 of the given type, with no network entries.
        return new PlacementRequest(new PlacementData(7, adType, 0), new AdUnit(7, adType),
                Collections.emptyList(), null, null, new MediationRequest(adType, 7));
    }

    /**
     * Hands a fresh AdDisplay to the handler through a DisplayEvent whose result has no network
     * result, then returns it so the test can push display, click and close events.
     */
    private AdDisplay display(BaseAdHandler<?> handler, Constants.AdType adType) {
        AdDisplay display = AdDisplay.newBuilder().build();
        PlacementRequest request = request(adType);
        handler.onEvent(new EventHub.DisplayEvent(new PlacementRequestResult(request, null, null),
                display, request.mediationRequest));
        return display;
    }

    /**
     * Polls up to 100 times, 10 ms apart, until a retry is queued, then rounds the head task's
     * remaining delay to whole seconds. For example, 9,996 ms left gives 10.
     */
    private long delaySeconds() throws InterruptedException {
        for (int i = 0; i < 100 && scheduler.getQueue().isEmpty(); i++) {
            Thread.sleep(10);
        }
        return Math.round(((Delayed) scheduler.getQueue().peek()).getDelay(TimeUnit.MILLISECONDS) / 1000.0);
    }

    /**
     * Returns after at most about a second even if placement 7 is still pending, and the
     * assertions that follow then see that state.
     */
    private static void waitUntilNotPending(BaseAdHandler<?> handler) throws InterruptedException {
        for (int i = 0; i < 100 && handler.pendingRequests.contains(7); i++) {
            Thread.sleep(10);
        }
    }
}
