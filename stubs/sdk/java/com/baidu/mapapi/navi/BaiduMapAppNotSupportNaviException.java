// Stand-in for the Baidu map SDK (com.baidu.mapapi): no map app that can navigate is installed.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
