// Stand-in for the Baidu map SDK (com.baidu.mapapi): start and end of a navigation. The stand-in
// never navigates (BaiduMapNavigation), so they are not kept.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {
    public NaviParaOption startPoint(LatLng point) {
        return this;
    }

    public NaviParaOption startName(String name) {
        return this;
    }

    public NaviParaOption endPoint(LatLng point) {
        return this;
    }

    public NaviParaOption endName(String name) {
        return this;
    }
}
