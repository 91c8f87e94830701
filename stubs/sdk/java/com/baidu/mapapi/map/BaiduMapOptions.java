// Stand-in for the Baidu map SDK (com.baidu.mapapi): the first status of a MapView.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    MapStatus mapStatus = new MapStatus.Builder().build();

    public BaiduMapOptions mapStatus(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
        return this;
    }
}
