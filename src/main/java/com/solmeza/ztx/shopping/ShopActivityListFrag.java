/*
 * Lists a shop's promotional activities fetched from the shop activity endpoint with the session
 * id, showing each one's date, name and brief. Every response also carries a url, which is kept in
 * promotionUrl and handed to ShopWebFrag together with the tapped activity's id and name.
 */
package com.solmeza.ztx.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.service.NotifyListFragment;

import java.util.Map;

public class ShopActivityListFrag extends NotifyListFragment {


    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    @Override
    public void buildEmptyView() {
        // The empty view is set and shown at once, so its text and icon below are filled before
        // any data arrives.
        recyclerView.setEmptyView(R.layout.lay_empty_list);
        recyclerView.showEmptyView();
        View view = recyclerView.getEmptyView();
        TextView text1 = ((TextView)view.findViewById(R.id.text1));
        TextView tvIc = ((TextView)view.findViewById(R.id.tv_ic));
        text1.setText("暂无活动");
        tvIc.setText(R.string.text_ic_gift);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The list's current item decoration is removed, so rows are drawn without the divider the
        // parent list sets up.
        recyclerView.removeItemDecoration(recyclerView.getCurrentItemDecoration());
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/activity/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int typePosition, Object[] postPosition) {
        Map<String, Object> json = JsonFormat.formatJson(result, "total","page","list","url");
        // Overwritten on every response, so a tap always uses the url from the latest page loaded.
        promotionUrl = json.get("url");
        // On refresh the pull indicator is stopped and the rows are inserted with the true flag;
        // any other response inserts them without it.
        if (isRefresh()) {
            recyclerView.onRefreshComplete();
            adapter.insertAll(JsonFormat.formatArray(json.get("list"),"id","activity_name","brief","add_time"), true);
        } else {
            adapter.insertAll(JsonFormat.formatArray(json.get("list"),"id","activity_name","brief","add_time"));
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_promotion_item;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String,Object> data = (Map<String, Object>) item;
        // add_time goes through String.valueOf and Long.valueOf, so a missing or non-numeric value
        // throws here; it is shown as month and day only.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(data.get("add_time"))), "MM月dd日"));
        holder.setText(R.id.tv_cate, data.get("activity_name"));
        holder.setText(R.id.tv_describe, data.get("brief"));
    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long id, int viewType) {
        Map<String,Object> data = (Map<String, Object>) item;
        // The web page gets the activity id, the shared promotion url and the activity name as its
        // title.
        replaceFragment(new ShopWebFrag().setArgument(new String[]{"s_id","s_url","s_title"},new Object[]{data.get("id"),promotionUrl,data.get("activity_name")}),true);
    }

    private Object promotionUrl;
}
