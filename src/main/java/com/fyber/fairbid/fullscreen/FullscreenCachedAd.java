/*
 * Wraps a loaded full-screen unit controller as a cached ad that can expire before it is shown.
 * The constructor installs a timeout listener on the close handler that reports expiry and
 * destroys the controller. show cancels the close handler and wires a FullscreenEventsListener
 * into the controller, and also into a video content controller for rewarded ads. It then shows
 * the unit and returns the AdDisplay that the listener fills in. The mediation adapter is held
 * weakly, and show returns null once it can no longer be obtained.
 */
package com.fyber.fairbid.fullscreen;

import android.content.Context;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.adcolony.InternalAdapter;
import com.fyber.inneractive.sdk.c.k;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.fyber.inneractive.sdk.util.q;

import java.lang.ref.WeakReference;

public final class FullscreenCachedAd implements CachedAd {
    private final InneractiveFullscreenUnitController unitController;
    private final FullscreenCloseHandler closeHandler;
    private final ContextReference contextRef;
    private ExpiryListener expiryListener;
    private final WeakReference<InternalAdapter> mediationAdRef;

    public FullscreenCachedAd(ContextReference contextRef, FullscreenCloseHandler closeHandler,
                              InternalAdapter mediationAd, InneractiveFullscreenUnitController unitController) {
        this.contextRef = contextRef;
        this.unitController = unitController;
        this.mediationAdRef = new WeakReference<>(mediationAd);
        this.closeHandler = closeHandler;
        // The timeout listener reads expiryListener only when it fires, so an expiry listener set
        // after construction is still notified, with false, before the controller is destroyed.
        closeHandler.timeoutListener = new ExpiryTimer.TimeoutListener() {
            @Override
            public void onTimeout() {
                if (expiryListener != null) {
                    expiryListener.onExpired(false);
                }
                unitController.destroy();
            }
        };
    }

    @Override
    public void setExpiryListener(ExpiryListener expiryListener) {
        this.expiryListener = expiryListener;
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions) {
        InternalAdapter adapter = q.a(mediationAdRef);
        // With no adapter available, nothing is shown and the caller gets null instead of an
        // AdDisplay.
        if (adapter == null) {
            return null;
        }

        AdDisplay adDisplay = AdDisplay.newBuilder().build();
        // A single listener takes both the unit's events and, for rewarded ads, the video events,
        // so video completion can decide the reward when the ad is dismissed.
        FullscreenEventsListener eventsListener = new FullscreenEventsListener(
                contextRef,
                adapter,
                adDisplay,
                displayOptions.getAdType() == Constants.AdType.REWARDED
        );

        unitController.setEventsListener(eventsListener);
        if (displayOptions.getAdType() == Constants.AdType.REWARDED) {
            k<VideoContentListener> videoContentController = new InneractiveFullscreenVideoContentController();
            unitController.addContentController(videoContentController);
            videoContentController.setEventsListener(eventsListener);
        }

        closeHandler.cancel();
        // A cached context is preferred, and the application context is used when none is cached.
        Context context = contextRef.cachedContext;
        unitController.show(context == null ? contextRef.getApp() : context);

        return adDisplay;
    }
}
