/*
 * Shows a read-only list of placements in the two-line info layout, with the placement id on the
 * first line and an icon and ad-type label on the second. Rows carry no request or show actions
 * and no per-placement state, so binding only reads the PlacementInfo. Positions index straight
 * into the placements list, which starts empty and is replaced by assigning a new list.
 */
package com.fyber.fairbid.sdk.testsuite.placement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController.PlacementInfo;
import com.fyber.fairbid.sdk.testsuite.widget.BaseListAdapter;

import java.util.Collections;
import java.util.List;

public final class PlacementInfoAdapter extends BaseListAdapter {

    /**
     * Starts empty so getCount is 0 before any list is assigned.
     */
    public List<PlacementInfo> placements = Collections.emptyList();

    public PlacementInfoAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public final int getCount() {
        return placements.size();
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id, so ids follow row order.
        return position;
    }

    @Override
    public final View inflateView(LayoutInflater inflater, int viewType, ViewGroup parent) {
        return inflater.inflate(R.layout.fb_row_info_two_lines, parent, false);
    }

    @Override
    public final Object obtainItem(int position) {
        return placements.get(position);
    }

    @Override
    public final void bindView(View view, Object item) {
        PlacementInfo info = (PlacementInfo) item;
        ImageView icon = view.findViewById(R.id.primary_icon);
        TextView typeTv = view.findViewById(R.id.text_second_line);

        // Each covered ad type sets both the icon and the label text.
        switch (info.adType) {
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
        // Set visible on every bind, since this layout's second line can be hidden, as
        // PlacementDetailAdapter does with it.
        typeTv.setVisibility(View.VISIBLE);

        TextView nameTv = view.findViewById(R.id.text_first_line);

        // The placement id serves as the displayed name.
        nameTv.setText(info.placementId);
    }

}
