/*
 * Turns status messages from download tasks and the save task into entry state on the thread whose
 * looper the handler was built on. A success message (what 8, or 7, handled alike) adds one to the
 * entry's progress. When progress reaches the total, a background PackageSaveTask writes the
 * package to the database and posts 1000021 back here. A failure (9) or a finished save marks the
 * entry FAIL or DONE, resets the stored download state, notifies observers and calls
 * onEntryFinished so the manager can start the next queued entry.
 */
package com.ixdetec.bqmmsdk.download;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmsdk.sdk.SdkInfo;
import com.ixdetec.bqmmsdk.utils.DownloadObservable;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry.DownLoadStatus;
import com.ixdetec.common.util.PreferenceUtils;

final class DownloadHandler extends Handler {
	final DownloadManager owner;

	DownloadHandler(final DownloadManager owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg) {
		EmojiDownEntry entry;
		switch (msg.what) {
			case 7:
			case 8: // 表情的下载
				entry = (EmojiDownEntry) msg.obj;
				// Progress only counts while the entry is DOWNLOADING, so success messages for an
				// entry already marked FAIL or DONE are dropped.
				if (entry.status.equals(DownLoadStatus.DOWNLOADING)) {
					entry.setProgress(entry.getProgress() + 1);
					// Example: a package with 5 emojis has a total of 11 (5 thumbnails, 5 main
					// images, 1 icon), so the eleventh success starts the database save and the
					// ten before it only report progress.
					if (entry.getProgress() == entry.getTotal_size()) {
						new Thread(new PackageSaveTask(this, entry)).start();
					} else {
						DownloadObservable.getInstance().notifyEntryChanged(entry); // 通知观察者下载进度有更新
					}
				}
				break;
			case 9: // 下载失败
				entry = (EmojiDownEntry) msg.obj;
				// Clears the "downloading" state that handleAction stored under this package guid.
				PreferenceUtils.putString(DownloadManager.mContext,
					"package_downstate",
					entry.getEmoticonPackage().getGuid(),
					"nomal");

				entry.status = DownLoadStatus.FAIL;
				DownloadObservable.getInstance().notifyEntryChanged(entry);
				// Removes the guid from runningTasks, which frees a slot for the next pending
				// entry.
				this.owner.onEntryFinished(entry);
				break;
			case 1000021: // 表情包保存完成
				entry = (EmojiDownEntry) msg.obj;
				PreferenceUtils.putString(DownloadManager.mContext,
					"package_downstate",
					entry.getEmoticonPackage().getGuid(),
					"nomal");

				entry.status = DownLoadStatus.DONE;
				// The tracking event is sent only for a non-null, non-empty guid.
				if ((entry.getEmoticonPackage().getGuid() != null)
					&& !entry.getEmoticonPackage().getGuid().equals("")) {
					SdkInfo.trackEvent(entry.getEmoticonPackage().getGuid(),
						"download");
				}
				DownloadObservable.getInstance().notifyEntryChanged(entry);
				// Local broadcast carrying the package guid, so in-process listeners can refresh
				// their package list.
				this.owner.broadcastPackageAdded(entry.getEmoticonPackage().getGuid()); // 用于出现新的表情包的时候的广播
				this.owner.onEntryFinished(entry);
				break;
			default:
				break;
		}
	}
}
