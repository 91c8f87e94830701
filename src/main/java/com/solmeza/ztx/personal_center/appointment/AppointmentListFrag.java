/*
 * Shows the signed-in user's appointment orders in the list inherited from RecommendShopFragment,
 * with the flexible bar hidden and an empty-list layout. The list is loaded from the myAppoint
 * endpoint, and each response row is parsed into a map that convertItem binds to an order-style
 * item. The status field picks the action label. Only pending appointments open CancelAppointFrag,
 * and a successful cancel removes the row at the position that screen hands back.
 */
package com.solmeza.ztx.personal_center.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.RecommendShopFragment;

import java.util.Map;

/**
 * 我的预约单
 */
public class AppointmentListFrag extends RecommendShopFragment {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Runs after the parent's initEvent so that the parent's list setup is done before the
        // current item decoration is removed.
        removeCurrentItemDecoration();
    }

    @Override
    public void buildEmptyView() {
        // The empty layout is set and shown at once, so the list starts with the empty view until
        // data is inserted.
        recyclerView.setEmptyView(R.layout.lay_empty_list);
        recyclerView.showEmptyView();
    }

    @Override
    public void openUrl() {
        // The session id is the only request parameter, so the server decides whose appointments
        // are returned.
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/property/myAppoint", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), Boolean.valueOf(false), new Object[0]);
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    public boolean getFlexibleVisibility() {
        // Keeps the flexible bar hidden, which is why initFlexibleBar has nothing to set up.
        return false;
    }

    @Override
    public void onConnComplete(String json, int what, Object[] params) {
        // Ends the refresh state before the rows are inserted, so a response with no appointments
        // still stops the refresh.
        onRefreshComplete();

        //将数据插入集合并刷新列表
        insertAllData(JsonFormat.formatArray(json, new String[]{"appoint", "cateid", "contact_name", "mobile", "message", "visit_time", "create_time", "del", "status", "address", "category"}), true);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View v, int type, long id, int what) {

    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_order_item;
    }

    @Override
    public void convertItem(Object item, final UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_cate_name, JsonFormat.formatJson(map.get("category"), new String[]{"cateid", "cate_name"}).get("cate_name"));
        // visit_time arrives as Unix time and goes through String.valueOf and Long.valueOf, so a
        // missing or non-numeric value throws NumberFormatException.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("visit_time"))), "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_address, map.get("address"));
        holder.setText(R.id.tv_leave_message, map.get("message"));
        holder.setText(R.id.tv_order_time, getString(R.string.text_f_order_time, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("create_time"))), "yyyy-MM-dd")));
        // Status "0" is the only cancellable state, "1" shows the ordered label, and any other
        // value shows the cancelled label. A missing status throws a NullPointerException on
        // equals.
        if (map.get("status").equals("0")) {
            holder.getView(R.id.tv_cancel_order).setEnabled(true);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_cancel_order));
            holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAppoint(map, holder);
                }
            });
        } else if (map.get("status").equals("1")) {
            // Later branches disable the button instead of clearing the click listener, so a
            // recycled holder that once showed a pending row keeps its old listener but no longer
            // fires it.
            holder.getView(R.id.tv_cancel_order).setEnabled(false);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_order));
        } else {
            holder.getView(R.id.tv_cancel_order).setEnabled(false);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_cancelled));
        }
    }

    protected void cancelAppoint(Map<String, Object> item, UltimateRecycleHolder holder) {
        // Sends cancel type 2, the appoint id and the row's current layout position. Request code
        // 16 is the value onActivityResult checks before it removes the row.
        startFragmentForResult(new CancelAppointFrag().setArgument(new String[]{"i_cancel_type", "s_order_id", "i_order_position"},
                new Object[]{Integer.valueOf(2), item.get("appoint").toString(), Integer.valueOf(holder.getLayoutPosition())}), 16);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cancel screen must return the row index under "orderPosition". If it is missing,
        // index 0 is removed.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK)
            itemRemove(data.getIntExtra("orderPosition", 0));
    }
}
