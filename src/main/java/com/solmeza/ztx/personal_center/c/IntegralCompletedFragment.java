/*
 * Lists points-redemption orders filtered by order_status 2 and is the base for
 * IntegralSpendingFragment, which changes only that filter. The endpoint path comes from the s_url
 * argument. Each row shows order number, goods title, quantity and total points, and tapping a row
 * opens OrderDetailFrag for that order_sn.
 */
package com.solmeza.ztx.personal_center.c;

import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.OrderDetailFrag;
import com.solmeza.ztx.personal_center.appointment.AppointmentListFrag;

import java.util.Map;

/**
 * 积分订单 (order_status 为 2)
 */
public class IntegralCompletedFragment extends AppointmentListFrag {
    /**
     * Path suffix cached on the first openUrl call so later refreshes skip the argument lookup; it
     * is protected so the subclass shares the same cache.
     */
    protected String url;

    @Override
    public void onConnComplete(String json, int method, Object[] format) {
        recyclerView.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(json,
                new String[]{"userid", "id", "order_sn", "order_status",
                        "integral_goods", "title", "number", "address_id", "total_integral",
                        "cdkey", "add_time"}), true);
    }

    @Override
    public void onRecycleItemClickListener(Object o, View v, int id, long adapterPosition, int pos) {
        Map<String, Object> mapHandler = (Map<String, Object>) o;
        // Passes the order_sn as sn together with the fixed type string integral_buy.
        replaceFragment(new OrderDetailFrag()
                        .setArgument(new String[]{"sn", "s_type"},
                                new Object[]{mapHandler.get("order_sn"),
                                        "integral_buy"}),
                true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_integral_order_item;
    }

    @Override
    public void convertItem(Object o, UltimateRecycleHolder holder, int pos) {
        Map<String, Object> mapHandler = (Map<String, Object>) o;
        holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no, mapHandler.get("order_sn")));
        holder.setText(R.id.tv_goods_name, mapHandler.get("title"));
        holder.setText(R.id.tv_num, "x" + mapHandler.get("number"));
        holder.setText(R.id.tv_unit_price, mapHandler.get("total_integral") + getString(R.string.text_integral));
        // Rows with order_status 1 hide the status label; any other value leaves its visibility
        // untouched.
        if (mapHandler.get("order_status").equals("1"))
            holder.setVisibility(R.id.tv_order_status, View.GONE);
    }

    @Override
    public void openUrl() {
        if (url == null)
            url = getArgument(new String[]{"s_url"}).get("s_url").toString();

        // The suffix is joined to /user with no separator, so any slash must come from s_url
        // itself; order_status 2 is the filter this class requests.
        openUrl(AppConfig.ServerUrl.baseUrl + "/user" + url,
                new RequestParams(
                        new String[]{"sess_id", "order_status"},
                        new String[]{getSessId(), "2"})
                , false);
    }

}
