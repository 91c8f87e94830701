// Stand-in for ShareSDK (cn.sharesdk): hands out the stand-in platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    /**
     * Does nothing in this stub, unlike ShareSDK, which sets up the SDK here.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name))
            return new QQ();
        if (QZone.NAME.equals(name))
            return new QZone();
        if (Wechat.NAME.equals(name))
            return new Wechat();
        if (WechatMoments.NAME.equals(name))
            return new WechatMoments();
        return null;
    }
}
