/*
 * Runs off the main thread once all images of a package are counted. It copies the package and
 * each of its emojis into database records with their local file paths and saves them through
 * BQMMDBService. It then posts 1000021 to the manager's handler, which marks the entry DONE and
 * finishes it.
 */
package com.ixdetec.bqmmsdk.download;

import android.content.Context;
import android.os.Message;

import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.model.entity.Emoticon;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.common.util.PathUtil;

import java.util.ArrayList;

final class PackageSaveTask implements Runnable {
	final DownloadHandler handler;
	private final EmojiDownEntry entry;

	PackageSaveTask(final DownloadHandler handler, final EmojiDownEntry entry) {
		this.handler = handler;
		this.entry = entry;
	}

	@Override
	public final void run() {
		// 将表情包及其表情保存到数据库
		final EmoticonPackage p = this.entry.getEmoticonPackage();
		// A static context set by DownloadManager.getInstance, which has run by the time any
		// download finishes.
		final Context context = DownloadManager.mContext;
		// "1" or "0", as downloadEmojiFiles derived it from the package's isEmoji flag.
		final String isDefault = this.entry.getIsDefaultPackage();
		final BQMMDBService dao = new BQMMDBService(context);
		final EmojiPackage package1 = new EmojiPackage();
		package1.setAuthor(p.getAuthor());
		package1.setBanner(p.getBanner());
		package1.setChatIcon(p.getChatIcon());
		// An empty emoji guid with kind 0 gives the chat icon path; kinds 1 and 2 below give the
		// thumbnail and main image paths, the same codes the download tasks use.
		package1.setPathofchatIcon(PathUtil.getEmojiPath(context, p.getGuid(), "", 0));
		package1.setCopyright(p.getCopyright());
		package1.setCover(p.getCover());
		package1.setCreatetime(p.getCreateTime());
		package1.setDisplayOrder(p.getDisplayOrder());
		package1.setGuid(p.getGuid());
		package1.setIntro(p.getIntro());
		package1.setName(p.getName());
		package1.setType(p.getType());
		package1.setUpdatetime(p.getUpdateTime());
		// Marks the stored package as downloaded.
		package1.setIshaddown(true);
		package1.setIsDefaultPackage(isDefault);
		package1.setPromotion(p.getPromotion());
		package1.setIs_emoji(p.isEmoji());
		package1.setRecommend_pic(p.getRecommendPic());
		dao.savePackage(package1);
		new ArrayList<String[]>();
		new ArrayList<Emoji>();
		// One Emoji row per variant, all tied to the package by its guid.
		for (int i = 0; i < p.getVariants().size(); i++) {
			final Emoji emoji = new Emoji();
			final Emoticon ei = p.getVariants().get(i);
			emoji.setEmoCode(ei.getEmoCode());
			emoji.setEmoText(ei.getEmoText());
			emoji.setGuid(ei.getGuid());
			emoji.setMainImage(ei.getMainImage());
			emoji.setThumbail(ei.getThumbnail());
			emoji.setPackageId(p.getGuid());
			emoji.setPathofThumb(PathUtil.getEmojiPath(context, p.getGuid(), ei.getGuid(), 1));
			emoji.setPathofImage(PathUtil.getEmojiPath(context, p.getGuid(), ei.getGuid(), 2));
			emoji.setIsDefaultEmoji(isDefault);
			emoji.setIsEmoji(p.isEmoji());
			dao.saveEmoji(emoji);
		}
		final Message msg = new Message();
		msg.what = 1000021;
		msg.obj = this.entry;
		// Hands the result back to the manager's DownloadHandler, so the DONE state, the tracking
		// event and the broadcast happen on the handler's thread.
		this.handler.owner.mHandler.sendMessage(msg);
	}
}
