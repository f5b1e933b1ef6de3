/*
 * Turns ad display lifecycle events into backend tracking calls. For each eligible display event
 * that is not result-only, onEvent attaches listeners to the display's futures and streams, and
 * each of those listeners runs later on the shared executor. A successful display sends success
 * analytics and the impression URL. Failed display results send timeout or error analytics. Clicks
 * send the click URL, and a confirmed reward on a rewarded ad sends the completion URL with a
 * timestamp and a SHA512 hash. reportShowEvent works out elapsed times and hands the built
 * parameters to AuctionEvents.
 */
package com.fyber.fairbid.mediation.handler;

import android.text.TextUtils;

import com.fyber.fairbid.auction.UserRequestParams;
import com.fyber.fairbid.common.concurrency.AbstractFuture;
import com.fyber.fairbid.common.concurrency.FutureUtils;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.common.net.APIClient;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.http.JsonHttpResponseHandler;
import com.fyber.fairbid.http.RequestParams;
import com.fyber.fairbid.internal.AppInfo;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.TrackingUrls;
import com.fyber.fairbid.mediation.events.AuctionEvents;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.PlacementRequestResult;
import com.fyber.inneractive.sdk.f.g;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * TrackingEventReporter is responsible for reporting different events to the Backend.
 */
public final class TrackingEventReporter implements EventStream.EventListener {
    /**
     * Supplies the app object that is passed to every outgoing URL request.
     */
    private final ContextReference contextReference;
    /**
     * Runs every listener that onEvent registers, so all tracking work happens off the caller's
     * thread.
     */
    private final ExecutorService executor;
    /**
     * Builds the impression parameter map used by all three show event types.
     */
    private final AuctionEvents analytics;
    private final AppInfo.Callback callback;

    /**
     * Integer codes understood by reportShowEvent; any other value makes it return without sending
     * anything.
     */
    protected static final class EventType {
        public static final int SHOW_SUCCESS = 1;
        public static final int SHOW_FAIL_ERROR = 2;
        public static final int SHOW_FAIL_TIMEOUT = 3;
    }

    /**
     * Only stores the collaborators; nothing is tracked until onEvent receives events.
     */
    public TrackingEventReporter(ContextReference contextReference,
                                 ExecutorService executor,
                                 AuctionEvents analytics,
                                 AppInfo.Callback callback) {
        this.executor = executor;
        this.contextReference = contextReference;
        this.analytics = analytics;
        this.callback = callback;
    }

