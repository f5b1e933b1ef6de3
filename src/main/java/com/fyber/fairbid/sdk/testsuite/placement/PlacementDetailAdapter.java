/*
 * Lists StatusItem rows in the two-line info layout, each with a first line colored by its failed
 * flag, an optional second line and an icon.
 */
package com.fyber.fairbid.sdk.testsuite.placement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.widget.BaseListAdapter;

import java.util.List;

public final class PlacementDetailAdapter extends BaseListAdapter {

    /**
     * Stored as passed in; getCount and obtainItem read it directly.
     */
    public final List<StatusItem> rows;

    public PlacementDetailAdapter(LayoutInflater inflater, List<StatusItem> rows) {
        super(inflater);
        this.rows = rows;
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id, so ids follow row order, not row content.
        return position;
    }

    @Override
    public final View inflateView(LayoutInflater inflater, int viewType, ViewGroup parent) {
        return inflater.inflate(R.layout.fb_row_info_two_lines, parent, false);
    }

    @Override
    public final Object obtainItem(int position) {
        return rows.get(position);
    }

    @Override
    public final void bindView(View view, Object item) {
        StatusItem row = (StatusItem) item;
        TextView firstLine = view.findViewById(R.id.text_first_line);
        firstLine.setText(row.firstLine);
        // Failed rows use the fb_ts_sad color, the others the primary list color.
        firstLine.setTextColor(firstLine.getResources().getColor(
                (row.failed ? R.color.fb_ts_sad : R.color.fb_ts_list_primary)));
        TextView secondLine = view.findViewById(R.id.text_second_line);
        if (row.showSecondLine) {
            secondLine.setText(row.secondLine);
            secondLine.setVisibility(View.VISIBLE);
        } else {
            // GONE lets one-line rows collapse; both branches set visibility because recycled
            // views keep the previous row's state.
            secondLine.setVisibility(View.GONE);
        }
        ImageView icon = view.findViewById(R.id.primary_icon);
        icon.setImageResource(row.iconRes);
    }

}
