/*
 * Lists refundable group-buy orders (checked=2) and lets the user start a refund on status 3 rows.
 * The refund page is opened with startFragmentForResult under request code 20 together with the
 * row position. When it returns RESULT_OK with that position, onActivityResult removes the row
 * from the adapter. Loading, item clicks and result dispatch come from GroupBuyOrderFragment.
 */
package com.solmeza.ztx.personal_center.groupbuy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.order.RefundApplyFrag;

import java.util.Map;

/**
 * 退款列表
 */
public class RefundListFragment extends GroupBuyOrderFragment {
    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/user" + urlPath, 0,
                new RequestParams(new String[]{"sess_id", "checked"},
                        new String[]{getSessId(), "2"}), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20 matches the code used when opening RefundApplyFrag, and the returned "position" extra
        // is the i_position sent out. So a refund started on row 2 removes row 2; a missing extra
        // falls back to 0.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            adapter.itemRemove(data.getIntExtra("position", 0));
        }
    }

    @Override
    public void convertItem(Object o, final UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_shop_img), 320, 270);
        final Map<String, Object> map = (Map<String, Object>) o;
        holder.setText(R.id.tv_shop_name, map.get("title"));
        holder.setText(R.id.tv_num, getString(R.string.text_f_num, map.get("buy_number")));
        holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
        // The orange styling is applied to every row whatever its status.
        holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_ff9106_1_corner_4_solid_white);
        holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_ff9106));
        // The holder may have been bound to a status 3 row before, so its refund listener is
        // cleared before this row is bound.
        holder.getView(R.id.tv_status_action).setOnClickListener(null);
        // Status 3 gets the apply-for-refund action, and status 4 only gets a label with no
        // listener.
        if (map.get("status").equals("3")) {
            holder.setText(R.id.tv_status_action, getString(R.string.text_apply_for_refund));
            holder.getView(R.id.tv_status_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the button is clicked, not when the row is bound,
                    // and passed as i_position so the refund page can return it for removal.
                    startFragmentForResult(new RefundApplyFrag().
                            setArgument(new String[]{"s_id", "i_position", "s_url"},
                                    new Object[]{map.get("order_sn"), holder.getLayoutPosition(), AppConfig.ServerUrl.baseUrl + "/user/Groupbuyorder/refund"}), 20);
                }
            });
        } else if (map.get("status").equals("4"))
            holder.setText(R.id.tv_status_action, getString(R.string.text_for_the_goods));
        holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }
}
