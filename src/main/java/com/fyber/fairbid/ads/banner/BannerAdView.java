package com.fyber.fairbid.ads.banner;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.PlacementRequestResult;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The view a banner placement shows in. It requests the placement's banner through the mediation
 * manager; once the network displays it, the view holds the network's view and tells its listener.
 */
public final class BannerAdView extends FrameLayout {
    /**
     * Set by destroy; a destroyed banner is not shown again.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * The request of this view, made by the first load; null before it.
     */
    public volatile Controller controller;

    /**
     * The field set by the constructor; it names the placement in listener callbacks as a decimal
     * string.
     */
    private final int placementId;
    private BannerOptions bannerOptions = new BannerOptions();
    private BannerListener bannerListener;
    private BannerWrapper bannerWrapper;

    public BannerAdView(Activity activity, int placementId) {
        super(activity);
        this.placementId = placementId;
    }

    public void setBannerOptions(BannerOptions bannerOptions) {
        this.bannerOptions = bannerOptions;
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setOnSizeChangeListener(BannerWrapper.OnSizeChangeListener sizeChangeListener) {
        if (bannerWrapper != null) {
            bannerWrapper.setSizeChangeListener(sizeChangeListener);
        }
    }

    public boolean isFullscreen() {
        return bannerWrapper != null && bannerWrapper.isUsingFullWidth();
    }

    public int getAdWidth() {
        return bannerWrapper != null ? bannerWrapper.getAdWidth() : 0;
    }

    public int getAdHeight() {
        return bannerWrapper != null ? bannerWrapper.getAdHeight() : 0;
    }

    /**
     * Requests the placement's banner and shows the fill. Only the first call requests: a view
     * shown again keeps the banner it has.
     */
    public void load(final int placementId) {
        // Controller stays set after a failure or a destroy, so on this view any later load
        // returns here and never requests again.
        if (controller != null) {
            return;
        }
        final Controller request = new Controller();
        // Set before the request starts, so a second load made while this one runs returns early.
        controller = request;

        final MediationManager manager = MediationManager.getInstance();
        MediationRequest mediationRequest = new MediationRequest(Constants.AdType.BANNER, placementId);
        // The options are read now: a setBannerOptions call after load does not change this
        // request.
        mediationRequest.bannerOptions = bannerOptions.internalOptions;
        manager.requestAd(mediationRequest).addListener(new SettableFuture.Listener<PlacementRequestResult>() {
            @Override
            public void onComplete(PlacementRequestResult result, Throwable error) {
                // A view replaced while it loaded leaves the fill to the view that replaced it.
                if (destroyed.get()) {
                    return;
                }
                // A null result comes with a failed future. It and a failed result go both to the
                // event hub and to the listener.
                if (result == null || !result.isSuccess()) {
                    DisplayResult failure = requestFailure(result, error);
                    manager.eventHub.postResult(Constants.AdType.BANNER, placementId, failure);
                    onDisplayResult(request, failure);
                    return;
                }

                // The network displays a banner as soon as it is fetched, so its result may be in
                // already: it is read from the first event.
                AdDisplay display = manager.show(Constants.AdType.BANNER, placementId, (Activity) getContext());
                // With no display there is nothing to wait for. NOT_READY goes to the listener
                // only, not to the event hub.
                if (display == null) {
                    onDisplayResult(request, DisplayResult.NOT_READY);
                    return;
                }
                // This runs on the manager's executor; onDisplayResult then moves the result to
                // the UI thread.
                display.displayEventStream.getFirstEventFuture().addListener(new SettableFuture.Listener<DisplayResult>() {
                    @Override
                    public void onComplete(DisplayResult displayResult, Throwable error) {
                        onDisplayResult(request, displayResult);
                    }
                }, manager.executor);
            }
        }, manager.executor);
    }

    /**
     * The failure of the last network the waterfall tried, else of the request itself.
     */
    private static DisplayResult requestFailure(PlacementRequestResult result, Throwable error) {
        FetchFailure fetchFailure = null;
        if (result != null && result.source != null && !result.source.networkResults.isEmpty()) {
            MediationResult source = result.source;
            // With three network results, the third one's failure is used. A null failure there
            // falls through to the generic error.
            fetchFailure = source.networkResults.get(source.networkResults.size() - 1).fetchResult.getFetchFailure();
        }
        if (fetchFailure != null) {
            return new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR,
                    fetchFailure.message, fetchFailure.errorType));
        }
        // With no network failure, the request's own error message is used, else "No fill"; both
        // are tagged NO_FILL.
        return new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR,
                error != null ? error.getMessage() : "No fill", RequestFailure.NO_FILL));
    }

    private void onDisplayResult(final Controller request, final DisplayResult result) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String id = Integer.toString(placementId);
                if (result.success) {
                    // The wrapper is kept before the destroyed check so that destroy releases this
                    // late fill too.
                    bannerWrapper = result.bannerWrapper;
                    // The view was destroyed while this result was on its way to the UI thread.
                    if (destroyed.get()) {
                        destroy();
                        return;
                    }
                    // A banner whose destroy was asked for while it loaded is not put on screen.
                    if (!request.destroyRequested) {
                        addView(bannerWrapper.getRealBannerView(),
                                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    }
                    if (bannerListener != null) {
                        bannerListener.onLoad(id);
                    }
                } else if (bannerListener != null) {
                    bannerListener.onError(id, new BannerError() {
                        @Override
                        public String getErrorMessage() {
                            return result.getErrorMessage();
                        }

                        @Override
                        public RequestFailure getFailure() {
                            return result.getFailure();
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes the network's view out and releases the network's banner.
     */
    public void destroy() {
        // Set first, so callbacks still in flight see it and release their fill instead of showing
        // it.
        destroyed.set(true);
        removeAllViews();
        if (bannerWrapper != null) {
            bannerWrapper.destroyBanner(true);
            // Cleared after release, so a second destroy only removes views and never releases
            // twice.
            bannerWrapper = null;
        }
    }

    /**
     * The request made by load.
     */
    public static final class Controller {
        /**
         * Read on the UI thread; volatile, so a value set on another thread is seen there.
         */
        public volatile boolean destroyRequested;
    }
}
