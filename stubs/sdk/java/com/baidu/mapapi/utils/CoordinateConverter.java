// Stand-in for the Baidu map SDK (com.baidu.mapapi): converts a point from a common coordinate
// system (GCJ-02) to the map's own (BD-09) with the published formula.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        COMMON
    }

    private LatLng coord;

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public LatLng convert() {
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = coord.longitude;
        double y = coord.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
