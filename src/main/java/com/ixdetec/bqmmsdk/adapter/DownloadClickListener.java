/*
 * Starts a package download when a row's download button is pressed, then puts that row's button
 * into its in-progress look at once instead of waiting for the list to rebind.
 * ExpandableListViewAdapter creates one listener per bound child row and passes in that row's
 * group and child positions. The listener uses those positions to read the package from the
 * adapter's shared groups list, and it finds the row through the view id that getChildFlatPosition
 * produces.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.ToastUtil;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;
import com.ixdetec.ui.util.NetworkUtil;

final class DownloadClickListener implements View.OnClickListener {
    final ExpandableListViewAdapter adapter;
    private final int groupPosition;
    private final int childPosition;
    private final ViewGroup parent;

    DownloadClickListener(ExpandableListViewAdapter expandableListViewAdapter, int groupPos, int childPos, ViewGroup parent) {
        this.adapter = expandableListViewAdapter;
        this.groupPosition = groupPos;
        this.childPosition = childPos;
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        // With no network the click only shows a toast. No entry is created and the button keeps
        // its current state.
        if (!NetworkUtil.isNetworkAvailable(this.adapter.mContext)) {
            ToastUtil.show(this.adapter.mContext, "");
            return;
        }
        EmojiDownEntry emojiDownEntry = new EmojiDownEntry();
        emojiDownEntry.status = EmojiDownEntry.DownLoadStatus.DOWNLOADING;
        // These positions were captured when the row was bound, so they must still index groups
        // when the click arrives.
        emojiDownEntry.setEmoticonPackage(this.adapter.groups.get(this.groupPosition).getPackages().get(this.childPosition));
        EmojiDownloader.getInstance();
        EmojiDownloader.startDownload(emojiDownEntry);
        this.adapter.groups.get(this.groupPosition).getPackages().get(this.childPosition).setDownloadState("");
        // The row is found by the id that getChildView gave it from getChildFlatPosition. The
        // button is then found by id 403, which getChildView gives every download button.
        View buttonView = this.parent.findViewById(this.adapter.getChildFlatPosition(this.groupPosition, this.childPosition)).findViewById(403);
        if (buttonView != null && (buttonView instanceof AnimDownloadProgressButton)) {
            ((AnimDownloadProgressButton) buttonView).setStateTextColor(-1);
            ((AnimDownloadProgressButton) buttonView).setState(1);
            ((AnimDownloadProgressButton) buttonView).setEnabled(false);
            ((AnimDownloadProgressButton) buttonView).setProgressText("", -1.0f);
        }
    }
}
