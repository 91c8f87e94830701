// Stand-in for the Baidu map SDK (com.baidu.mapapi): the state of a MapView: its status (centre,
// zoom); markers are not drawn, so not kept. A tap on the view reaches the click listener with the
// point under the finger.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    private MapStatus mapStatus;
    private OnMapClickListener clickListener;

    BaiduMap(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = new MapStatus(update.target != null ? update.target : mapStatus.target, update.zoom);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void addOverlay(MarkerOptions options) {
    }

    public void clear() {
    }

    /**
     * A tap dx, dy pixels away from the centre (256-pixel tiles, 2^zoom of them round the earth).
     */
    void click(float dx, float dy) {
        if (clickListener == null)
            return;
        double degreesPerPixel = 360 / (256 * Math.pow(2, mapStatus.zoom));
        clickListener.onMapClick(new LatLng(
                mapStatus.target.latitude - dy * degreesPerPixel * Math.cos(Math.toRadians(mapStatus.target.latitude)),
                mapStatus.target.longitude + dx * degreesPerPixel));
    }
}
