// Stand-in for the Baidu map SDK (com.baidu.mapapi): how the own position is shown (the stand-in
// does not show it).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor icon) {
    }
}
