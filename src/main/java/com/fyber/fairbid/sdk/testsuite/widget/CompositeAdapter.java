package com.fyber.fairbid.sdk.testsuite.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Shows several adapters one after the other in a single list. Each child's view types get their
 * own range; negative types (header and footer rows) pass through unchanged.
 */
public final class CompositeAdapter extends BaseAdapter {
    /**
     * Empty by default, so the list has no rows and no view types until adapters are set.
     */
    public List<? extends ListAdapter> adapters = Collections.emptyList();

    public void setAdapters(List<? extends ListAdapter> adapters) {
        this.adapters = adapters;
        // No observer is registered on the children. A change inside a child needs setAdapters or
        // notifyDataSetChanged here to show.
        notifyDataSetChanged();
    }

    /**
     * The child holding the position, with the position made local to it in offset[0] and the
     * first view type of the child in offset[1].
     */
    private ListAdapter find(int position, int[] offset) {
        // With children of 3 rows and 2 types, then 4 rows and 1 type, position 5 gives local row
        // 2 of the second child, whose types start at 2.
        int typeBase = 0;
        for (ListAdapter adapter : adapters) {
            if (position < adapter.getCount()) {
                offset[0] = position;
                offset[1] = typeBase;
                return adapter;
            }
            position -= adapter.getCount();
            typeBase += adapter.getViewTypeCount();
        }
        // Reached when the position is at or past the total count. The message shows what is left
        // after subtracting every child.
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter adapter : adapters) {
            count += adapter.getCount();
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter adapter : adapters) {
            count += adapter.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] offset = new int[2];
        int type = find(position, offset).getItemViewType(offset[0]);
        // A negative type, such as the header or footer type of a section, is returned without
        // shifting.
        return type < 0 ? type : offset[1] + type;
    }

    @Override
    public Object getItem(int position) {
        int[] offset = new int[2];
        return find(position, offset).getItem(offset[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] offset = new int[2];
        return find(position, offset).getItemId(offset[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] offset = new int[2];
        return find(position, offset).getView(offset[0], convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False so ListView asks isEnabled for each row, since a child may disable some of its
        // rows.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] offset = new int[2];
        return find(position, offset).isEnabled(offset[0]);
    }
}
