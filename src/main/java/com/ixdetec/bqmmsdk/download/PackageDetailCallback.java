/*
 * Receives the package detail reply requested by DownloadManager. A code of 0 stores the returned
 * emoji list on the entry, sets it DOWNLOADING and starts the per-image downloads. Any other code,
 * or a request error, resets the stored state, marks the entry FAIL, notifies observers and calls
 * onEntryFinished so the next queued entry can start.
 */
package com.ixdetec.bqmmsdk.download;

import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.model.entity.Emoticon;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.bqmmsdk.utils.DownloadObservable;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry.DownLoadStatus;
import com.ixdetec.common.util.Logger;
import com.ixdetec.common.util.PreferenceUtils;

import java.util.List;

final class PackageDetailCallback implements ApiCallback<EmoticonPackage> {
	final DownloadManager owner;
	private final EmojiDownEntry entry;

	PackageDetailCallback(final DownloadManager owner,
			final EmojiDownEntry entry) {
		this.owner = owner;
		this.entry = entry;
	}

	@Override
	public final void onSuccess(final ApiResponse<EmoticonPackage> response) {
		// Only code 0 is a success; every other code takes the failure path.
		if (response.getCode().intValue() == 0) {
			final List<Emoticon> emojis = response.getData().getVariants();
			// Setting DOWNLOADING here is what lets DownloadHandler count the progress messages
			// for this entry.
			this.entry.status = DownLoadStatus.DOWNLOADING;
			// downloadEmojiFiles reads the list from the package, so it has to be set before that
			// call.
			this.entry.getEmoticonPackage().setVariants(emojis);
			this.owner.downloadEmojiFiles(this.entry);
		} else {
			Logger.log("errorcode=" + response.getCode() + " when getPackageEmoticion");

			// Resets the "downloading" state that handleAction stored, like DownloadHandler does
			// on failure.
			PreferenceUtils.putString(DownloadManager.mContext,
				"package_downstate",
				this.entry.getEmoticonPackage().getGuid(),
				"nomal");

			this.entry.status = DownLoadStatus.FAIL;
			DownloadObservable.getInstance().notifyEntryChanged(this.entry);
			this.owner.onEntryFinished(this.entry);
		}
	}

	@Override
	public final void onError(final Throwable error) {
		Logger.log("onError when getPackageEmoticion");
		// A failed request is handled the same way as a nonzero response code.
		PreferenceUtils.putString(DownloadManager.mContext,
			"package_downstate",
			this.entry.getEmoticonPackage().getGuid(),
			"nomal");

		this.entry.status = DownLoadStatus.FAIL;
		DownloadObservable.getInstance().notifyEntryChanged(this.entry);
		this.owner.onEntryFinished(this.entry);
	}
}
