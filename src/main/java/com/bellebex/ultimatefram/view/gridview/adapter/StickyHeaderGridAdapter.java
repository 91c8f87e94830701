package com.bellebex.ultimatefram.view.gridview.adapter;

import android.content.Context;

import com.bellebex.ultimatefram.view.listview.adapter.StickyHeaderListAdapter;

import java.util.List;

/**
 * Adapter of a StickyHeaderGridView. Consecutive items with the same header id form one section
 * under one header.
 */
public abstract class StickyHeaderGridAdapter<T> extends StickyHeaderListAdapter<T> {

    public StickyHeaderGridAdapter(Context context, List<T> datum, int resItemID, int resHeaderResId) {
        super(context, datum, resItemID, resHeaderResId);
    }
}
