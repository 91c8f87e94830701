package com.ixdetec.bqmmsdk.adapter;

import android.widget.TextView;

/**
 * View holder of a category row of ExpandableListViewAdapter.
 */
final class GoodsListFragment {
    final ExpandableListViewAdapter adapter;
    TextView titleView;

    GoodsListFragment(ExpandableListViewAdapter adapter) {
        this.adapter = adapter;
    }
}
