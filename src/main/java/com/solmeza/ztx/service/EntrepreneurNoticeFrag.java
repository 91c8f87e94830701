/*
 * Shows a list of employment and entrepreneurship notices. It builds on NotifyListFragment and
 * fills in the title bar, the empty-list text, the list request, the fields taken from each
 * notice, and a web-view detail page that opens when a row is tapped.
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
import com.solmeza.ztx.personal_center.WebViewFragment;

import java.util.Map;

/**
 * FileName: EntrepreneurNoticeFrag
 * <br>Description: 就业创业列表页面
 */
public class EntrepreneurNoticeFrag extends NotifyListFragment {


    @Override
    public void initFlexibleBar() {
        setFlexTitle("就业创业");
        setOnFlexibleClickListener();
    }

    /**
     * Runs the base version first so the empty view exists, then replaces its text with a message
     * specific to this list.
     */
    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        TextView textView = ((TextView)recyclerView.getEmptyView().findViewById(R.id.text1));
        textView.setText("暂无就业服务");
    }

    @Override
    public void openUrl() {
        // The request carries only the session id and goes to the notice-list endpoint.
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/poineering/listNotify",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object[] args) {
        super.onConnComplete(result, requestCode, args);
        // The base handler runs first, then each element of the JSON array reply becomes a map of
        // these five keys and is added to the adapter.
        adapter.insertAll(JsonFormat.formatArray(result,
                new String[]{"poineeringid", "title", "is_emergency", "notice_time", "effective_time"}), true);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int viewType) {
        // Each row's data is one of the maps built in onConnComplete.
        Map<String, Object> mapData = (Map) data;
        // 跳转详情页
        Bundle bundle = new Bundle();
        bundle.putStringArray("keys", new String[]{"sess_id", "poineeringid"});
        // The item must hold a poineeringid, because toString is called on it directly and would
        // fail on a missing value.
        bundle.putStringArray("values", new String[]{getSessId(), mapData.get("poineeringid").toString()});
        WebViewFragment frag = new WebViewFragment();
        // The detail page reuses the community-notice title string and loads the notify-detail
        // URL, with the session id and item id appended as request arguments.
        frag.setArgument(new String[]{"s_title", "s_url"}, new Object[]{getString(R.string.text_community_notify),
                AppConfig.ServerUrl.baseUrl + "/service/poineering/notifydetail"}).appendArguments(bundle);
        replaceFragment(frag, true);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        // Hides the progress view on every row before the shared row binding runs.
        holder.setVisibility(R.id.tv_progress, View.INVISIBLE);
        super.convertItem(data, holder, position);
    }
}
