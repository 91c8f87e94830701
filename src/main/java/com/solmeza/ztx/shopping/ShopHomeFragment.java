/*
 * Makes the back key and the bar's left button step back through the web page history and, once
 * none is left, replace this page with PromotionListFragment.
 */
package com.solmeza.ztx.shopping;

import android.view.KeyEvent;

import com.solmeza.ztx.personal_center.WebViewFragment;

public class ShopHomeFragment extends WebViewFragment {

    @Override
    public void onLeftClickListener() {
        if (webView.getWebView().canGoBack()) {
            webView.getWebView().goBack();
        } else {
            replaceFragment(new PromotionListFragment().setArgument(new String[]{"b_is_finish"}, new Object[]{true}), true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;

        // Only the down event of the back key is handled here; everything else goes to
        // WebViewFragment.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
}
