/*
 * Shows one community notice in a swipe-refresh web view that is built in code rather than from a
 * layout. initEvent requests the notice using the s_noticeid argument and the session id.
 * onConnComplete loads the returned content into the web view and, if a title came back, uses it
 * as the bar title. The bar's left button first steps back through the web view's history before
 * leaving.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.SwipeRefreshWebView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

public class NotifyDetailFragment extends com.bellebex.ultimatefram.ui.UltimateNetFrag {

    /**
     * Protected so that WebViewFragment can reuse it to load a URL.
     */
    protected SwipeRefreshWebView webView;

    @Override
    public int setContentView() {
        // No layout id is given; the content is the web view created in setCustomContentView.
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public View setCustomContentView() {
        webView = new SwipeRefreshWebView(getActivity());
        return webView;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(getString(R.string.text_community_notify));
        setOnFlexibleClickListener();
        Map<String, Object> map = getArgument("s_noticeid");
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/notify/notifydetail", new RequestParams(new String[]{"noticeid",
                "sess_id"}, new String[]{(String) map.get("s_noticeid"), getSessId()}));
    }

    @Override
    public void onConnComplete(String url, int responseCode, Object[] obj) {
        Map<String, Object> mapData = JsonFormat.formatJson(url, "content", "title", "notice_time",
                "is_emergency", "effective_time");
        webView.loadData(mapData.get("content"));
        // If the title is empty, the default title set in initEvent stays.
        if (!isEmpty(mapData.get("title"))) {
            setFlexTitle(mapData.get("title").toString());
        }
    }

    @Override
    public void onLeftClickListener() {
        // While the web view has history, the left button only goes back a page; the base handler
        // runs only once there is no history left.
        if (webView.getWebView().canGoBack()) {
            webView.getWebView().goBack();
        } else {
            super.onLeftClickListener();
        }
    }
}
