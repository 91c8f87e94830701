/*
 * Shows housekeeping categories as a grouped list in which each top-level category is a section
 * header and its "son" subcategories are the rows. openUrl fetches the category tree using the
 * session id. onConnComplete flattens it into a row list plus a map from row position to header,
 * then hands both to the adapter. Pull-to-refresh calls openUrl again, tapping a row opens
 * HousekeepAppointFrag for that subcategory, and the right bar button opens the service order
 * pager.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialHeaderRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.OrderPagerFragment;
import com.solmeza.ztx.personal_center.OwnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousekeepServiceListFrag extends UltimateMaterialHeaderRecyclerFrag
        implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
    /**
     * Taken from the parent in initEvent; onConnComplete fills it with rows and headers.
     */
    protected UltimateRecycleAdapter adapter;
    /**
     * Assigned in initView and needed by buildEmptyView, which dereferences it.
     */
    protected UltimateMaterialRecyclerView recyclerView;

    @Override
    public void initView() {
        super.initView();
        recyclerView = getUltimateRecycler();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        adapter = getAdapter();
        setOnRefreshListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void buildEmptyView() {
        // The empty view is a simple text layout showing "no housekeeping service yet".
        recyclerView.setEmptyView(R.layout.lay_simple_textview);
        recyclerView.showEmptyView();
        TextView view = (TextView) recyclerView.getEmptyView().findViewById(R.id.text1);
        view.setText("暂无家政服务");
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/housekeep/category",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(getString(R.string.text_housekeeping));
        getFlexibleBar().getRightTextView().setTypefaceSelect(1);
        setFlexRightText(getString(R.string.text_ic_indent));
        // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
        setFlexRightTextColor(-1);
        setOnFlexibleClickListener();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_housekeeping_service_child;
    }

    @Override
    public void onConnComplete(String jsonData, int cmd, Object[] obj) {
        // The parent handles the reply first; the list is then rebuilt from the same JSON.
        super.onConnComplete(jsonData, cmd, obj);
        List<Map<String, Object>> dataList = JsonFormat.formatArray(jsonData,
                new String[]{"icon", "cateid", "zone_id", "communityid", "son", "show", "parentid", "cate_name"});
        List<Map<String, Object>> itemList = new ArrayList<>();
        // header item keyed by the position of its first child
        Map<Integer, Map<String, Object>> childList = new HashMap<>();
        // Categories without sons are dropped entirely. For example, A with 2 sons, B with none
        // and C with 3 sons give 5 rows and the map {0: A, 2: C}.
        for (int i = 0; i < dataList.size(); i++) {
            if (!isEmpty(dataList.get(i).get("son"))) {
                // The key is the row count before this category's sons are added, which is the
                // position of its first child row.
                childList.put(itemList.size(), dataList.get(i));
                itemList.addAll(JsonFormat.formatArray(dataList.get(i).get("son"), new String[]{"cateid",
                        "zone_id", "icon", "communityid", "show", "parentid", "cate_name"}));
            }
        }
        adapter.insertAll(itemList, childList, true);
    }

    @Override
    public void onRightClickListener() {
        // Opens OwnActivity with OrderPagerFragment as the page to show and the service-order
        // string as its name.
        startActivity(OwnActivity.class,
                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name"},
                new Object[]{"key_ultimate_frag_jump", OrderPagerFragment.class,
                        getString(R.string.text_service_order)}, false);
    }

    //刷新...
    @Override
    public void onRefresh() {
        openUrl();
    }

    //Item点击...
    @Override
    public void onRecycleItemClickListener(Object data, View view, int parentPos, long itemId, int position) {
        // Rows are the son maps built in onConnComplete, so cateid and cate_name identify the
        // subcategory to book.
        Map<String, Object> map = (Map<String, Object>) data;
        replaceFragment(new HousekeepAppointFrag()
                .setArgument(new String[]{"s_cateid", "s_cate_name"},
                        new Object[]{map.get("cateid"), map.get("cate_name")}), true);
    }

    //Item绑定数据...
    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int itemPos) {
        // Every son must carry cate_name, because toString is called on it.
        holder.setText(R.id.tv_service_name, ((Map<String, Object>) data).get("cate_name").toString());
    }

    //Group布局...
    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_housekeeping_service_group;
    }

    @Override
    public void convertHeaderItem(Object data, UltimateRecycleHolder holder, int childPos) {
        Map<String, Object> map = (Map<String, Object>) data;
        // icon is a nested JSON object: its name is applied as the typeface glyph and its color as
        // a text color string.
        Map<String, Object> iconMap = JsonFormat.formatJson(map.get("icon"), new String[]{"color", "name"});
        holder.setText(R.id.tv_service_item_category, map.get("cate_name"));
        holder.setTypeFace(R.id.tv_ic_service_item_icon, iconMap.get("name").toString());
        holder.setTextColor(R.id.tv_ic_service_item_icon, iconMap.get("color").toString());
    }

    @Override
    public long convertHeaderItemId(int childPos, Object data) {
        // All rows of one section share a parentid, so they share this id; parentid must be
        // numeric text or Integer.valueOf throws NumberFormatException.
        return Integer.valueOf(((Map<String, Object>) data).get("parentid").toString());
    }
}
