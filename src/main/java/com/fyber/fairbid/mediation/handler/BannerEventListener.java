/*
 * Turns banner display events from the event hub into callbacks on a BannerListener held in an
 * atomic reference; while that reference is empty, callbacks are dropped. onEvent accepts only
 * banner display events. A result-only event is reported at once as an error. A full event
 * attaches listeners to the display's load result, its shown flag and its click stream. Each
 * callback runs on the given executor, and for full events each one is suppressed once the
 * mediation request is cancelled.
 */
package com.fyber.fairbid.mediation.handler;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public final class BannerEventListener implements EventStream.EventListener<EventHub.Event> {

    public final ScheduledExecutorService scheduler;
    public final Executor executor;
    /**
     * Read at each callback rather than captured, so a listener swapped in later still receives
     * events for displays already in progress.
     */
    public final AtomicReference<BannerListener> listener = new AtomicReference<>();

    public BannerEventListener(final ScheduledExecutorService scheduler, final Executor executor) {
        this.scheduler = scheduler;
        this.executor = executor;
    }

    /**
     * Wraps the result in a BannerError whose getters read it on each call; nothing is sent when
     * no listener is set.
     */
    public static void notifyError(final BannerEventListener bannerEventListener, final int placementId, final DisplayResult errorResult) {
        final BannerListener listener = bannerEventListener.listener.get();
        if (listener != null) {
            listener.onError(Integer.toString(placementId), new BannerError() {
                @Override
                public final String getErrorMessage() {
                    return errorResult.getErrorMessage();
                }

                @Override
                public final RequestFailure getFailure() {
                    return errorResult.getFailure();
                }
            });
        }
    }

    @Override
    public final void onEvent(EventHub.Event event) {
        // Kind 1 marks a DisplayEvent in EventHub, which makes the cast below valid; load events
        // and other ad types are ignored.
        if (event.adType == Constants.AdType.BANNER && event.getKind() == 1) {
            final EventHub.DisplayEvent displayEvent = (EventHub.DisplayEvent) event;
            if (displayEvent.resultOnly) {
                executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        // Runs on the executor rather than the posting thread, matching the other
                        // callbacks.
                        notifyError(BannerEventListener.this, event.placementId, displayEvent.result);
                    }
                });
                // A result-only event has no request or display, so returning here keeps the code
                // below from reading their fields.
                return;
            }

            final MediationRequest request = displayEvent.request;
            final int placementId = displayEvent.placementId;
            final boolean skipDisplayEvents = request.skipDisplayEvents;
            final AdDisplay display = displayEvent.display;

            if (!skipDisplayEvents) {
                // With skipDisplayEvents set, load and error results from the display stream are
                // not forwarded. The network sends a banner's result when it loads, before this
                // event is posted, so it is read from the stream's first event.
                display.displayEventStream.getFirstEventFuture().addListener(new SettableFuture.Listener<DisplayResult>() {
                    @Override
                    public final void onComplete(final DisplayResult result, Throwable error) {
                        // Checked when the result arrives, not when subscribing, so a request
                        // cancelled in between gets no load or error callback.
                        if (!request.cancelled) {
                            if (result.success) {
                                BannerListener listener = BannerEventListener.this.listener.get();
                                if (listener != null) {
                                    listener.onLoad(Integer.toString(placementId));
                                }
                            } else {
                                notifyError(BannerEventListener.this, placementId, result);
                            }
                        }
                    }
                }, executor);
            }

            // Registered whether or not skipDisplayEvents is set, so a displayed banner still
            // reaches onShow when load events are skipped.
            display.adDisplayedListener.addListener(new SettableFuture.Listener<Boolean>() {
                @Override
                public final void onComplete(Boolean wasDisplayed, Throwable e) {
                    if (!request.cancelled) {
                        // A null flag counts as not displayed, and with skipDisplayEvents set that
                        // failure is silent.
                        if (wasDisplayed != null && wasDisplayed) {
                            ImpressionData impressionData = BaseAdHandler.getImpressionData(displayEvent, true);
                            BannerListener listener = BannerEventListener.this.listener.get();
                            if (listener != null) {
                                listener.onShow(Integer.toString(placementId), impressionData);
                            }
                        } else if (!skipDisplayEvents) {
                            // Example: placement 42 with no exception gives "Unknown error while
                            // displaying banner - 42"; with an exception, its message replaces
                            // this text even if that message is null.
                            String errorMessage = "Unknown error while displaying banner - " + placementId;
                            if (e != null) {
                                errorMessage = e.getMessage();
                            }
                            final String finalErrorMessage = errorMessage;
                            BannerListener listener = BannerEventListener.this.listener.get();
                            if (listener != null) {
                                listener.onError(Integer.toString(placementId), new BannerError() {
                                    @Override
                                    public final String getErrorMessage() {
                                        return finalErrorMessage;
                                    }

                                    @Override
                                    public final RequestFailure getFailure() {
                                        return RequestFailure.UNKNOWN;
                                    }
                                });
                            }
                        }
                    }
                }
            }, executor);

            // Uses a plain Runnable, so only the completion of the click stream's first-event
            // future matters, not the event value.
            display.clickEventStream.getFirstEventFuture().addListener(new Runnable() {
                @Override
                public final void run() {
                    if (!request.cancelled) {
                        BannerListener listener = BannerEventListener.this.listener.get();
                        if (listener != null) {
                            listener.onClick(Integer.toString(placementId));
                        }
                    }
                }
            }, executor);
        }
    }

}
