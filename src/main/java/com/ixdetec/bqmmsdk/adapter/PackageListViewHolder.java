/*
 * Caches the views of one EmojiPackageListAdapter row and keeps a reference to that adapter; each
 * view field stays null until the adapter assigns it.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View holder of a row of EmojiPackageListAdapter.
 */
final class PackageListViewHolder {
    final EmojiPackageListAdapter adapter;
    RelativeLayout itemLayout;
    ImageView image;
    TextView name;
    Button deleteButton;
    TextView divider;

    PackageListViewHolder(EmojiPackageListAdapter adapter) {
        this.adapter = adapter;
    }
}
