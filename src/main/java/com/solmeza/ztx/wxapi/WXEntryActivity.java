/*
 * Handles requests that WeChat sends through ShareSDK's handler activity. A message request opens
 * this app through its launcher intent. A show-message request carrying an app-extend object
 * toasts that object's extInfo.
 */
package com.solmeza.ztx.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage message) {
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, ((WXAppExtendObject)msg.mediaObject).extInfo , 0).show();
        }
    }
}
