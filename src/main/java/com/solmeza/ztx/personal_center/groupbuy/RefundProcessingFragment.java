/*
 * Shows group-buy orders in refund, requested with checked=4, and labels each row by status with
 * no action button handling. List loading, item clicks and result dispatch come from
 * GroupBuyOrderFragment.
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
 * 退款处理中/退款完成
 */
public class RefundProcessingFragment extends GroupBuyOrderFragment {

    @Override
    public void openUrl() {
        // checked=4 selects the in-refund and refunded orders from the same endpoint the parent
        // uses.
        openUrl(AppConfig.ServerUrl.baseUrl + "/user" + urlPath, 0,
                new RequestParams(new String[]{"sess_id", "checked"},
                        new String[]{getSessId(), "4"}), false);
    }

    @Override
    public void convertItem(Object o, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_shop_img), 320, 270);
        Map<String, Object> map = (Map<String, Object>) o;
        holder.setText(R.id.tv_shop_name, map.get("title"));
        holder.setText(R.id.tv_num, getString(R.string.text_f_num, map.get("buy_number")));
        holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
        // Only status "6" reads as refunding; every other status in this list is shown as refund
        // processed.
        if (map.get("status").equals("6"))
            holder.setText(R.id.tv_status, getString(R.string.text_refunding));
        else
            holder.setText(R.id.tv_status, getString(R.string.text_refund_processed));
        holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }
}
