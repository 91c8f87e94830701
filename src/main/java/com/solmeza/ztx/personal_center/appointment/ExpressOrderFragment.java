/*
 * Lists the user's express orders and, for each row, turns the status code into the
 * logistics-number text and an action button. The orderInfo array of the response is parsed into
 * one map per order. Status 0 rows can be cancelled through CancelAppointFrag with type 3, and
 * status 1 and 2 rows show a disabled label. Any other status shows the tracking number and opens
 * ExpressQueryFragment for it.
 */
package com.solmeza.ztx.personal_center.appointment;

import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 快递订单
 */
public class ExpressOrderFragment extends AppointmentListFrag {

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/express/expressorder",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_order_item1;
    }

    @Override
    public void onConnComplete(String json, int method, Object[] format) {
        onRefreshComplete();
        // Only the orderInfo field of the response object is read; each of its elements becomes a
        // map holding the listed keys.
        insertAllData(JsonFormat.formatArray(JsonFormat.formatJson(json, new String[]{"orderInfo"}).get("orderInfo"),
                        new String[]{"hairid", "orderNum", "consigneename", "address", "phone", "expressid", "create_time",
                                "status", "express_name", "contact", "del", "status"
                        }
                ), true
        );
    }

    @Override
    public void convertItem(Object o, UltimateRecycleHolder holder, int pos) {
        Map<String, Object> map = (Map<String, Object>) o;
        holder.setText(R.id.tv_express_company, getString(R.string.text_f_express_company, map.get("express_name")));
        // Disabled first so a recycled holder does not keep the enabled state of an earlier row;
        // only the status 0 branch and the final else enable it again.
        holder.setEnable(R.id.tv_cancel_order, false);
        if (map.get("status").equals("0")) {
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, getString(R.string.text_no_orders)));

            holder.setEnable(R.id.tv_cancel_order, true);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_cancel_order));
            holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends hairid as the order id, which CancelAppointFrag posts under the hairid
                    // parameter for type 3. The layout position lets the result name this row, and
                    // 16 is the request code that CancelAppointFrag replies with.
                    startFragmentForResult(new CancelAppointFrag()
                            .setArgument(
                                    new String[]{"i_cancel_type", "s_order_id", "i_order_position"},
                                    new Object[]{3, map.get("hairid").toString(), holder.getLayoutPosition()}
                            ), 16);
                }
            });
        } else if (map.get("status").equals("1")) {
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, getString(R.string.text_in_order_to_generate)));
            // Status 1 and status 2 set only the label text, so the button stays disabled.
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_order));
        } else if (map.get("status").equals("2")) {
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, getString(R.string.text_there_no)));
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_refused_order));
        } else {
            // Any status other than 0, 1 or 2, including an unexpected code, is treated as
            // shipped: the real orderNum is shown and the button opens tracking.
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, map.get("orderNum")));

            holder.setEnable(R.id.tv_cancel_order, true);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_look_for_order));
            holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the courier name and tracking number under the keys that
                    // ExpressQueryFragment reads in its openUrl.
                    replaceFragment(new ExpressQueryFragment()
                            .setArgument(
                                    new String[]{"s_express_name", "s_orderNum"},
                                    new Object[]{map.get("express_name"), map.get("orderNum")}
                            ), true);
                }
            });
        }

        holder.setText(R.id.tv_order_time, getString(R.string.text_f_order_time, map.get("create_time")));
    }
}