    /**
     * Casts the incoming object to EventHub.Event, so an object of any other type throws
     * ClassCastException. Kind 1 is assumed to be a DisplayEvent by the cast that follows.
     * Listeners are registered once per event and report later, when the display's futures and
     * streams fire.
     */
    @Override
    public void onEvent(Object event) {
        final EventHub.Event source = (EventHub.Event) event;

        // Only display events (kind 1) are tracked here
        if (source.getKind() != 1) {
            return;
        }

        final EventHub.DisplayEvent displayEvent = (EventHub.DisplayEvent) source;
        // Result-only events get no listeners, so none of their outcomes are reported from here.
        if (displayEvent.resultOnly) {
            return;
        }

        final PlacementRequestResult placement = displayEvent.placement;
        final AdDisplay display = displayEvent.display;
        final MediationRequest request = displayEvent.request;

        // Ineligible placements report nothing at all, including success, failure, clicks and
        // completion.
        if (!placement.isEligible()) {
            return;
        }
        final Constants.AdType adType = placement.adUnit.adType;
        final TrackingUrls trackingUrls = placement.source.getTrackingUrls();
        // Read once here so the listeners below can capture these values as finals.
        final String impressionUrl = trackingUrls.impressionUrl;

        display.adDisplayedListener.addListener(new SettableFuture.Listener<Boolean>() {
            @Override
            public void onComplete(final Boolean result, final Throwable t) {
                Logger.debug("TrackingEventReporter - result: " + result);

                // If the ad was successfully displayed, report it and send impression URL
                if (result == Boolean.TRUE) {
                    reportEvent(EventType.SHOW_SUCCESS, placement, request);

                    // A null or empty impression URL skips the request, but the success analytics
                    // event has already been sent.
                    if (!TextUtils.isEmpty(impressionUrl)) {
                        APIClient.sendRequest(contextReference.getApp(), impressionUrl, new JsonHttpResponseHandler());
                    } else {
                        Logger.debug("TrackingEventReporter - impression not being tracked for successfully shown ad" +
                                " because impression URL was not found");
                    }
                }
            }
        }, executor);

        // Wait for failure scenarios: error and timeout
        display.displayEventStream.addListener(new EventStream.EventListener<DisplayResult>() {
            @Override
            public void onEvent(DisplayResult event) {
                Logger.debug("TrackingEventReporter - DisplayResult: " + event);

                // Successes are skipped here because the adDisplayedListener future above already
                // reports them.
                if (event.success) {
                    return;
                }

                final DisplayResult.Error error = event.error;
                // A null error, or any error type other than TIMEOUT, falls through to the error
                // branch, which carries the result's error message.
                if (error != null && error.type == DisplayResult.ErrorType.TIMEOUT) {
                    reportEvent(EventType.SHOW_FAIL_TIMEOUT, placement, request);
                } else {
                    String errorMessage = event.getErrorMessage();
                    reportShowEvent(EventType.SHOW_FAIL_ERROR, placement, request, errorMessage);
                }
            }
        }, executor);

        final String clickUrl = trackingUrls.clickUrl;
        // Without a click URL, no click listener is attached.
        if (!TextUtils.isEmpty(clickUrl)) {
            // Banners listen to the stream itself, so every TRUE click event sends the click URL
            // again. Other ad types listen only to the first-event future, so they send it at most
            // once per display.
            if (adType == Constants.AdType.BANNER) {
                display.clickEventStream.addListener(new EventStream.EventListener<Boolean>() {
                    @Override
                    public void onEvent(Boolean event) {
                        if (event == Boolean.TRUE) {
                            sendTrackingUrl(clickUrl);
                        } else {
                            Logger.debug("TrackingEventReporter - Click callback not successful");
                        }
                    }
                }, executor);
            } else {
                display.clickEventStream.getFirstEventFuture().addListener(new FutureUtils.FutureListener<Boolean>(display.clickEventStream.getFirstEventFuture()) {
                    @Override
                    public void onResult(final Boolean result, final Exception e) {
                        // Any normal completion of the first click event sends the URL, whatever
                        // its Boolean value; only an exception is logged instead.
                        if (e == null) {
                            sendTrackingUrl(clickUrl);
                        } else {
                            Logger.debug("TrackingEventReporter - Click callback not successful - " + e);
                        }
                    }
                }, executor);
            }
        }

        final String completionUrl = trackingUrls.completionUrl;
        // Completion tracking needs both a non-empty completion URL and a REWARDED ad type.
        if (!TextUtils.isEmpty(completionUrl) && adType == Constants.AdType.REWARDED) {
            AbstractFuture<Boolean> rewardListener = display.rewardListener;

            rewardListener.addListener(new FutureUtils.FutureListener<Boolean>(rewardListener) {
                @Override
                public void onResult(final Boolean result, final Exception 
e) {
                            // Only a reward result of Boolean.TRUE is reported; false, null or a
                            // failed future only log.
                            if (result == Boolean.TRUE) {

                                final RewardedOptions rewardedOptions = request.rewardedOptions;

                                final RequestParams secParams = UserRequestParams.create();

                                if (rewardedOptions != null) {
                                    final Map<String, String> customParameters = rewardedOptions.getCustomParameters();

                                    // Custom parameters are added as a JSON object under
                                    // custom_parameters only when the map exists and is non-empty.
                                    if (customParameters != null && !customParameters.isEmpty()) {
                                        secParams.addParam("custom_parameters",
                                                new JSONObject(customParameters));
                                    }
                                }

                                Date currentDate = new Date();
                                // Seconds since the epoch, with integer division dropping the
                                // milliseconds, so 12,345 ms becomes 12.
                                secParams.addParam("timestamp", currentDate.getTime() / 1000);

                                // The formatted time string and the numeric timestamp come from
                                // the same Date, so both describe the same instant. The hash input
                                // is the completion URL, then that string, then the constant,
                                // joined without separators.
                                String timeStamp = UserRequestParams.dateFormat.format(currentDate);
                                String preHash = String.format(Locale.ENGLISH, "%s%s%s", completionUrl, timeStamp,
                                        "YOUR_HASH_SECRET");
                                String hashedValue = AppInfo.hash(preHash, "SHA512");
                                secParams.addParam("hash_value", hashedValue);

                                APIClient.sendRequestWithParams(contextReference.getApp(), completionUrl,
                                        secParams, new JsonHttpResponseHandler());
                            } else {
                                // On a false or null result, e may be null, so the log can show
                                // "null".
                                Logger.debug("TrackingEventReporter - Completion callback not successful - " + e);
                            }
                }
            }, executor);
        }
    }

    /**
     * Each tracking URL request gets its own new JsonHttpResponseHandler.
     */
    private void sendTrackingUrl(final String trackingUrl) {
        APIClient.sendRequest(contextReference.getApp(), trackingUrl, new JsonHttpResponseHandler());
    }

    /**
     * Used for the success and timeout events, which carry no error message.
     */
    private void reportEvent(final int eventType,
                             final PlacementRequestResult placement,
                             final MediationRequest request) {
        reportShowEvent(eventType, placement, request, null);
    }

    /**
     * Both durations are measured from one now value. For example, a request at 1,000 ms, a show
     * at 4,000 ms and now at 10,000 ms give timeSinceRequest 9,000 and timeSinceShow 6,000.
     */
    private void reportShowEvent(final int showEventType,
                                 final PlacementRequestResult placement,
                                 final MediationRequest request,
                                 final String errorMessage) {
        final long now = System.currentTimeMillis();
        final long showTimestamp = placement.showTimestamp;
        final long requestTimestamp = request.requestTimestamp;
        final long timeSinceRequest = now - requestTimestamp;
        final long timeSinceShow = now - showTimestamp;
        // Set in the switch below to the g constant that matches the show event type.
        final g eventTypeToSend;

        final Map<String, Object> params;

        switch (showEventType) {
            case EventType.SHOW_SUCCESS:
                params = analytics.impressionParams(placement, timeSinceRequest, timeSinceShow);

                eventTypeToSend = g.FAIRBID_SHOW_SUCCESS;
                break;
            case EventType.SHOW_FAIL_ERROR:
                params = analytics.impressionParams(placement, timeSinceRequest, timeSinceShow);
                // Relies on impressionParams returning a map that accepts put; the message may be
                // null.
                params.put("error_message", errorMessage);

                eventTypeToSend = g.FAIRBID_SHOW_FAIL_ERROR;
                break;
            case EventType.SHOW_FAIL_TIMEOUT:
                params = analytics.impressionParams(placement, timeSinceRequest, timeSinceShow);

                eventTypeToSend = g.FAIRBID_SHOW_FAIL_TIMEOUT;
                break;
            // An unknown event type returns before anything is sent.
            default:
                return;
        }

        // Every known event type reaches this single send, with null as the third argument.
        AuctionEvents.sendEvent(eventTypeToSend, params, null);
    }

}
