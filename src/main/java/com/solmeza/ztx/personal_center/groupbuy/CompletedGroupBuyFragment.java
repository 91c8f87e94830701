/*
 * Shows the completed group-buy orders. It reuses the list loading, click handling and result
 * dispatch of GroupBuyOrderFragment, asks for checked=3, and binds every row with its paid amount
 * and a fixed completed status.
 */
package com.solmeza.ztx.personal_center.groupbuy;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 已完成拼单
 */
public class CompletedGroupBuyFragment extends GroupBuyOrderFragment {
    @Override
    public void openUrl() {
        // Same endpoint as the parent, built from the s_url argument; only the checked value
        // differs, so the server returns the completed set under action code 0.
        openUrl(AppConfig.ServerUrl.baseUrl + "/user" + urlPath, 0,
                new RequestParams(new String[]{"sess_id", "checked"},
                        new String[]{getSessId(), "3"}), false);
    }

    @Override
    public void convertItem(Object object, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_shop_img), 320, 270);
        Map<String, Object> map = (Map<String, Object>) object;
        holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        holder.setText(R.id.tv_shop_name, map.get("title"));
        holder.setText(R.id.tv_num, getString(R.string.text_f_num, map.get("buy_number")));
        holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
        // No status field is read here, so every row in this list gets the same completed label.
        holder.setText(R.id.tv_status, getString(R.string.text_has_been_completed));
    }

}
