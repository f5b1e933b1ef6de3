/*
 * Drives one non-banner row: a request click starts a fetch and shows the spinner, fetchCallback
 * stores the result, and updateButtonState ends the spinner and sets the show button's background
 * to default on success or disabled on failure. A show click asks the controller to show the
 * placement and clears the fetch state. State stays in the holder, so onBind can restore the
 * spinner or the button look after a row view is recycled.
 */
package com.fyber.fairbid.sdk.testsuite.placement;

import android.view.View;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController.PlacementInfo;

public final class FullScreenPlacementHolder extends PlacementHolder {
    /**
     * Null until the callback runs and again after a show click.
     */
    public FetchResult fetchResult;

    public SettableFuture<FetchResult> fetchFuture;

    public FullScreenPlacementHolder(PlacementInfo placement, AdapterTestController controller) {
        super(placement, controller);
    }

    /**
     * Runs on callbackExecutor; the result is stored first so a later bind can apply it if no row
     * is bound now.
     */
    public final SettableFuture.Listener<FetchResult> fetchCallback = new SettableFuture.Listener<FetchResult>() {
        @Override
        public void onComplete(FetchResult fetchResult, Throwable throwable) {
            FullScreenPlacementHolder.this.fetchResult = fetchResult;
            updateButtonState();
        }
    };

    /**
     * Skipped while there is no result or no bound row; onBind calls it again after a rebind.
     */
    private void updateButtonState() {
        if (null != fetchResult && rootView != null) {
            setLoading(false);
            if (fetchResult.success) {
                showButton.setBackgroundResource(R.drawable.fb_ts_button_background_default);
            } else {
                showButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);
            }
        }
    }

    @Override
    public final void onBind(View v) {
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click replaces fetchFuture, but an earlier future's listener still runs and
                // writes fetchResult.
                fetchFuture = controller.fetchPlacement(placement.placementId);
                fetchFuture.addListener(fetchCallback, callbackExecutor);
                setLoading(true);
                // Marked disabled until this fetch reports success.
                showButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);
            }
        });

        if (null != fetchFuture) {
            if (!fetchFuture.isDone()) {
                setLoading(true);
                showButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);
            } else {
                // already loaded (recycling views)
                updateButtonState();
            }
        }
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The show outcome is not awaited; the button returns to disabled and a new
                // request is needed.
                controller.showPlacement(placement.placementId);
                fetchFuture = null;
                fetchResult = null;
                showButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);
            }
        });
    }

}
