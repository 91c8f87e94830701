// Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain view that draws no map; it keeps the
// map state (getMap) and passes a tap on to it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = new BaiduMap(options.mapStatus);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            map.click(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
        return true;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
