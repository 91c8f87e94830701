/*
 * Lists the user's red packets by reusing the RecommendShopFragment list screen with its own
 * endpoint, row layout and empty text. openUrl posts the session id to bonusIndex, onConnComplete
 * parses the array into maps for the adapter, and convertItem shows amount, expiry date, name and
 * usage rule. Each row is red while the packet is unused and unexpired, otherwise grey.
 */
package com.solmeza.ztx.personal_center;

import android.os.Bundle;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.RecommendShopFragment;

import java.util.List;
import java.util.Map;

/**
 * 红包界面
 */
public class RedPacketFragment extends RecommendShopFragment {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Whatever decoration is current after super.initEvent is removed first, so only the one
        // added below applies.
        recyclerView.removeItemDecoration(recyclerView.getCurrentItemDecoration());
        recyclerView.addItemDecoration(new CustomItemDecoration(getActivity(), 1, 0));
        // Item clicks are cleared, so rows only display and open nothing.
        setOnItemClickListener(null);
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/userclub/bonusIndex"
                , new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()})
                , false);
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_red_picket);
    }

    @Override
    public void buildEmptyView() {
        // The parent builds the empty view first; only its text1 label is replaced afterwards.
        super.buildEmptyView();
        TextView text1 = (TextView) recyclerView.getEmptyView().findViewById(R.id.text1);
        text1.setText("您还没有红包哦!");
    }

    @Override
    public void onConnComplete(String content, int flag, Object... params) {
        // Refresh is ended before parsing so the spinner stops even when the list comes back
        // empty.
        recyclerView.onRefreshComplete();
        List<Map<String, Object>> list = JsonFormat.formatArray(content, "id", "userid",
                "bonus_id", "bonus_money", "status", "bonus_name", "bonus_classify",
                "bonus_type", "shop_id", "money_limit", "send_type", "end_time", "shop_name");
        adapter.insertAll(list, true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_my_red_picket_item;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> data = (Map<String, Object>) item;
        holder.setText(R.id.tv_money, data.get("bonus_money"));
        holder.setText(R.id.tv_date, getString(R.string.text_f_period_of_validity
                , DateFormat.formatUnixDate(Long.valueOf(String.valueOf(data.get("end_time"))), "yyyy-MM-dd")));
        holder.setText(R.id.tv_cate, data.get("bonus_name"));
        // Type "all" means the packet applies without limit; any other type shows the minimum
        // spend and the amount, for example 100 and 10 from money_limit and bonus_money.
        if (data.get("bonus_type").equals("all")) {
            holder.setText(R.id.tv_describe, getString(R.string.text_all_general));
        } else
            holder.setText(R.id.tv_describe, getString(R.string.text_f_with_how_many_is_worth_much
                    , data.get("money_limit"), data.get("bonus_money")));
        // unused and not yet expired
        if (data.get("status").toString().equals("0") && (Long.valueOf(data.get("end_time").toString()) * 1000) > System.currentTimeMillis()) {
            holder.setBackgroundResource(R.id.lin_temp, R.drawable.bg_stroke_c9c9c9_1_corner_6_solid_ff0000);
            holder.setTextColor(R.id.tv_ic_red_picket, getResources().getColor(R.color.c_ffd200));
        } else {
            holder.setBackgroundResource(R.id.lin_temp, R.drawable.bg_corner_6_solid_c9c9c9);
            holder.setTextColor(R.id.tv_ic_red_picket, getResources().getColor(android.R.color.white));
        }
    }
}
