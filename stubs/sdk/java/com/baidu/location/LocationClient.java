// Stand-in for the Baidu location SDK (com.baidu.location): gives a position taken from Java
// system properties, not from a device: "stub.location.latitude" and "stub.location.longitude"
// (default 39.9087, 116.3975) and "stub.location.address" (default "北京市东城区"). After start()
// the listeners get a fix on the main thread at once and then every scan span, each time read
// anew from the properties, until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private LocationClientOption option;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(
                    Double.parseDouble(System.getProperty("stub.location.latitude", "39.9087")),
                    Double.parseDouble(System.getProperty("stub.location.longitude", "116.3975")),
                    System.getProperty("stub.location.address", "北京市东城区"),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000)
                handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context, LocationClientOption option) {
        this.option = option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
