/*
 * Lists the user's property fee bills by reusing the recycler list, refresh and empty view that
 * RecommendShopFragment sets up, and swapping in its own request, row layout and row binding.
 * openUrl posts the session id to the property fee endpoint. onConnComplete parses the reply's
 * JSON array into maps for the adapter, and convertItem binds each map to a row. A row with status
 * "0" opens a payment screen for a result, and a successful result reloads the list.
 */
package com.solmeza.ztx.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.RecommendShopFragment;

import java.util.Map;

public class PropertyFeeFragment extends RecommendShopFragment {

    @Override
    public void initFlexibleBar() {
        setFlexTitle("物业费查询");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle bundle) {
        super.initEvent(bundle);
        // Drops the divider and the row click handler that the parent list installs, so a tap on a
        // row itself does nothing; only the pay button inside a row reacts.
        recyclerView.removeItemDecoration(recyclerView.getCurrentItemDecoration());
        setOnItemClickListener(null);
    }

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1)).setText("暂无物业账单");
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_property_item;
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/propertyfee/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String s, int type, Object[] o) {
        // Ends the refresh indicator first, then parses each bill into a map keyed by the listed
        // fields, which convertItem and the pay screen read back.
        recyclerView.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(s, "id", "mobile", "start_time", "end_time", "cost", "status", "order_id", "address", "owner"), true);
    }

    @Override
    public void convertItem(Object itemData, UltimateRecycleHolder itemHolder, int position) {
        final Map data = (Map) itemData;
        Compatible.compatSize(itemHolder.getView(R.id.tv_temp), 511, 93);
        Compatible.compatSize(itemHolder.getView(R.id.v_temp), 100, 93);
        itemHolder.setText(R.id.tv_nickname, data.get("owner"));
        itemHolder.setText(R.id.tv_address, data.get("address"));
        itemHolder.setText(R.id.tv_maturity, getString(R.string.text_f_maturity, data.get("end_time")));
        itemHolder.setText(R.id.tv_phone_num, data.get("mobile"));
        itemHolder.setText(R.id.tv_money, getString(R.string.text_f_pay_cost, data.get("cost")));
        itemHolder.setText(R.id.tv_date, getString(R.string.text_f_from_to, data.get("start_time"), data.get("end_time")));
        // A status of "0" gets a text pay button, and any other status gets an icon background
        // with no text or listener. Both branches set size, background, text and listener, because
        // a recycled holder would otherwise keep the other state's values.
        if (data.get("status").equals("0")) {
            Compatible.compatSize(itemHolder.getView(R.id.tv_pay_fee), 170, 100);
            itemHolder.setBackgroundResource(R.id.tv_pay_fee, R.drawable.bg_primary_status_corner_6_selector);
            itemHolder.setText(R.id.tv_pay_fee, getString(R.string.text_pay_cost));
            itemHolder.setOnClickListener(R.id.tv_pay_fee, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the bill id, order id and cost to the payment screen under request
                    // code 100.
                    startFragmentForResult(new PropertyFeePayFragment().setArgument(new String[]{"s_id", "s_order_id", "s_cost"}, new Object[]{data.get("id"), data.get("order_id"), data.get("cost")}), 100);
                }
            });
        } else {
            Compatible.compatSize(itemHolder.getView(R.id.tv_pay_fee), 217, 191);
            itemHolder.setBackgroundResource(R.id.tv_pay_fee, R.drawable.icon_pay_cost);
            itemHolder.setText(R.id.tv_pay_fee, null);
            itemHolder.setOnClickListener(R.id.tv_pay_fee, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reloads the list, whatever its request code, so a paid bill comes back
        // with its new status.
        if (resultCode == Activity.RESULT_OK) {
            openUrl();
        }
    }
}
