/*
 * Opens the package detail screen for one row of the downloaded-package list. On a click, the
 * listener copies the row's EmojiPackage into a new EmoticonPackage field by field. It puts that
 * copy in a Bundle and starts EmojiPackageDetail through the adapter's mContext.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.ui.store.EmojiPackageDetail;
import com.ixdetec.b.a.model.entity.EmoticonPackage;

    final class PackageListClickListener implements View.OnClickListener {
        final EmojiPackageListAdapter adapter;
        private final EmojiPackage    emojiPackage;

        PackageListClickListener(EmojiPackageListAdapter adapter, EmojiPackage emojiPackage) {
            this.adapter = adapter;
            this.emojiPackage = emojiPackage;
        }

        @Override
        public void onClick(View v) {

            // The copy leaves out id, pathofchatIcon, isDefaultPackage, ishaddown and tab_type, so
            // the detail screen receives none of them.
            Intent intent = new Intent(adapter.mContext, EmojiPackageDetail.class);
            Bundle bundle = new Bundle();
            EmoticonPackage packageInfo = new EmoticonPackage();
            packageInfo.setAuthor(emojiPackage.getAuthor());
            packageInfo.setBanner(emojiPackage.getBanner());
            packageInfo.setChatIcon(emojiPackage.getChatIcon());
            packageInfo.setCopyright(emojiPackage.getCopyright());
            packageInfo.setCover(emojiPackage.getCover());
            packageInfo.setCreateTime(emojiPackage.getCreatetime());
            packageInfo.setPromotion(emojiPackage.getPromotion());
            packageInfo.setGuid(emojiPackage.getGuid());
            packageInfo.setIntro(emojiPackage.getIntro());
            packageInfo.setName(emojiPackage.getName());
            packageInfo.setType(emojiPackage.getType());
            packageInfo.setUpdateTime(emojiPackage.getUpdatetime());
            // The download state is not taken from the source package; every package opened from
            // this list gets the fixed value "1".
            packageInfo.setDownloadState("1");
            packageInfo.setDisplayOrder(emojiPackage.getDisplayOrder());
            packageInfo.setIsEmoji(emojiPackage.is_emoji());
            packageInfo.setRecommendPic(emojiPackage.getRecommend_pic());
            // The package travels as a Serializable extra under this exact key, spelling included,
            // so a reader of the extra must use the same string.
            bundle.putSerializable("EmoticionPackages", packageInfo);

            intent.putExtras(bundle);
            adapter.mContext.startActivity(intent);

        }
    }
