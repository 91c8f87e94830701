/*
 * Loads the shop's promotion list for the current session and shows each promotion's date range,
 * name and description. openUrl sends only the session id. onConnComplete reads the response's
 * type field and either fills the adapter with promotion rows or, when the server returns a single
 * promotion as detail, replaces this screen with PromotionDetailFragment for it. Tapping a row
 * does nothing.
 */
package com.solmeza.ztx.shopping;

import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 商城活动列表界面
 */
public class PromotionListFragment extends ShopActivityListFrag {

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/activity/get_activity_list",
                new RequestParams(
                        new String[]{"sess_id"},
                        new String[]{getSessId()}
                ), false
        );
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder helper, int itemViewType) {
        Map<String, Object> info = (Map<String, Object>) item;

        // start_time and end_time must be numeric Unix timestamps, each shown as yyyy-MM-dd; a
        // missing or non-numeric value throws NumberFormatException.
        helper.setText(R.id.tv_date, getString(R.string.text_f_promotion_date,
                DateFormat.formatUnixDate(Long.valueOf(String.valueOf(info.get("start_time"))), "yyyy-MM-dd"),
                DateFormat.formatUnixDate(Long.valueOf(String.valueOf(info.get("end_time"))), "yyyy-MM-dd")));
        //活动标题
        helper.setText(R.id.tv_cate, info.get("promotion_name"));
        //活动描述
        helper.setText(R.id.tv_describe, info.get("promotion_detail"));
    }

    @Override
    public void onConnComplete(String res, int tag, Object[] params) {
        // The refresh indicator is stopped before parsing, so it ends even when the type matches
        // neither branch.
        recyclerView.onRefreshComplete();
        Map<String, Object> resultMap = JsonFormat.formatJson(res, new String[]{"type", "data"});
        // A missing type throws here; any type other than list or detail is ignored.
        if (resultMap.get("type").equals("list")) {
            adapter.insertAll(JsonFormat.formatArray(resultMap.get("data"), new String[]{"promotion_id", "promotion_name", "promotion_detail",
                    "promotion_background", "status", "promotion_type", "relevance_id", "start_time", "end_time"}), true);
        } else if (resultMap.get("type").equals("detail")) {
            Map<String, Object> info = JsonFormat.formatJson(resultMap.get("data"), new String[]{"promotion_id", "promotion_name", "promotion_detail",
                    "promotion_background", "status", "promotion_type", "relevance_id", "start_time", "end_time"});
            // The detail screen gets relevance_id rather than promotion_id as its id, and
            // b_is_finish set to true.
            replaceFragment(new PromotionDetailFragment().setArgument(
                    new String[]{"s_id", "s_type", "s_img", "b_is_finish"},
                    new Object[]{info.get("relevance_id"), info.get("promotion_type"), info.get("promotion_background"), true}
            ), true);
        }
    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int parent, long id, int position) {
    }
}
