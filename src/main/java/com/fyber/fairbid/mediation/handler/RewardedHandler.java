/*
 * Forwards base handler callbacks for rewarded ads to the current RewardedListener, with placement
 * ids as decimal strings, and adds one more signal: whether the user earned the reward.
 * observeAdDisplay registers the base display listeners, then a listener on the display's reward
 * future that calls onCompletion on the executor. With no listener set, each event is dropped.
 */
package com.fyber.fairbid.mediation.handler;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.common.concurrency.ObservablePauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public final class RewardedHandler extends BaseAdHandler<RewardedListener> {
    public RewardedHandler(ContextReference contextReference,
                           ScheduledExecutorService scheduledExecutor,
                           ObservablePauseSignal pauseSignal,
                           ExecutorService executor) {

        // Fixes the ad type to REWARDED, so onEvent ignores events for other ad types.
        super(Constants.AdType.REWARDED, contextReference, scheduledExecutor, pauseSignal, executor);
    }

    @Override
    public final void onHidden(int placementId) {
        RewardedListener rewardedListener = listenerRef.get();

        if (rewardedListener != null) {
            rewardedListener.onHide(Integer.toString(placementId));
        }
    }

    @Override
    public final void onShown(int placementId, ImpressionData impressionData) {
        RewardedListener rewardedListener = listenerRef.get();

        if (rewardedListener != null) {
            rewardedListener.onShow(Integer.toString(placementId), impressionData);
        }
    }

    @Override
    public final void onAvailabilityChanged(int placementId, boolean available) {
        RewardedListener rewardedListener = listenerRef.get();

        if (rewardedListener != null) {
            String placementStr = Integer.toString(placementId);

            if (available) {
                rewardedListener.onAvailable(placementStr);
            } else {
                rewardedListener.onUnavailable(placementStr);
            }
        }
    }

    @Override
    public final void observeAdDisplay(EventHub.DisplayEvent event) {
        // The base call still wires up reporting for display, close and first click; only the
        // reward listener is added here.
        super.observeAdDisplay(event);

        final int placementId = event.placementId;

        event.display.rewardListener.addListener(new SettableFuture.Listener() {
            @Override
            public final void onComplete(Object value, Throwable error) {
                Boolean result = (Boolean) value;
                // A null result counts as not rewarded, so onCompletion still fires, with false.
                final boolean userRewarded = result != null && result;

                // The listener is read when the reward future completes, not when the display
                // began, so a listener set in between receives the call.
                final RewardedListener rewardedListener = listenerRef.get();

                if (rewardedListener != null) {
                    rewardedListener.onCompletion(Integer.toString(placementId), userRewarded);
                }
            }
        }, executor);
    }

    @Override
    public final void onClicked(int placementId) {
        RewardedListener rewardedListener = listenerRef.get();

        if (rewardedListener != null) {
            rewardedListener.onClick(Integer.toString(placementId));
        }
    }

    @Override
    public final void onShowFailed(int placementId, ImpressionData impressionData) {
        RewardedListener rewardedListener = listenerRef.get();

        if (rewardedListener != null) {
            rewardedListener.onShowFailure(Integer.toString(placementId), impressionData);
        }
    }
}
