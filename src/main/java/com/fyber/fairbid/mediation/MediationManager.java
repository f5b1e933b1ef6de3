/*
 * Runs the SDK's mediation once started: the constructor builds the executors, the pause signal
 * and the handlers, and every hub listener is delivered on the single-thread executor. start
 * follows the app's foreground state and, on each config it receives, updates the global config
 * and starts every adapter in the pool. requestAd keeps one PlacementHandle per ad type and
 * placement id in placementHandles, waits on the config future, then runs runWaterfall on
 * requestExecutor, which may hand over to runAuction. isAvailable and show read the same handles;
 * show removes the handle it shows, so the next requestAd of that placement starts a new
 * waterfall.
 */
package com.fyber.fairbid.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.auction.AuctionAgent;
import com.fyber.fairbid.common.concurrency.ObservablePauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.ConfigLoader;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.FetchedAdDisplay;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.handler.BannerEventListener;
import com.fyber.fairbid.mediation.events.AuctionEvents;
import com.fyber.fairbid.mediation.handler.EventHub;
import com.fyber.fairbid.mediation.handler.ImpressionDataCallback;
import com.fyber.fairbid.mediation.handler.InterstitialHandler;
import com.fyber.fairbid.mediation.handler.LTVProviderHandler;
import com.fyber.fairbid.mediation.handler.RewardedHandler;
import com.fyber.fairbid.mediation.handler.TrackingEventReporter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.AuctionTimer;
import com.fyber.fairbid.sdk.placements.PlacementRequest;
import com.fyber.fairbid.sdk.placements.PlacementRequestResult;
import com.fyber.inneractive.sdk.config.GlobalConfig;
import com.fyber.inneractive.sdk.config.GlobalConfigProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The started mediation library: its executors, pause signal, event hub with the handlers, and the
 * config with the adapters it configures. It runs each placement request through the waterfall
 * and shows the fill. Created by FairBid.start; null before that.
 */
public final class MediationManager {
    /**
     * Volatile, so a reader on any thread sees the latest reference written here; getInstance only
     * returns this field.
     */
    public static volatile MediationManager instance;

    /**
     * Shared with the handlers and the tracking reporter; show overwrites its activity field with
     * the activity it is given.
     */
    public final ContextReference contextRef;
    /**
     * Load results and retry timers run here.
     */
    public final ScheduledExecutorService scheduledExecutor;
    /**
     * Listener callbacks and config callbacks run here, one at a time and in order.
     */
    public final ExecutorService executor;
    /**
     * The waterfalls (and auctions) run here; they wait for their fetches.
     */
    private final ExecutorService requestExecutor;
    /**
     * Paused while the app is in the background.
     */
    public final ObservablePauseSignal pauseSignal;
    /**
     * requestAd and show send their load and display events through its events stream; every
     * listener added in the constructor is called on executor.
     */
    public final EventHub eventHub;
    public final InterstitialHandler interstitialHandler;
    public final RewardedHandler rewardedHandler;
    public final BannerEventListener bannerEventListener;
    /**
     * Registered with GlobalConfigProvider in the constructor; its gowEnabled flag decides in show
     * whether an impression data callback is attached.
     */
    public final LTVProviderHandler ltvProviderHandler;
    /**
     * Its config future is awaited by every requestAd, and start attaches the config listener to
     * it.
     */
    public final MediateEndpointRequester mediateEndpointRequester;
    /**
     * The latest request of each placement, by ad type and placement id.
     */
    private final Map<String, PlacementHandle> placementHandles = new ConcurrentHashMap<>();

    /**
     * A request of the app and its result.
     */
    static final class PlacementHandle {
        /**
         * The request this handle was made for; show passes it on to the adapter and to the
         * display event.
         */
        public final MediationRequest request;
        /**
         * Completed once, by runWaterfall, by runAuction or with the config error; repeated
         * requestAd calls for the placement hand out this same future.
         */
        public final SettableFuture<PlacementRequestResult> resultFuture = SettableFuture.create();

        PlacementHandle(MediationRequest request) {
            this.request = request;
        }

