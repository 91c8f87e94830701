// Stand-in for the Baidu map SDK (com.baidu.mapapi): the image of a marker (not drawn by the
// stand-in).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
