/*
 * Reuses NotifyDetailFragment's web view to open the URL in s_url with s_name as the title, and
 * makes the hardware back key step back through the page history before leaving the screen.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Map;

public class WebViewFragment extends NotifyDetailFragment {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        // This replaces the parent's initEvent and does not call it, so no notice request is sent.
        Map<String, Object> map = getArgument("s_url", "s_name");
        webView.loadUrl(map.get("s_url"));
        setFlexTitle(map.get("s_name").toString());
        setOnFlexibleClickListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            //返回键退回
            if (webView.getWebView().canGoBack()) {
                webView.getWebView().goBack();
            } else {
                popBackStack();
            }
            // A back key press is consumed in both branches, so the base handler never sees it.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
