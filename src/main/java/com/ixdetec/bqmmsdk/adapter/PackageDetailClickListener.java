/*
 * Opens the EmojiPackageDetail screen for the package a child row was bound to when the row's root
 * layout is tapped. The package is passed in the intent extras. The positions, captured at bind
 * time, index the adapter's shared groups list.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetec.bqmmsdk.ui.store.EmojiPackageDetail;

final class PackageDetailClickListener implements View.OnClickListener {
    final ExpandableListViewAdapter adapter;
    private final int groupPosition;
    private final int childPosition;

    PackageDetailClickListener(ExpandableListViewAdapter expandableListViewAdapter, int groupPos, int childPos) {
        this.adapter = expandableListViewAdapter;
        this.groupPosition = groupPos;
        this.childPosition = childPos;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.adapter.mContext, EmojiPackageDetail.class);
        Bundle bundle = new Bundle();
        // The package is stored under this exact key, so the receiving screen has to read it with
        // the same string.
        bundle.putSerializable("EmoticionPackages", this.adapter.groups.get(this.groupPosition).getPackages().get(this.childPosition));
        intent.putExtras(bundle);
        this.adapter.mContext.startActivity(intent);
    }
}
