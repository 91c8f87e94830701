// Stand-in for the Baidu map SDK (com.baidu.mapapi): makes BitmapDescriptors.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }
}
