// Stand-in for the Baidu location SDK (com.baidu.location): one position fix with its address,
// as made by the stand-in LocationClient.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;
    private final String time;

    BDLocation(double latitude, double longitude, String addrStr, String time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /**
     * Time of the fix, "yyyy-MM-dd HH:mm:ss".
     */
    public String getTime() {
        return time;
    }

    /**
     * 161: a network fix.
     */
    public int getLocType() {
        return 161;
    }

    public float getRadius() {
        return 0;
    }

    public float getSpeed() {
        return 0;
    }

    public int getSatelliteNumber() {
        return 0;
    }
}
