/*
 * Carries ad load and display events through one EventStream: listeners register with an executor,
 * and postResult publishes a display event that holds only a result. Event subclasses tag
 * themselves through getKind, so a listener can branch on kind before casting, as
 * BannerEventListener does with kind 1.
 */
package com.fyber.fairbid.mediation.handler;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.PlacementRequestResult;

import java.util.concurrent.Executor;

public final class EventHub {

    /**
     * Created once per hub; every listener added later shares this stream.
     */
    public final EventStream<Event> events = EventStream.create();

    public final void addListener(EventStream.EventListener<Event> listener, Executor executor) {
        events.addListener(listener, executor);
    }

    /**
     * The event's display, request and placement are null, so listeners must check resultOnly
     * before reading them.
     */
    public final void postResult(Constants.AdType adType, int placementId, DisplayResult result) {
        events.sendEvent(new DisplayEvent(adType, placementId, result));
    }

    public static abstract class Event {
        /* getKind(): 0 for load events, 1 for display events */

        public final Constants.AdType adType;
        public final int placementId;

        public Event(Constants.AdType adType, int placementId) {
            this.adType = adType;
            this.placementId = placementId;
        }

        public abstract int getKind();
    }

    public static final class LoadEvent extends Event {

        /**
         * True only for the constructor without a future, where future is null; the other
         * constructor sets it false.
         */
        public final boolean immediate;
        public final SettableFuture<PlacementRequestResult> future;

        public LoadEvent(Constants.AdType adType, int placementId) {
            super(adType, placementId);

            future = null;
            immediate = true;
        }

        public LoadEvent(Constants.AdType adType, int placementId, SettableFuture<PlacementRequestResult> future) {
            super(adType, placementId);

            this.future = future;
            immediate = false;
        }

        @Override
        public final int getKind() {
            return 0;
        }

    }

    /**
     * Takes one of two shapes: resultOnly with just a result, or a full event with placement,
     * display and request and a null result.
     */
    public static final class DisplayEvent extends Event {

        public final boolean resultOnly;

        public final PlacementRequestResult placement;
        public final AdDisplay display;
        public final MediationRequest request;
        public final DisplayResult result;

        public DisplayEvent(Constants.AdType adType, int placementId, DisplayResult result) {
            super(adType, placementId);

            this.result = result;
            display = null;
            request = null;
            placement = null;
            resultOnly = true;
        }

        public DisplayEvent(PlacementRequestResult placement, AdDisplay display, MediationRequest request) {
            // Ad type and id come from placement.placement, so placement must be non-null or this
            // call throws NullPointerException.
            super(placement.placement.adType, placement.placement.id);

            this.placement = placement;
            this.display = display;
            this.request = request;
            result = null;
            resultOnly = false;
        }

        @Override
        public final int getKind() {
            return 1;
        }

    }

}
