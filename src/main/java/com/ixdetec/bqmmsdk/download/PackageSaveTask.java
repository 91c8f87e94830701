package com.ixdetec.bqmmsdk.download;

import android.content.Context;
import android.os.Message;

import com.ixdetec.b.a.model.entity.GoodsInfo;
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
		final GoodsInfo p = this.entry.getEmoticonPackage();
		final Context context = DownloadManager.mContext;
		final String isDefault = this.entry.getIsDefaultPackage();
		final BQMMDBService dao = new BQMMDBService(context);
		final EmojiPackage package1 = new EmojiPackage();
		package1.setAuthor(p.getModel());
		package1.setBanner(p.getCategory());
		package1.setChatIcon(p.getOrigin());
		package1.setPathofchatIcon(PathUtil.getEmojiPath(context, p.getName(), "", 0));
		package1.setCopyright(p.getSpec());
		package1.setCover(p.getRemark());
		package1.setCreatetime(p.getStartDate());
		package1.setDisplayOrder(p.getStock());
		package1.setGuid(p.getName());
		package1.setIntro(p.getUnit());
		package1.setName(p.getCode());
		package1.setType(p.getKeywords());
		package1.setUpdatetime(p.getEndDate());
		package1.setIshaddown(true);
		package1.setIsDefaultPackage(isDefault);
		package1.setPromotion(p.getSortOrder());
		package1.setIs_emoji(p.isOnSale());
		package1.setRecommend_pic(p.getSummary());
		dao.savePackage(package1);
		new ArrayList<String[]>();
		new ArrayList<Emoji>();
		for (int i = 0; i < p.getVariants().size(); i++) {
			final Emoji emoji = new Emoji();
			final Emoticon ei = p.getVariants().get(i);
			emoji.setEmoCode(ei.getEmoCode());
			emoji.setEmoText(ei.getEmoText());
			emoji.setGuid(ei.getGuid());
			emoji.setMainImage(ei.getMainImage());
			emoji.setThumbail(ei.getThumbnail());
			emoji.setPackageId(p.getName());
			emoji.setPathofThumb(PathUtil.getEmojiPath(context, p.getName(), ei.getGuid(), 1));
			emoji.setPathofImage(PathUtil.getEmojiPath(context, p.getName(), ei.getGuid(), 2));
			emoji.setIsDefaultEmoji(isDefault);
			emoji.setIsEmoji(p.isOnSale());
			dao.saveEmoji(emoji);
		}
		final Message msg = new Message();
		msg.what = 1000021;
		msg.obj = this.entry;
		this.handler.owner.mHandler.sendMessage(msg);
	}
}
