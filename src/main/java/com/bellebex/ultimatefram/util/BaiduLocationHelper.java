/*
 * Wraps a Baidu LocationClient so callers get location fixes with repeated positions dropped,
 * through one callback, and can read the last forwarded fix through getters. The constructor
 * initialises the map SDK and checks location permission. registerLocationListener then builds the
 * client, attaches this object as the SDK listener and starts it. Each fix passes through
 * onReceiveLocation, which stores it in mLastLocation before handing it on, so the getters work
 * only after at least one fix has been forwarded.
 */
package com.bellebex.ultimatefram.util;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.bellebex.ultimatefram.app.UltimateService;

public class BaiduLocationHelper implements BDLocationListener {
    public static final int DEFAULT_SCAN_SPAN = 30000;
    private final Context mContext;
    private LocationClient mClient;
    private LocationClientOption mOption;
    private OnReceiveLocationListener mReceiveListener;

    private BDLocation mLastLocation;

    public BaiduLocationHelper(Context context) {
        this.mContext = context;
        SDKInitializer.initialize(context);
        // 必须要有定位权限
        if (!UltimateService.checkSelfHasPermissionIfNeed(
                context, Manifest.permission.ACCESS_COARSE_LOCATION))
            MessageHandler.sendMessage(MessageHandler.MessageInfo
                            .getMessageInfo(null, "请开启定位权限!", null),
                    MessageHandler.WHAT_TOAST);
    }

    public BaiduLocationHelper registerLocationListener(OnReceiveLocationListener listener) {
        // Calling again replaces the client: the old one is detached and stopped first, so only
        // one client delivers fixes to this object.
        if (null != mClient) {
            mClient.unRegisterLocationListener(this);
            mClient.stop();
        }
        mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        mOption.setCoorType("gcj02");// 返回的定位结果坐标类型为gcj02
        mOption.setScanSpan(DEFAULT_SCAN_SPAN);// 设置发起定位请求的间隔时间为30000ms
        mOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        mOption.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向

        mClient = new LocationClient(mContext, mOption);
        // The listener must be set before locationStart, because onReceiveLocation drops every fix
        // while mReceiveListener is null.
        this.mReceiveListener = listener;
        mClient.registerLocationListener(this);

        locationStart();

        return this;
    }

    /**
     * Needs registerLocationListener to have run first, as mClient is null until then.
     */
    public void unregisterLocationListener() {
        mClient.unRegisterLocationListener(this);
    }

    /**
     * 开始定位(mClient != null && !mClient.isStarted())
     */
    public void locationStart() {
        if (null != mClient && !mClient.isStarted())
            mClient.start();
    }

    /**
     * 停止定位(mClient != null)
     */
    public void locationStop() {
        if (null != mClient)
            mClient.stop();
    }

    /**
     * 获取定位权限必要的广播
     * @param context
     * @param receiver
     */
    public void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        // Registers the caller's receiver for the two action strings above on the given Context.
        context.registerReceiver(receiver, iFilter);
    }

    /**
     * This and the getters below read mLastLocation, which stays null until a first fix is
     * forwarded, so calling them earlier throws NullPointerException.
     */
    public String getTime() {
        return mLastLocation.getTime();
    }

    public int getLocType() {
        return mLastLocation.getLocType();
    }

    public double getLatitude() {
        return mLastLocation.getLatitude();
    }

    public double getLongitude() {
        return mLastLocation.getLongitude();
    }

    public float getRadius() {
        return mLastLocation.getRadius();
    }

    public float getSpeed() {
        return mLastLocation.getSpeed();
    }

    public float getSatelliteNumber() {
        return mLastLocation.getSatelliteNumber();
    }

    public String getAddrStr() {
        return mLastLocation.getAddrStr();
    }

    /**
     * Needs a prior registerLocationListener, since mOption is created there; the changed option
     * is then pushed to the live client.
     */
    public void setLocationScanSpan(int period) {
        mOption.setScanSpan(period);
        if (null != mClient)
            mClient.setLocOption(mOption);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (mReceiveListener == null || location == null)
            return;
        // A fix is forwarded only when its latitude or longitude differs from the last forwarded
        // one, so repeated 30 s scans at one spot give a single callback.
        if (mLastLocation == null ||
                mLastLocation.getLatitude() != location.getLatitude() ||
                mLastLocation.getLongitude() != location.getLongitude()) {
            mLastLocation = location;
            mReceiveListener.onReceiveLocation(location);
        }
    }

    public interface OnReceiveLocationListener {
        void onReceiveLocation(BDLocation location);
    }
}
