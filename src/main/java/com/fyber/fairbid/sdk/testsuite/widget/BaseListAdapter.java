package com.fyber.fairbid.sdk.testsuite.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter whose rows are inflated by view type and then bound to the item at their position;
 * a recycled view is bound again without inflating.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    public final LayoutInflater inflater;

    public BaseListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public abstract View inflateView(LayoutInflater inflater, int viewType, ViewGroup parent);

    public abstract Object obtainItem(int position);

    public abstract void bindView(View view, Object item);

    @Override
    public Object getItem(int position) {
        return obtainItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is. ListView hands back only views of the same type, so it
        // matches this position's type.
        View view = convertView != null ? convertView : inflateView(inflater, getItemViewType(position), parent);
        // Binding runs on every call, so bindView must reset anything an earlier item set.
        bindView(view, obtainItem(position));
        return view;
    }
}
