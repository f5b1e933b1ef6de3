/*
 * Turns ad lifecycle events for one ad type into listener callbacks and drives automatic retries
 * after failed loads. onEvent filters events by ad type and hands each load future to a
 * RequestResultCallback. For a display event it either reports a failed show at once or watches
 * the display's futures through observeAdDisplay. A failed load may call scheduleRetry, which
 * keeps one RetryTimer per placement and marks the placement pending until AutomaticRequestTask or
 * cancelRequest clears it. Availability and display callbacks are posted to the executor, except a
 * result-only show failure, which runs on the thread that delivered the event.
 */
package com.fyber.fairbid.mediation.handler;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.impression.EmptyImpressionData;
import com.fyber.fairbid.ads.impression.NetworkImpressionData;
import com.fyber.fairbid.common.concurrency.ObservablePauseSignal;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.RetryTimer;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.sdk.placements.PlacementRequestResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BaseAdHandler<V> implements PauseSignal.PauseListener, EventStream.EventListener {

    public final Constants.AdType adType;

    public final ContextReference contextReference;
    public final ScheduledExecutorService scheduler;
    public final Executor executor;

    public final ObservablePauseSignal pauseSignal;
    /**
     * Placement ids that already have a retry scheduled; scheduleRetry skips any id found here. It
     * is written from the retry task, from request-result callbacks and from cancelRequest.
     */
    public final Set<Integer> pendingRequests = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * One RetryTimer per placement, created on the first retry and reused afterwards; nothing in
     * this class removes entries, so pause and resume act on every placement that ever retried.
     */
    public final Map<Integer, RetryTimer> retryTimers = new ConcurrentHashMap<>();
    /**
     * Current listener; while it is null, the subclasses drop every callback.
     */
    public final AtomicReference<V> listenerRef = new AtomicReference<>();

    public BaseAdHandler(Constants.AdType adType,
                  ContextReference contextReference,
                  ScheduledExecutorService scheduler,
                  ObservablePauseSignal pauseSignal,
                  Executor executor) {
        this.adType = adType;
        this.contextReference = contextReference;
        this.scheduler = scheduler;
        this.pauseSignal = pauseSignal;
        // Registration happens in the constructor, so onPause and onResume can reach this handler
        // as soon as it exists.
        this.pauseSignal.addListener(this);
        this.executor = executor;
    }

    public abstract void onAvailabilityChanged(int placementId, boolean available);

    public abstract void onHidden(int placementId);

    public abstract void onShowFailed(int placementId, ImpressionData impressionData);

    public abstract void onShown(int placementId, ImpressionData impressionData);

    public abstract void onClicked(int placementId);

    @Override
    public final void onPause(PauseSignal pauseSignal) {
        // Resets every stored timer, idle ones included; pendingRequests is left as it is, so
        // those placements still count as pending.
        for (Map.Entry<Integer, RetryTimer> timerEntry :
                retryTimers.entrySet()) {
            Logger.debug(String.format(Locale.ENGLISH, "Resetting retry interval for placement %d " +
                    "adtype %s", timerEntry.getKey(), adType));
            timerEntry.getValue().reset();
        }
    }

    @Override
    public final void onResume(PauseSignal pauseSignal) {
        // Each timer is cancelled before start, as scheduleRetry does for a running timer; this
        // covers every stored timer, whether or not its placement is still pending.
        for (RetryTimer retryTimer :
                retryTimers.values()) {
            retryTimer.cancel();
            retryTimer.start();
        }
    }

    public final void setListener(V listener) {
        listenerRef.set(listener);
    }

    /**
     * Attaches three listeners to the display, all run on executor. The displayed future leads to
     * onShown or onShowFailed, the close future leads to onHidden, and the first click leads to
     * onClicked, so later clicks on the same display are not reported.
     */
    public void observeAdDisplay(final EventHub.DisplayEvent event) {
        final int placementId = event.placementId;

        final AdDisplay display = event.display;
        display.adDisplayedListener.addListener(new SettableFuture.Listener() {
            @Override
            public final void onComplete(Object result, Throwable error) {
                Boolean displayedResult = (Boolean) result;
                // A null result counts as a failed show, the same as false.
                final boolean displayed = displayedResult != null && displayedResult;

                // The displayed flag also chooses between disclosed and undisclosed impression
                // data.
                ImpressionData impressionData = getImpressionData(event, displayed);

                if (displayed) {
                    BaseAdHandler.this.onShown(placementId, impressionData);
                } else {
                    BaseAdHandler.this.onShowFailed(placementId, impressionData);
                }
            }
        }, executor);

        display.closeListener.addListener(new Runnable() {
            @Override
            public final void run() {
                BaseAdHandler.this.onHidden(placementId);
            }
        }, executor);

        display.clickEventStream.getFirstEventFuture().addListener(new Runnable() {
            @Override
            public final void run() {
                BaseAdHandler.this.onClicked(placementId);
            }
        }, executor);
    }

    @Override
    public final void onEvent(Object event) {
        // Every event is cast to EventHub.Event; events for another ad type return early, which
        // lets handlers for different ad types receive the same events.
        EventHub.Event e = (EventHub.Event) event;

        if (e.adType != adType) {
            return;
        }

        if (e.getKind() == 0) { /* load event */
            EventHub.LoadEvent loadEvent = (EventHub.LoadEvent) e;

            // An immediate load event reports the placement unavailable right away, with no future
            // to wait for and no retry scheduled.
            if (loadEvent.immediate) {
                notifyUnavailable(e.placementId);
                return;
            }

            SettableFuture<PlacementRequestResult> future = loadEvent.future;

            // The result callback runs on the scheduler, where it posts availability and may
            // schedule a retry.
            future.addListener(new RequestResultCallback(this, future, e.placementId), scheduler);

        } else if (e.getKind() == 1) { /* display event */
            EventHub.DisplayEvent displayEvent = ((EventHub.DisplayEvent) e);

            // A result-only display event reports a failed show directly on the calling thread,
            // with undisclosed impression data.
            if (displayEvent.resultOnly) {
                ImpressionData impressionData = getImpressionData(displayEvent, false);

                onShowFailed(e.placementId, impressionData);
            } else {
                observeAdDisplay(displayEvent);
            }
        }
    }

    /**
     * Builds impression data from the placement's network result, disclosed when the ad was shown
     * and undisclosed otherwise. A null placement throws NullPointerException, which is caught
     * here. With no network result, or after that exception, it logs and returns
     * EmptyImpressionData for the ad type's placement type.
     */
    public static ImpressionData getImpressionData(EventHub.DisplayEvent displayEvent,
                                                      boolean isDisclosed) {

        try {
            NetworkResult networkResult = displayEvent.placement.networkResult;

            if (networkResult != null) {
                if(isDisclosed) {
                    return NetworkImpressionData.fromResult(networkResult);
                } else {
                    return NetworkImpressionData.fromUndisclosedResult(networkResult);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Logger.debug("Impression Data was unretrievable due to an internal error");

        return new EmptyImpressionData(displayEvent.adType.getPlacementType());
    }

    /**
     * Queues an AvailableNotifier on the owner's executor, so onAvailabilityChanged with true runs
     * there and not on the caller's thread.
     */
    public static void postAvailable(BaseAdHandler<?> owner, int placementId) {
        owner.executor.execute(new AvailableNotifier(owner, placementId));
    }

    /**
     * Goes through notifyUnavailable, which also posts to the executor.
     */
    public static void postUnavailable(BaseAdHandler<?> owner, int placementId) {
        owner.notifyUnavailable(placementId);
    }

    /**
     * Starts the retry timer for a placement unless that placement is already pending. The first
     * call creates a timer whose task requests the ad again. Later calls reuse that timer,
     * cancelling it first if it is still running. Example: placement 7 fails twice before its task
     * runs; the second call finds 7 pending and does nothing.
     */
    public static void scheduleRetry(final BaseAdHandler<?> owner, final int placementId) {
        if (!owner.pendingRequests.contains(placementId)) {
            owner.pendingRequests.add(placementId);

            RetryTimer retryTimer = owner.retryTimers.get(placementId);

            if (retryTimer != null) {
                if (retryTimer.running) {
                    retryTimer.cancel();
                }
            } else {
                // Backoff delays in seconds, doubling from 10 to 320; RetryTimer.Backoff decides
                // how the timer steps through them.
                final long[] retryTimes = new long[]{10, 20, 40, 80, 160, 320};

                AutomaticRequestTask automaticRequestTask = new AutomaticRequestTask(owner,
                        owner.pauseSignal, owner.scheduler, placementId);

                retryTimer = new RetryTimer(
                        automaticRequestTask,
                        new RetryTimer.Backoff(retryTimes, TimeUnit.SECONDS),
                        owner.scheduler);

                owner.retryTimers.put(placementId, retryTimer);
            }

            retryTimer.start();
        }
    }

    /**
     * Called after a successful load. It resets the placement's timer if one exists and always
     * clears the pending mark, so a later failure can schedule a fresh retry.
     */
    public final void cancelRequest(int placementId) {
        RetryTimer retryTimer = retryTimers.get(placementId);

        if (retryTimer != null) {
            Logger.debug("Cancelling automatic request for " + adType + " - " + placementId);

            retryTimer.reset();
        }

        pendingRequests.remove(placementId);
    }

    /**
     * Posts onAvailabilityChanged with false to the executor, so listeners hear it off the
     * caller's thread.
     */
    private void notifyUnavailable(final int placementId) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                BaseAdHandler.this.onAvailabilityChanged(placementId, false);
            }
        });
    }
}
