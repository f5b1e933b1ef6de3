/*
 * Turns full-screen unit and video callbacks into updates on an AdDisplay. The first impression
 * sends display success and clicks go to the click stream. Dismissal sets the close listener and,
 * for rewarded ads, a reward value that is true only if video completion arrived beforehand.
 * Player errors, progress, external-app, error-state and browser callbacks are ignored.
 */
package com.fyber.fairbid.fullscreen;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.sdk.adcolony.InternalAdapter;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

import java.lang.ref.WeakReference;

public final class FullscreenEventsListener implements InneractiveFullscreenAdEventsListener, VideoContentListener {
    private final boolean rewarded;
    private final AdDisplay display;
    private final ContextReference contextRef;
    private final WeakReference<InternalAdapter> mediationAdRef;
    private boolean completed = false;
    /**
     * Guards against repeated impression callbacks, so SUCCESS is sent at most once per listener.
     */
    private boolean impressionReported = false;

    public FullscreenEventsListener(
            ContextReference contextRef,
            InternalAdapter adapter,
            AdDisplay display,
            boolean rewarded) {
        this.contextRef = contextRef;
        this.mediationAdRef = new WeakReference<>(adapter);
        this.display = display;
        this.rewarded = rewarded;
    }

    @Override
    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
        if (!impressionReported) {
            impressionReported = true;
            display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }
    }

    @Override
    public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
        display.closeListener.set(true);
        if (rewarded) {
            // The reward is the completion state at the moment of dismissal, so closing a rewarded
            // video before onCompleted reports false.
            display.rewardListener.set(completed);
        }
    }

    @Override
    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
        display.clickEventStream.sendEvent(true);
    }

    @Override
    public void onCompleted() {
        // Set only here and read only on dismissal; for non-rewarded ads it has no effect.
        completed = true;
    }

    @Override
    public void onPlayerError() {

    }

    @Override
    public void onProgress(int totalSeconds, int positionSeconds) {

    }


    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

    }

    @Override
    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

    }

    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

    }
}
