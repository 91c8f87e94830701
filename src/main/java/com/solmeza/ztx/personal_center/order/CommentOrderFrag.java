/*
 * Order list variant queried with order status "2" that swaps the status area for a review button.
 * Rows whose is_comment is "0" get a "评价" button that opens ReviewGoodsFrag for that order, and
 * all other rows hide the button bar.
 */
package com.solmeza.ztx.personal_center.order;

import android.view.View;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;

import java.util.Map;

public class CommentOrderFrag extends OrderListFrag {

    @Override
    protected String getOrderStatus() {
        return "2";
    }

    @Override
    protected void bindStatusButtons(UltimateRecycleHolder holder, final Map<String, Object> map) {
        holder.setVisibility(R.id.tv_order_status, View.GONE);
        // A row without an is_comment value throws NullPointerException here.
        if (map.get("is_comment").equals("0")) {
            holder.setVisibility(R.id.lin_type, View.VISIBLE);
            holder.setText(R.id.tv_type, "评价");
            holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_primary_status_corner_4_selector);
            holder.getView(R.id.tv_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 0 is not the 20 that OrderListFrag.onActivityResult handles
                    // itself, so the result falls through to the inherited handler, which
                    // refreshes the list.
                    startFragmentForResult(new ReviewGoodsFrag()
                            .setArgument(new String[]{"s_order_id"},
                                    new Object[]{map.get("order_id")}), 0);
                }
            });
        } else {
            holder.setVisibility(R.id.lin_type, View.GONE);
        }
    }
}
