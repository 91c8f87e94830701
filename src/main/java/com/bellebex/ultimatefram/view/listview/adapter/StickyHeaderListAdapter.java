/*
 * Adds the header callbacks of HeaderListAdapter to the common adapter. Header views are inflated
 * from their own layout and bound through convertHeaderItem, and header ids come from
 * convertHeaderId.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import widget.header.HeaderListAdapter;

import java.util.List;

/**
 * Extends CommonAdapter as a raw type, so getItem yields Object and getHeaderId casts it back to
 * T.
 */
public abstract class StickyHeaderListAdapter<T> extends CommonAdapter implements HeaderListAdapter {
    private final int mHeaderResId;

    public StickyHeaderListAdapter(Context context, List<T> datum, int resItemID,int resHeaderResId) {
        super(context, datum, resItemID);
        mHeaderResId = resHeaderResId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Uses the same holder lookup as item rows, but with the header layout.
        Holder holder = getViewHolder(convertView, parent, mHeaderResId);
        Object item = getItem(position);
        convertHeaderItem(item,holder,position);
        return holder.getContentView();
    }



    protected abstract void convertHeaderItem(Object item, Holder headHolder, int position);

    @Override
    public long getHeaderId(int i) {
        @SuppressWarnings("unchecked")
        T t = (T) getItem(i);
        return convertHeaderId(t,i);
    }
    protected abstract long convertHeaderId(T item,int position);
}