        /**
         * The result once it is in, else null.
         */
        public PlacementRequestResult result() {
            // Checked first so that a request still in flight gives null instead of a call to get.
            if (!resultFuture.isDone()) {
                return null;
            }
            try {
                return resultFuture.get();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * appId is used only by the mediate endpoint requester. The executors and the pause signal are
     * built before the handlers because each handler takes them.
     */
    public MediationManager(String appId, ContextReference contextRef) {
        this.contextRef = contextRef;
        // Two threads shared by the handlers, the banner listener and, in runAuction, the auction
        // agent and its timer.
        scheduledExecutor = Executors.newScheduledThreadPool(2);
        executor = Executors.newSingleThreadExecutor();
        // A cached pool: each runWaterfall holds its thread for as long as its fetches take, so
        // concurrent placements each get a thread instead of queuing behind one another's waits.
        requestExecutor = Executors.newCachedThreadPool();
        pauseSignal = new ObservablePauseSignal();

        eventHub = new EventHub();
        interstitialHandler = new InterstitialHandler(contextRef, scheduledExecutor, pauseSignal, executor);
        rewardedHandler = new RewardedHandler(contextRef, scheduledExecutor, pauseSignal, executor);
        bannerEventListener = new BannerEventListener(scheduledExecutor, executor);
        eventHub.addListener(interstitialHandler, executor);
        eventHub.addListener(rewardedHandler, executor);
        eventHub.addListener(bannerEventListener, executor);
        eventHub.addListener(new TrackingEventReporter(contextRef, executor, AuctionEvents.getInstance(), null), executor);

        ltvProviderHandler = new LTVProviderHandler(contextRef, executor);
        GlobalConfigProvider.addListener(ltvProviderHandler);

        mediateEndpointRequester = new MediateEndpointRequester(appId, contextRef, executor);
    }

    public static MediationManager getInstance() {
        return instance;
    }

    /**
     * Follows the app to the background and back, asks for the config and starts the adapters it
     * configures (again on each new config).
     */
    public void start() {
        ((Application) contextRef.getApp()).registerActivityLifecycleCallbacks(new ForegroundTracker());

        // Called for each delivered config; calling start again on an adapter that was already
        // started runs nothing new and returns its existing adapterStarted future.
        final ConfigLoader.MediationConfigListener configListener = new ConfigLoader.MediationConfigListener() {
            @Override
            public void onConfigLoaded(MediationConfig config) {
                GlobalConfigProvider.update(new GlobalConfig(config.globalConfig));
                for (NetworkAdapter adapter : config.getAdapterPool().adapters.values()) {
                    adapter.start();
                }
                for (NetworkAdapter adapter : config.getAdapterPool().additionalAdapters.values()) {
                    adapter.start();
                }
            }
        };
        // On each config change the listener is attached again, so the new config also updates the
        // global config and starts any adapters new to the pool.
        mediateEndpointRequester.addConfigChangeListener(new Runnable() {
            @Override
            public void run() {
                mediateEndpointRequester.get(configListener);
            }
        });
        // The first config is asked for here; the listener is then attached to receive it.
        mediateEndpointRequester.request();
        mediateEndpointRequester.get(configListener);
    }

    /**
     * Wraps the ad type and id in a MediationRequest and takes the path below.
     */
    public SettableFuture<PlacementRequestResult> requestAd(Constants.AdType adType, int placementId) {
        return requestAd(new MediationRequest(adType, placementId));
    }

    /**
     * Runs the placement's waterfall (and its auction when it has an exchange) and posts the load
     * event with the result. While a request of the placement is in flight or its fill is ready,
     * that request's result is returned instead.
     */
    public SettableFuture<PlacementRequestResult> requestAd(final MediationRequest request) {
        final PlacementHandle handle;
        // The lookup and the put run under one lock: without it two concurrent calls for the same
        // placement could both miss and both start a waterfall.
        synchronized (placementHandles) {
            PlacementHandle current = placementHandles.get(key(request.adType, request.placementId));
            // A handle is reused while its future is pending or while its fill is still ready.
            // Example: a first call is waiting for its fetches, so a second call gets that same
            // future; once the result failed, or the fill has left the adapter, a new handle
            // replaces it.
            if (current != null && (!current.resultFuture.isDone() || isReady(current))) {
                return current.resultFuture;
            }
            handle = new PlacementHandle(request);
            placementHandles.put(key(request.adType, request.placementId), handle);
        }
        // Sent before the waterfall starts and carrying the future, so listeners can follow its
        // completion.
        eventHub.events.sendEvent(new EventHub.LoadEvent(request.adType, request.placementId, handle.resultFuture));

        // The listener runs on requestExecutor, so the blocking fetches of runWaterfall hold
        // neither the caller's thread nor the single listener thread.
        mediateEndpointRequester.getConfigFuture().addListener(new SettableFuture.Listener<MediationConfig>() {
            @Override
            public void onComplete(MediationConfig config, Throwable error) {
                // A null config means the config could not be had; its error becomes the request's
                // exception.
                if (config == null) {
                    handle.resultFuture.setException(error);
                } else {
                    runWaterfall(config, handle);
                }
            }
        }, requestExecutor);
        // Returned at once; the result arrives on the future later.
        return handle.resultFuture;
    }

    /**
     * Fetches each network model of the placement in waterfall order, each within its timeout,
     * until one fills. Bidders are left to the auction.
     */
    void runWaterfall(MediationConfig config, PlacementHandle handle) {
        MediationRequest request = handle.request;
        MediationConfig.Placement placementConfig = config.placements.get(request.placementId);
        // The placement must exist and have the requested ad type: asking for a rewarded ad with
        // an interstitial placement's id fails with IllegalArgumentException.
        if (placementConfig == null || placementConfig.placement.adType != request.adType) {
            Logger.error("There is no " + request.adType + " placement " + request.placementId + " in the config");
            handle.resultFuture.setException(new IllegalArgumentException("Unknown placement " + request.placementId));
            return;
        }
        // The per-request copy of the placement whose network models are iterated below in
        // waterfall order.
        PlacementRequest placementRequest = placementConfig.newRequest(request);
        AdapterPool adapterPool = config.getAdapterPool();

        MediationResult waterfall = new MediationResult();
        waterfall.placement = placementRequest.placement;
        // Fetches run one after another, each blocking up to its own timeout. Example: models with
        // timeouts 5000, 3000 and 2000 ms whose first two fail take up to 8000 ms before the third
        // is fetched.
        for (NetworkModel model : placementRequest.networkModels) {
            NetworkAdapter adapter = adapterPool.getAdapter(model.name);
            // Bidders and models whose network has no adapter in the pool are skipped without
            // leaving a NetworkResult.
            if (model.isBidder() || adapter == null) {
                continue;
            }
            NetworkResult networkResult = fetch(adapter, model, placementRequest);
            waterfall.networkResults.add(networkResult);
            // The first fill stops the loop, so later models are never fetched and networkResults
            // holds only the models tried.
            if (networkResult.fetchResult.success) {
                waterfall.winner = networkResult;
                break;
            }
        }

        // With an exchange, the auction completes the future even when the waterfall already has a
        // winner; without one, the winner is null when nothing filled.
        if (placementRequest.exchangeUrl != null) {
            runAuction(placementRequest, waterfall, placementConfig.auctionTimeout, adapterPool, handle.resultFuture);
        } else {
            handle.resultFuture.set(new PlacementRequestResult(placementRequest, waterfall, waterfall.winner));
        }
    }

    /**
     * The placement has an exchange: the auction runs with the waterfall's result (here, on
     * requestExecutor, since it waits for its time budget) and completes resultFuture with its
     * outcome; a failed auction leaves the placement without a fill.
     */
    void runAuction(final PlacementRequest placementRequest, final MediationResult waterfall, long auctionTimeout,
                    AdapterPool adapterPool, final SettableFuture<PlacementRequestResult> resultFuture) {
        // The timer's budget is the placement's auctionTimeout; when its future completes,
        // TimeoutListener runs on executor.
        AuctionTimer timer = new AuctionTimer(auctionTimeout);
        AuctionAgent agent = new AuctionAgent(timer, placementRequest, adapterPool, pauseSignal,
                scheduledExecutor, contextRef);
        agent.startTime = System.currentTimeMillis();
        timer.start(scheduledExecutor).addListener(new AuctionAgent.TimeoutListener(agent), executor);
        // The error is not passed on: resultFuture is set, never failed, here, and carries
        // whatever network result the agent completed with.
        agent.resultFuture.addListener(new SettableFuture.Listener<NetworkResult>() {
            @Override
            public void onComplete(NetworkResult networkResult, Throwable error) {
                resultFuture.set(new PlacementRequestResult(placementRequest, waterfall, networkResult));
            }
        }, executor);
        // The auction is asked for only after the timer and the result listener are in place.
        agent.requestAuction(waterfall);
    }

    /**
     * Builds fetch options carrying the network placement id and the mediation request, and
     * display options carrying the model, then blocks the waterfall's thread on the adapter's
     * fetch. The FetchedAdDisplay ties the future, the adapter and the display options together;
     * its failureMessage feeds both the log and the failed FetchResult.
     */
    private NetworkResult fetch(NetworkAdapter adapter, NetworkModel model, PlacementRequest placementRequest) {
        Constants.AdType adType = placementRequest.placement.adType;
        FetchOptions.Builder fetchOptions = FetchOptions.builder(model.name, adType);
        fetchOptions.placementId = model.placementId;
        fetchOptions.mediationRequest = placementRequest.mediationRequest;
        DisplayOptions.Builder displayOptions = DisplayOptions.builder(adType);
        displayOptions.networkModel = model;

        SettableFuture<FetchResult> fetchFuture = adapter.fetch(fetchOptions.build());
        FetchedAdDisplay fetched = new FetchedAdDisplay(fetchFuture, adapter, displayOptions.build());
        FetchResult fetchResult;
        try {
            // The wait is bounded by the model's own fetchTimeoutMillis, which bounds this model's
            // share of the waterfall's time.
            fetchResult = fetchFuture.get(model.fetchTimeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            fetched.fail("Fetch timed out after " + model.fetchTimeoutMillis + " ms");
            fetchResult = new FetchResult(RequestFailure.TIMEOUT, fetched.failureMessage);
        } catch (Exception e) {
            fetched.fail(String.valueOf(e));
            fetchResult = new FetchResult(RequestFailure.UNKNOWN, fetched.failureMessage);
        }
        Logger.debug("Waterfall " + placementRequest.placement.id + ": " + model.name + " "
                + (fetchResult.success ? "filled" : "failed: " + fetched.failureMessage));
        // No impression id here; MediationResult.setImpressionId can add one to the winner after
        // the auction.
        return new NetworkResult.Builder(fetched, fetchResult)
                .setPricingValue(model.pricingValue)
                .setDemandSource(adapter.getMarketingName())
                .build();
    }

    /**
     * Only the latest handle of the placement counts, and it is available only with a successful
     * result whose adapter still keeps the ad.
     */
    public boolean isAvailable(Constants.AdType adType, int placementId) {
        PlacementHandle handle = placementHandles.get(key(adType, placementId));
        return handle != null && isReady(handle);
    }

    /**
     * Shows the placement's fill through its network's cached ad and posts the display event. With
     * nothing ready it posts the result-only event and returns null.
     */
    public AdDisplay show(Constants.AdType adType, int placementId, Activity activity) {
        PlacementHandle handle = placementHandles.get(key(adType, placementId));
        // The two-argument remove takes the handle only while it is still the mapped one, so of
        // two concurrent shows of one fill only one goes on and the other gets NOT_READY.
        if (handle == null || !isReady(handle) || !placementHandles.remove(key(adType, placementId), handle)) {
            eventHub.postResult(adType, placementId, DisplayResult.NOT_READY);
            return null;
        }
        // A null activity keeps the one already held by contextRef.
        if (activity != null) {
            contextRef.activity = activity;
        }
        // isReady has just required a successful result, so result and its network result are set
        // here.
        PlacementRequestResult result = handle.result();
        NetworkResult winner = result.networkResult;
        result.showTimestamp = System.currentTimeMillis();
        // The adapter takes its kept ad out of its cache, so the same fill can't be shown a second
        // time.
        AdDisplay display = winner.getNetworkAdapter().show(handle.request, result.source, winner.getDisplayOptions());
        // The callback runs on executor when the display's adDisplayedListener completes; its flag
        // is true for a traditional network model.
        if (ltvProviderHandler.gowEnabled) {
            display.adDisplayedListener.addListener(new ImpressionDataCallback(ltvProviderHandler,
                    winner.getNetwork().type == NetworkModel.Type.TRADITIONAL, adType, winner.getPricingValue()), executor);
        }
        eventHub.events.sendEvent(new EventHub.DisplayEvent(result, display, handle.request));
        return display;
    }

    /**
     * All three checks are needed: the future is done, the result is a success, and the winner's
     * adapter still keeps an ad under the winner's display options. A fill that expired in the
     * adapter makes this false, so requestAd then starts a new waterfall.
     */
    private static boolean isReady(PlacementHandle handle) {
        PlacementRequestResult result = handle.result();
        return result != null && result.isSuccess()
                && result.networkResult.getNetworkAdapter().isReady(result.networkResult.getDisplayOptions());
    }

    /**
     * Ad type and id joined by a dash: an ad type printing as REWARDED with id 42 gives
     * "REWARDED-42".
     */
    private static String key(Constants.AdType adType, int placementId) {
        return adType + "-" + placementId;
    }

    /**
     * Pauses the signal when no activity of the app is started any more, and resumes it when one
     * starts.
     */
    final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * The pause signal follows whether this set is empty. Example: A starts, B starts over it,
         * A stops, so the set still holds B and nothing pauses; when B stops the set is empty and
         * the signal pauses. Android starts the next activity before it stops the one it replaces,
         * so switching activities never empties the set.
         */
        private final Set<Activity> started = Collections.synchronizedSet(new HashSet<Activity>());

        @Override
        public void onActivityStarted(Activity activity) {
            started.add(activity);
            pauseSignal.resume();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started.remove(activity);
            if (started.isEmpty()) {
                pauseSignal.pause();
            }
        }

        /**
         * The remaining callbacks are required by the interface and have nothing to track.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
