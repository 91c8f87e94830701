package com.bellebex.ultimatefram.view.gridview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.List;

/**
 * Adapter of a StickyHeaderGridView. Consecutive items with the same header id form one section
 * under one header. Extends the raw CommonAdapter, so each T here comes from an unchecked cast.
 */
public abstract class StickyHeaderGridAdapter<T> extends CommonAdapter {
    private final int mHeaderResId;

    public StickyHeaderGridAdapter(Context context, List<T> datum, int resItemID, int resHeaderResId) {
        super(context, datum, resItemID);
        mHeaderResId = resHeaderResId;
    }

    /**
     * Header view of the section that the item at position belongs to, built with the header
     * layout.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Holder holder = getViewHolder(convertView, parent, mHeaderResId);
        convertHeaderItem(getItem(position), holder, position);
        return holder.getContentView();
    }

    protected abstract void convertHeaderItem(Object item, Holder headHolder, int position);

    public long getHeaderId(int position) {
        @SuppressWarnings("unchecked")
        T t = (T) getItem(position);
        return convertHeaderId(t, position);
    }

    protected abstract long convertHeaderId(T item, int position);
}
