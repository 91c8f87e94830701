package com.ixdetec.bqmmsdk.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.ui.store.EmojiPackageDetail;
import com.ixdetec.b.a.model.entity.GoodsInfo;

    final class PackageDetailClickListener2 implements View.OnClickListener {
        final EmojiPackageListAdapter adapter;
        private final EmojiPackage    emojiPackage;

        PackageDetailClickListener2(EmojiPackageListAdapter adapter, EmojiPackage emojiPackage) {
            this.adapter = adapter;
            this.emojiPackage = emojiPackage;
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(adapter.mContext, EmojiPackageDetail.class);
            Bundle bundle = new Bundle();
            GoodsInfo goodsInfo = new GoodsInfo();
            goodsInfo.setModel(emojiPackage.getAuthor());
            goodsInfo.setCategory(emojiPackage.getBanner());
            goodsInfo.setOrigin(emojiPackage.getChatIcon());
            goodsInfo.setSpec(emojiPackage.getCopyright());
            goodsInfo.setRemark(emojiPackage.getCover());
            goodsInfo.setStartDate(emojiPackage.getCreatetime());
            goodsInfo.setSortOrder(emojiPackage.getPromotion());
            goodsInfo.setName(emojiPackage.getGuid());
            goodsInfo.setUnit(emojiPackage.getIntro());
            goodsInfo.setCode(emojiPackage.getName());
            goodsInfo.setKeywords(emojiPackage.getType());
            goodsInfo.setEndDate(emojiPackage.getUpdatetime());
            goodsInfo.setBarcode("1");
            goodsInfo.setStock(emojiPackage.getDisplayOrder());
            goodsInfo.setOnSale(emojiPackage.is_emoji());
            goodsInfo.setSummary(emojiPackage.getRecommend_pic());
            bundle.putSerializable("EmoticionPackages", goodsInfo);

            intent.putExtras(bundle);
            adapter.mContext.startActivity(intent);

        }
    }
