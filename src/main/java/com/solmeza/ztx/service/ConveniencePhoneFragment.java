/*
 * Lists convenience phone numbers grouped under section headers, using the recycler and adapter of
 * HousekeepServiceListFrag. openUrl requests the grouped list with the session id. onConnComplete
 * flattens each group's child entries into one item list, records the flat index where each group
 * starts, and passes both to the adapter. Tapping an item dials its number, and each item's header
 * id comes from its pid field.
 */
package com.solmeza.ztx.service;

import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConveniencePhoneFragment extends HousekeepServiceListFrag {

    @Override
    public void buildEmptyView() {
        // The parent builds the empty view first; only its text1 label is changed here.
        super.buildEmptyView();
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1)).setText("暂无便民电话服务");
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/Coniphone/index", new RequestParams(new String[]{"sess_id"},
                new String[]{getSessId()}), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_conveniencephone_item;
    }

    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_post_bar_header;
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(getString(R.string.text_convenience_phone));
        setOnFlexibleClickListener();
    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long itemId, int viewType) {
        Map<String, Object> mapData = (Map<String, Object>) item;
        // Items are the child maps built in onConnComplete, which are parsed with the number field
        // that is dialed here.
        UltimateService.callDial(getActivity(), mapData.get("number").toString());
    }

    @Override
    public void onConnComplete(String url, int responseCode, Object[] obj) {
        recyclerView.onRefreshComplete();
        List<Map<String, Object>> preData = JsonFormat.formatArray(url, "name", "child");
        List<Object> data = new ArrayList<>();
        Map<Integer, Map<String, Object>> map = new HashMap<>();
        for (int i = 0; i < preData.size(); i++) {
            Map<String, Object> headerItem = preData.get(i);
            // The header is keyed by data.size() before its children are added, which is the flat
            // position of the group's first child. For example, groups with 3 and 2 children give
            // keys 0 and 3 and a data list of 5 items.
            map.put(data.size(), headerItem);
            data.addAll(JsonFormat.formatArray(headerItem.get("child"), "id", "name", "number", "icon", "pid"));
        }
        adapter.insertAll(data, map, true);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> mapData = (Map<String, Object>) item;
        // The icon field is itself a JSON object: its name is drawn as a glyph through the
        // typeface, and its color tints that glyph.
        Map<String, Object> iconLay = JsonFormat.formatJson(mapData.get("icon"), "name", "color");
        holder.setTypeFace(R.id.tv_ic_company_call, iconLay.get("name").toString());
        holder.setText(R.id.tv_company_name, mapData.get("name").toString());
        holder.setTextColor(R.id.tv_ic_company_call, iconLay.get("color").toString());
    }

    @Override
    public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> mapData = (Map<String, Object>) item;
        holder.setText(R.id.tv_post_status, mapData.get("name"));
        // Header padding is converted from dp so it scales with screen density: 20 dp on the left,
        // 5 dp on top and bottom, none on the right.
        holder.getContentView().setPadding((int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5), 0,
                (int) ScreenInfo.dip2Px(5));
    }

    @Override
    public long convertHeaderItemId(int headerPosition, Object itemData) {
        Map<String, Object> mapData = (Map<String, Object>) itemData;
        // The header id is the item's pid parsed as an integer, so children that share a pid share
        // a header id. A pid that is not numeric throws NumberFormatException.
        return Integer.valueOf(mapData.get("pid").toString());
    }

}
