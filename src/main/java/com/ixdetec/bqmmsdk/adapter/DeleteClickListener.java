package com.ixdetec.bqmmsdk.adapter;

import android.app.ProgressDialog;
import android.view.View;

import com.ixdetec.bqmmsdk.R;

/**
 * Removes a downloaded package (files and rows) behind a progress dialog the back key cannot close.
 */
final class DeleteClickListener implements View.OnClickListener {
    final EmojiPackageListAdapter adapter;
    private final int position;

    DeleteClickListener(EmojiPackageListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.progressDialog = ProgressDialog.show(adapter.mContext, null, adapter.mContext.getString(R.string.bqmm_deleting));
        adapter.progressDialog.setOnKeyListener(new BackKeyListener(this));
        new Thread(new PackageDeleteTask(this, position)).start();
    }
}
