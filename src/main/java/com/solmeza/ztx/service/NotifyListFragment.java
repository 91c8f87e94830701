/*
 * Lists community notices in a refreshable recycler built on the material recycler base fragment.
 * openUrl fetches the list with the session id, and onRefresh calls it again. onConnComplete
 * parses the notices into maps and gives them to the adapter. Each row shows the title, a status
 * badge and the notice time. The recycler and adapter fields are set in initView and initEvent and
 * are used by buildEmptyView, onConnComplete and the row click, which opens NotifyDetailFragment
 * for that notice.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.List;
import java.util.Map;

public class NotifyListFragment extends com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag implements com.bellebex.ultimatefram.view.listview.OnRefreshListener, com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter.OnItemClickListener {

    protected com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView recyclerView;
    protected com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter adapter;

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
        // A simple text layout becomes the empty view and is shown at once; its text1 label gets
        // the no-notice message.
        recyclerView.setEmptyView(R.layout.lay_simple_textview);
        recyclerView.showEmptyView();
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1)).setText("暂无公告");
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(getString(R.string.text_community_notify));
        setOnFlexibleClickListener();
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/notify/listnotify", new RequestParams(new String[]{"sess_id"},
                new String[]{getSessId()}), false);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> mapData = (Map<String, Object>) item;
        holder.setText(R.id.tv_title, mapData.get("title").toString());
        // effective_time is cast to int, so it must arrive as an Integer; a null or another type
        // throws. A value of 0 marks the notice out of date with the 999999 badge, and any other
        // value marks it in progress with the f14e65 badge.
        if (((int) mapData.get("effective_time")) == 0) {
            holder.setText(R.id.tv_progress, getString(R.string.text_out_of_date));
            holder.setBackgroundResource(R.id.tv_progress, R.drawable.bg_corner_6_solid_999999);
        } else {
            holder.setText(R.id.tv_progress, getString(R.string.text_ing));
            holder.setBackgroundResource(R.id.tv_progress, R.drawable.bg_corner_6_solid_f14e65);
        }
        holder.setText(R.id.tv_date, mapData.get("notice_time").toString());
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_communitynotify_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onConnComplete(String url, int responseCode, Object[] obj) {
        super.onConnComplete(url, responseCode, obj);
        List<Map<String, Object>> jsonList = JsonFormat.formatArray(url, "noticeid", "title", "is_emergency",
                "notice_time", "effective_time");
        // The parsed maps go to the adapter as they are, so convertItem and the click handler read
        // the same keys requested here.
        adapter.insertAll(jsonList, true);
    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long itemId, int viewType) {
        Map<String, Object> mapData = (Map<String, Object>) item;
        // Only noticeid is passed on, as s_noticeid, which NotifyDetailFragment uses to fetch the
        // full notice.
        replaceFragment(new NotifyDetailFragment().setArgument(new String[]{"s_noticeid"}, new Object[]{
                mapData.get("noticeid")}), true);
    }
}
