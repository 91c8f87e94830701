// Stand-in for ShareSDK (cn.sharesdk): the activity WeChat calls back into. No WeChat app is on
// the device, so it never calls; the two methods are what a subclass would be told.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage message) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage message) {
    }
}
