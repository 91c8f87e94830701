/*
 * Caches the views of one package row of ExpandableListViewAdapter, from the cover and badge
 * images to the download button, and keeps the owning adapter; each view field stays null until
 * assigned.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;

/**
 * View holder of a package row of ExpandableListViewAdapter.
 */
final class PackageViewHolder {
    final ExpandableListViewAdapter adapter;
    ImageView coverView;
    ImageView badgeView;
    RelativeLayout rootLayout;
    TextView titleView;
    TextView introView;
    TextView timeView;
    AnimDownloadProgressButton downloadButton;

    PackageViewHolder(ExpandableListViewAdapter adapter) {
        this.adapter = adapter;
    }
}
