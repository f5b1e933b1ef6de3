/*
 * Drives one banner row in the placement list. A request click starts a fetch through the
 * controller; when that future completes, fetchCallback stores the result and fetchBanner asks the
 * controller to show the placement and waits for the first display event. A successful display
 * hands back a BannerWrapper whose real view goes into bannerContainer, and bannerShown and the
 * show button's background then mark the banner as on screen. State lives in the holder, not in
 * the row view, so onBind can restore the spinner, reattach the banner or resume the show step on
 * a recycled view. Clicking show destroys the banner and clears the fetch state.
 */
package com.fyber.fairbid.sdk.testsuite.placement;

import android.view.View;
import android.view.ViewGroup;

import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController.PlacementInfo;

public final class BannerPlacementHolder extends PlacementHolder {
    /**
     * Changed only through updateButtonBackground; while true, request clicks are ignored and a
     * new successful fetch first releases the old banner.
     */
    public boolean bannerShown = false;

    /**
     * The banner_placeholder of the row bound now; replaced on each bind and set to null by reset
     * when the row passes to another holder.
     */
    public ViewGroup bannerContainer;

    /**
     * Last fetch outcome, kept so a later bind can resume the show step; cleared by the show
     * button.
     */
    public FetchResult fetchResult;

    /**
     * Null means nothing was requested since the last show click; onBind uses isDone to choose
     * between the spinner and resuming.
     */
    public SettableFuture<FetchResult> fetchFuture;

    public BannerWrapper bannerWrapper;

    public BannerPlacementHolder(PlacementInfo placement, AdapterTestController controller) {
        super(placement, controller);
    }

    /**
     * Does nothing until a banner was delivered; otherwise destroys it, empties the container and
     * marks the show button as not displaying.
     */
    public final void releaseBanner() {
        if (bannerWrapper != null) {
            bannerWrapper.destroyBanner(true);
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            updateButtonBackground(false);
        }
    }

    /**
     * Called by bind when this row view is taken over by another holder, so this holder's banner
     * view leaves the row before the container reference is dropped.
     */
    @Override
    public final void reset() {
        super.reset();
        bannerContainer.removeAllViews();
        bannerContainer = null;
    }

    /**
     * Runs on callbackExecutor; the result is stored before fetchBanner so a later bind can resume
     * if no row is bound right now.
     */
    public final SettableFuture.Listener<FetchResult> fetchCallback = new SettableFuture.Listener<FetchResult>() {
        @Override
        public void onComplete(FetchResult fetchResult, Throwable throwable) {
            BannerPlacementHolder.this.fetchResult = fetchResult;
            fetchBanner();
        }
    };


    /**
     * Needs both a fetch result and a bound row; whichever of the fetch callback or onBind
     * supplies the second one runs the show step.
     */
    private void fetchBanner() {
        if (null != fetchResult && rootView != null) {
            // A failed fetch has nothing to show.
            if (!fetchResult.success) {
                setLoading(false);
                return;
            }
            // The earlier banner is destroyed first so the container does not keep its view next
            // to the new one.
            if (bannerShown) {
                releaseBanner();
            }
            // Showing yields a stream of display events; only the first one decides whether the
            // banner appeared.
            SettableFuture<DisplayResult> displayResultSettableFuture = controller.showPlacement(placement.placementId)
                    .displayEventStream.getFirstEventFuture();
            displayResultSettableFuture.addListener(new SettableFuture.Listener<DisplayResult>() {
                @Override
                public void onComplete(DisplayResult result, Throwable throwable) {
                    if (result.success) {
                        bannerWrapper = result.bannerWrapper;
                        // The row may have been rebound to another holder while the display was
                        // pending; the view work is skipped then, but bannerWrapper is kept so a
                        // later bind can reattach it.
                        if (rootView != null) {
                            bannerContainer.addView(bannerWrapper.getRealBannerView());
                            setLoading(false);
                            updateButtonBackground(true);
                        }
                    } else {
                        if (rootView != null) {
                            setLoading(false);
                            updateButtonBackground(false);
                        }
                    }
                }
            }, callbackExecutor);
        }
    }

    /**
     * The default background means a banner is displayed and can be dismissed; the disabled one
     * means there is nothing to dismiss.
     */
    private void updateButtonBackground(boolean isAdDisplayed) {
        bannerShown = isAdDisplayed;
        if (null != showButton) {
            if (isAdDisplayed) {
                showButton.setBackgroundResource(R.drawable.fb_ts_button_background_default);
            } else {
                showButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);
            }
        }
    }


    @Override
    public final void onBind(View v) {
        // Set first, since the paths below may add the banner view to it.
        bannerContainer = v.findViewById(R.id.banner_placeholder);
        updateButtonBackground(false);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A banner on screen must be dismissed with the show button before a new request
                // is accepted.
                if (!bannerShown) {
                    fetchFuture = controller.fetchPlacement(placement.placementId);
                    fetchFuture.addListener(fetchCallback, callbackExecutor);
                    setLoading(true);
                }
            }
        });

        // Restores state after recycling: a pending fetch shows the spinner, a finished one either
        // reattaches the banner or runs the show step.
        if (null != fetchFuture) {
            if (!fetchFuture.isDone()) {
                setLoading(true);
            } else {
                // already loaded (recycling views)
                if (bannerWrapper != null) {
                    // Clears whatever the recycled container still holds before adding this
                    // holder's banner.
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(bannerWrapper.getRealBannerView());
                    setLoading(false);
                    updateButtonBackground(true);
                } else {
                    // The fetch finished while no row was bound, so the show step never ran; it
                    // runs now from the stored result.
                    fetchBanner();
                }
            }
        }
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerWrapper != null) {
                    bannerWrapper.destroyBanner(true);
                    bannerContainer.removeAllViews();
                    updateButtonBackground(false);
                }
                bannerWrapper = null;
                // A new request is needed before a banner shows again, even after a rebind.
                fetchFuture = null;
                fetchResult = null;
            }
        });
    }

}
