/*
 * Forwards base handler callbacks for interstitial ads to the current InterstitialListener,
 * turning each numeric placement id into its decimal string, for example 1234 into "1234". Each
 * method reads the listener once. When no listener is set, the event is dropped, not queued.
 */
package com.fyber.fairbid.mediation.handler;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.common.concurrency.ObservablePauseSignal;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public final class InterstitialHandler extends BaseAdHandler<InterstitialListener> {
    public InterstitialHandler(ContextReference contextReference,
                               ScheduledExecutorService scheduledExecutorService,
                               ObservablePauseSignal pauseSignal,
                               ExecutorService executor) {

        // Fixes the ad type to INTERSTITIAL, so onEvent reacts only to interstitial events.
        super(Constants.AdType.INTERSTITIAL, contextReference, scheduledExecutorService,
                pauseSignal, executor);
    }

    @Override
    public final void onHidden(int placementId) {
        // Reading the reference once means a concurrent setListener cannot swap listeners between
        // the null check and the call.
        InterstitialListener interstitialListener = listenerRef.get();

        if (interstitialListener != null) {
            interstitialListener.onHide(Integer.toString(placementId));
        }
    }

    @Override
    public final void onShown(int placementId, ImpressionData impressionData) {
        InterstitialListener interstitialListener = listenerRef.get();

        if (interstitialListener != null) {
            interstitialListener.onShow(Integer.toString(placementId), impressionData);
        }
    }

    @Override
    public final void onAvailabilityChanged(int placementId, boolean available) {
        InterstitialListener interstitialListener = listenerRef.get();

        if (interstitialListener != null) {
            String placementStr = Integer.toString(placementId);

            if (available) {
                interstitialListener.onAvailable(placementStr);
            } else {
                interstitialListener.onUnavailable(placementStr);
            }
        }
    }

    @Override
    public final void onClicked(int placementId) {
        InterstitialListener interstitialListener = listenerRef.get();

        if (interstitialListener != null) {
            interstitialListener.onClick(Integer.toString(placementId));
        }
    }

    @Override
    public final void onShowFailed(int placementId, ImpressionData impressionData) {
        InterstitialListener interstitialListener = listenerRef.get();

        if (interstitialListener != null) {
            interstitialListener.onShowFailure(Integer.toString(placementId), impressionData);
        }
    }
}
