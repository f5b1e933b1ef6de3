package com.fyber.fairbid.sdk.testsuite.widget;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * One list section: its header and footer rows around the rows of the wrapped adapter.
 */
public final class SectionAdapter extends HeaderViewListAdapter {
    public SectionAdapter(ArrayList<ListView.FixedViewInfo> headers, ArrayList<ListView.FixedViewInfo> footers,
                          ListAdapter adapter) {
        // Header and footer rows report type -2, which CompositeAdapter passes through unshifted.
        super(headers, footers, adapter);
    }
}
