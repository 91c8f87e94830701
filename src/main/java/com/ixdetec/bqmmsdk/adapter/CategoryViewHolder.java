package com.ixdetec.bqmmsdk.adapter;

import android.widget.TextView;

/**
 * View holder of a category row of ExpandableListViewAdapter.
 */
final class CategoryViewHolder {
    final ExpandableListViewAdapter adapter;
    TextView titleView;

    CategoryViewHolder(ExpandableListViewAdapter adapter) {
        this.adapter = adapter;
    }
}
