package com.solmeza.ztx.shopping;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solmeza.ztx.personal_center.WebViewFragment;

import java.util.Map;

public class ShopWebFrag extends WebViewFragment {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Map<String, Object> map = getArgument("s_id", "s_title", "s_url");
        setOnFlexibleClickListener();
        setFlexTitle(map.get("s_title").toString());
        String url = String.valueOf(map.get("s_url"));
        String id = String.valueOf(map.get("s_id"));
        String sess_id = getSessId();
        // The url is built by plain concatenation with "?", so s_url is expected to carry no query
        // string of its own.
        webView.loadUrl(url + "?id=" + id + "&sess_id=" + sess_id);// 加载url
        // 注入与js交互
        webView.addJavascriptInterface(new JsBridge(), "ultimateBill");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("goods://")) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

    }

    public class JsBridge {

    }
}
