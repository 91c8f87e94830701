/*
 * Lists second-hand items of type 2 from the second-hand endpoint, always page 1. Pull-to-refresh
 * reruns the same request. Each row shows title, low price, price with a 元 suffix and a relative
 * update time. Tapping a row opens GoodsDetailFragment with the row's fields and an "s" value of
 * "1".
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * FileName: SecondhandBuyFrag
 * <br>Description: 二手转让列表
 */
public class SecondhandBuyFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {

    @Override
    public void initEvent(Bundle bundle) {
        super.initEvent(bundle);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void convertItem(Object o, UltimateRecycleHolder ultimateRecycleHolder, int i) {
        Map<String, Object> mapData = (Map) o;
        ultimateRecycleHolder.setText(R.id.tv_title, mapData.get("title"));
        ultimateRecycleHolder.setText(R.id.tv_price, mapData.get("low_price"));
        ultimateRecycleHolder.setText(R.id.tv_money, mapData.get("price") + "元");
        // update_time arrives in seconds and is multiplied by 1000 to get milliseconds, so
        // 1500000000 becomes 1500000000000. A non-numeric value makes Long.valueOf throw.
        ultimateRecycleHolder.setText(R.id.tv_time, DateFormat.formatRelativeDate(Long.valueOf(mapData.get("update_time").toString())*1000));
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... args) {
        super.onConnComplete(result, requestCode, args);
        // Each element of the JSON array reply becomes a map of these keys and is added to the
        // list.
        insertAllData(JsonFormat.formatArray(result,
                new String[]{"id", "type", "title", "imageurl", "photo", "info", "low_price",
                        "price", "name", "sex", "location", "update_time", "zone_id",
                        "uid", "see_count", "head", "name", "mobile", "i_id"}), true);
    }

    @Override
    public void openUrl() {
        // type "2" selects this list's items. The page is fixed at "1", so each refresh reloads
        // only the first page.
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/Secondhands/index",
                new RequestParams(new String[] {"sess_id", "type", "page"},
                        new String[] {getSessId(), "2", "1"}), false);
    }

    @Override
    protected boolean getFlexibleVisibility() {
        // Hides the title bar, which is why initFlexibleBar below does nothing.
        return false;
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_goods_buy_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int viewType) {
        Map<String, Object> item = (Map<String, Object>) data;
        GoodsDetailFragment detailFragment = new GoodsDetailFragment();
        // Keys and values pair up by position, eleven of each. The detail id comes from i_id
        // rather than id, and low_price is passed as s_low_price.
        detailFragment.setArgument(new String[]{"s", "s_title", "s_update_time", "s_low_price",
                        "s_price", "s_location", "s_info", "s_head", "s_name", "s_mobile", "s_id"},
                new Object[]{"1", item.get("title"), item.get("update_time"), item.get("low_price"),
                        item.get("price"), item.get("location"), item.get("info"), item.get("head"), item.get("name"),
                        item.get("mobile"), item.get("i_id")});
        replaceFragment(detailFragment, true);
    }
}
