/*
 * Keeps one PlacementHolder per placement id in holders, so fetch and display state survives row
 * recycling. Banner placements map to view type 2 and the rest to type 1, each with its own row
 * layout. obtainItem returns the holder instead of the PlacementInfo, creating a banner or
 * full-screen holder on first use. bindView fills the icon, type label and name, then, only when
 * showActions is set, shows the actions area and has the holder wire its buttons to the row.
 */
package com.fyber.fairbid.sdk.testsuite.placement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController.PlacementInfo;
import com.fyber.fairbid.sdk.testsuite.widget.BaseListAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Adapter for a list of placements. Each row offers request/show actions for the ad
 */
public final class PlacementListAdapter extends BaseListAdapter {

    /**
     * Positions index into this list; getItemViewType, obtainItem and getCount all read it.
     */
    public List<PlacementInfo> placements = Collections.emptyList();

    /**
     * Keyed by placementId, so two placements with the same id share one holder.
     */
    public Map<String, PlacementHolder> holders = Collections.emptyMap();

    /**
     * Read when a holder is created; each holder keeps the value present at that moment.
     */
    public AdapterTestController controller;

    /**
     * False by default; then rows show only name and type and holders are not bound.
     */
    public boolean showActions;

    public PlacementListAdapter(LayoutInflater inflater) {
        super(inflater);
        this.showActions = false;
    }

    @Override
    public final int getViewTypeCount() {
        // Types are 1 (full-screen) and 2 (banner); the list's view recycling needs types below
        // the count, so the unused 0 is counted too.
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        // A BANNER placement gives type 2 and inflates fb_row_banner_placement; an INTERSTITIAL or
        // REWARDED one gives 1.
        PlacementInfo placement = placements.get(position);
        if (placement.adType == Constants.AdType.BANNER) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public final int getCount() {
        return placements.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View inflateView(LayoutInflater inflater, int viewType, ViewGroup parent) {
        int resId;
        switch (viewType) {
            case 1:
                resId = R.layout.fb_row_full_screen_placement;
                break;
            case 2:
                resId = R.layout.fb_row_banner_placement;
                break;
            default:
                return null;
        }
        return inflater.inflate(resId, parent, false);
    }

    @Override
    public final Object obtainItem(int position) {
        PlacementInfo placement = placements.get(position);
        // Looking up by id rather than by position keeps a holder with its placement if the list
        // order changes.
        PlacementHolder holder = holders.get(placement.placementId);
        if (null == holder) {
            if (placement.adType == Constants.AdType.BANNER) {
                holder = new BannerPlacementHolder(placement, controller);
            } else {
                holder = new FullScreenPlacementHolder(placement, controller);
            }
            // Cached, so later bindings of the same placement reuse its fetch future and banner.
            holders.put(placement.placementId, holder);
        }
        return holder;
    }

    @Override
    public final void bindView(View view, Object viewHolder) {
        PlacementHolder holder = ((PlacementHolder) viewHolder);
        PlacementInfo placement = holder.getPlacement();
        ImageView icon = view.findViewById(R.id.placement_icon);
        TextView typeTv = view.findViewById(R.id.placement_type);

        // Each covered ad type sets both the icon and the label, as in the info list.
        switch (placement.adType) {
            case BANNER:
                icon.setImageResource(R.drawable.fb_ic_banner);
                typeTv.setText(R.string.fb_ts_network_placement_type_banner);
                break;
            case INTERSTITIAL:
                icon.setImageResource(R.drawable.fb_ic_interstitial);
                typeTv.setText(R.string.fb_ts_network_placement_type_interstitial);
                break;
            case REWARDED:
                icon.setImageResource(R.drawable.fb_ic_rewarded);
                typeTv.setText(R.string.fb_ts_network_placement_type_rewarded);
                break;
        }

        TextView nameTv = view.findViewById(R.id.placement_name);

        nameTv.setText(placement.placementId);
        if (showActions) {
            view.findViewById(R.id.placement_actions).setVisibility(View.VISIBLE);
            // let the holder bind / initialize the view
            holder.bind(view);
        } else {
            // holder.bind is skipped here, so this call attaches no button listeners.
            view.findViewById(R.id.placement_actions).setVisibility(View.GONE);
        }
    }
}
