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

    DownloadClickListener(ExpandableListViewAdapter expandableListViewAdapter, int groupPos, int childPos, ViewGroup viewGroup) {
        this.adapter = expandableListViewAdapter;
        this.groupPosition = groupPos;
        this.childPosition = childPos;
        this.parent = viewGroup;
    }

    @Override
    public final void onClick(View view) {
        if (!NetworkUtil.isNetworkAvailable(this.adapter.mContext)) {
            ToastUtil.show(this.adapter.mContext, "");
            return;
        }
        EmojiDownEntry emojiDownEntry = new EmojiDownEntry();
        emojiDownEntry.status = EmojiDownEntry.DownLoadStatus.DOWNLOADING;
        emojiDownEntry.setEmoticonPackage(this.adapter.groups.get(this.groupPosition).getGoods().get(this.childPosition));
        EmojiDownloader.getInstance();
        EmojiDownloader.startDownload(emojiDownEntry);
        this.adapter.groups.get(this.groupPosition).getGoods().get(this.childPosition).setBarcode("");
        View findViewById = this.parent.findViewById(this.adapter.getChildFlatPosition(this.groupPosition, this.childPosition)).findViewById(403);
        if (findViewById != null && (findViewById instanceof AnimDownloadProgressButton)) {
            ((AnimDownloadProgressButton) findViewById).setStateTextColor(-1);
            ((AnimDownloadProgressButton) findViewById).setState(1);
            ((AnimDownloadProgressButton) findViewById).setEnabled(false);
            ((AnimDownloadProgressButton) findViewById).setProgressText("", -1.0f);
        }
    }
}
