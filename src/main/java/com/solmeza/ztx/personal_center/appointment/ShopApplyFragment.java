/*
 * Lists the user's shop-opening applications in a pull-to-refresh list with no title bar. openUrl
 * posts the session id and onConnComplete parses the top-level JSON array into maps. Each row
 * shows creation time, contact, phone, mail, address and whether the application was viewed. A
 * pull to refresh repeats the same request.
 */
package com.solmeza.ztx.personal_center.appointment;

import android.os.Bundle;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 申请开店>订单
 */
public class ShopApplyFragment extends UltimateMaterialRecyclerFrag implements OnRefreshListener {
    /**
     * Assigned in initView after the base view setup; buildEmptyView relies on it already being
     * set.
     */
    protected UltimateMaterialRecyclerView recycler;

    @Override
    protected void convertItem(Object o, UltimateRecycleHolder simpleViewHolder, int pos) {
        Map<String, Object> mapHandler = (Map<String, Object>) o;

        // create_time is read as Unix time and formatted as yyyy-MM-dd HH:mm; its string must
        // parse as a long, otherwise Long.valueOf throws NumberFormatException.
        simpleViewHolder.setText(R.id.tv_order_time, "创建时间:" + DateFormat.formatUnixDate(Long.valueOf(mapHandler.get("create_time").toString()), "yyyy-MM-dd HH:mm"));
        simpleViewHolder.setText(R.id.tv_name, mapHandler.get("linkman"));
        simpleViewHolder.setText(R.id.tv_mobile, mapHandler.get("mobile"));
        simpleViewHolder.setText(R.id.tv_mailbox, mapHandler.get("mail"));
        simpleViewHolder.setText(R.id.tv_mailbox, mapHandler.get("mail"));
        simpleViewHolder.setText(R.id.tv_address, mapHandler.get("address"));
        // Only status 1 counts as not viewed; any other value, including an unexpected one, is
        // shown as viewed.
        if (mapHandler.get("status").equals("1"))
            simpleViewHolder.setText(R.id.tv_examine, "未查看");
        else
            simpleViewHolder.setText(R.id.tv_examine, "已查看");
    }

    @Override
    public void initView() {
        super.initView();
        recycler = getUltimateRecycler();
    }

    @Override
    public void buildEmptyView() {
        // Installs a simple text layout as the empty view, shows it and sets its message.
        recycler.setEmptyView(R.layout.lay_simple_textview);
        recycler.showEmptyView();
        ((TextView) recycler.getEmptyView().findViewById(R.id.text1)).setText("暂无开店记录");
    }

    @Override
    public void openUrl() {
        // The same request serves both the first load and every refresh.
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/serviceorder/shopApply", 0,
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String json, int method, Object... format) {
        onRefreshComplete();
        insertAllData(JsonFormat.formatArray(json, new String[]{"id", "userid", "linkman", "mail", "mobile",
                        "address", "create_time", "status", "zone_id", "create_time"}
        ), true);
    }

    @Override
    public void initFlexibleBar() {
    }

    /**
     * Returning false hides the flexible title bar, so initFlexibleBar has nothing to set up.
     */
    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        // Drops the item divider that the base list currently has.
        removeCurrentItemDecoration();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_apply_order_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

}
