/*
 * Order list variant queried with status "3" that hides the status button and shows tv_type as a
 * grey badge. The badge reads text_refund_processed for order_status "3" and text_refunding1 for
 * "4".
 */
package com.solmeza.ztx.personal_center.order;

import android.view.View;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;

import java.util.Map;

public class RefundOrderFrag extends OrderListFrag {

    @Override
    protected String getOrderStatus() {
        return "3";
    }

    @Override
    protected void bindStatusButtons(UltimateRecycleHolder holder, Map<String, Object> infos) {
        holder.setVisibility(R.id.tv_order_status, View.GONE);
        holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_corner_4_solid_999999);
        // A row without order_status throws NullPointerException here.
        if (infos.get("order_status").equals("3")) {
            holder.setText(R.id.tv_type, getString(R.string.text_refund_processed));
        } else if (infos.get("order_status").equals("4")) {
            holder.setText(R.id.tv_type, getString(R.string.text_refunding1));
        }
    }
}
