/*
 * Base for the per-placement state behind a list row; a holder outlives the row views it draws
 * into. bind attaches a holder to a row: it detaches any holder previously tagged on the view by
 * calling its reset and clearing its view references, looks up the request, show, label and
 * progress views, tags the view with itself and then calls the subclass's onBind. Subclasses check
 * rootView to tell whether a row is still bound when a callback arrives.
 */
package com.fyber.fairbid.sdk.testsuite.placement;

import android.view.View;

import com.fyber.fairbid.common.concurrency.ThreadPools;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController.PlacementInfo;

import java.util.concurrent.Executor;

public abstract class PlacementHolder {

    /**
     * Static, so all holders share one executor for their listener callbacks.
     */
    public static Executor callbackExecutor = ThreadPools.getExecutor();

    public final PlacementInfo placement;

    public final AdapterTestController controller;

    public View requestButton;

    public View showButton;

    /**
     * Non-null only while bound; bind on the next holder for this view sets it to null.
     */
    public View rootView;

    public View requestLabel;

    public View requestProgress;

    public PlacementHolder(PlacementInfo placement, AdapterTestController controller) {
        this.placement = placement;
        this.controller = controller;
    }

    /**
     * Runs while the old view references are still set, before bind clears them.
     */
    public void reset() {

    }

    public abstract void onBind(View v);

    /**
     * INVISIBLE keeps both views' space in the layout, so the button does not change size while
     * loading.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            requestLabel.setVisibility(View.INVISIBLE);
            requestProgress.setVisibility(View.VISIBLE);
        } else {
            requestLabel.setVisibility(View.VISIBLE);
            requestProgress.setVisibility(View.INVISIBLE);
        }
    }

    public final void bind(View v) {
        PlacementHolder oldHolder = (PlacementHolder) v.getTag(R.id.fb_ts_traditional_placement_holder_key);
        // A holder rebinding its own view skips reset, so its banner and state are kept.
        if (oldHolder != null && oldHolder != this) {
            oldHolder.reset();
            oldHolder.rootView = null;
            oldHolder.requestButton = null;
            oldHolder.showButton = null;
            oldHolder.requestLabel = null;
            oldHolder.requestProgress = null;
        }
        rootView = v;
        requestButton = v.findViewById(R.id.request);
        showButton = v.findViewById(R.id.show);
        requestLabel = v.findViewById(R.id.request_label);
        requestProgress = v.findViewById(R.id.request_progress);
        // The tag lets the next bind on this view find and detach this holder.
        v.setTag(R.id.fb_ts_traditional_placement_holder_key, this);
        onBind(v);
    }

    public final PlacementInfo getPlacement() {
        return placement;
    }

}
