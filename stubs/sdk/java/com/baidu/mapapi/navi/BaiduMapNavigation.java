// Stand-in for the Baidu map SDK (com.baidu.mapapi): navigation runs in the Baidu map app, which
// the stand-in never finds installed.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {
    public static void openBaiduMapNavi(NaviParaOption para, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw new BaiduMapAppNotSupportNaviException("no Baidu map app installed");
    }
}
