/*
 * Shows a map that marks a target place from the fragment arguments and the device's current
 * location, and acts on a place when the title bar's right button is pressed. setCustomContentView
 * reads the target coordinates, address and mode, then builds the map view. initEvent sets the
 * button per mode and registers the location listener and an SDK broadcast receiver. Each location
 * fix redraws the markers and moves the camera to the current position. Navigation mode launches
 * external navigation to the target, while the other modes return a place through setResult.
 * onResume starts location updates, onPause stops them, and onDestroy releases the map, listener
 * and receiver.
 */
package com.bellebex.ultimatefram.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;

import java.util.Map;

public class BaiduMapFrag extends UltimateNetFrag implements BaiduLocationHelper.OnReceiveLocationListener {

	private static final float MAP_ZOOM = 17f;// 百度地图放大级别
	public static final String SPEC_LATITUDE = "d_latitude";// 目标地点的纬度
	public static final String SPEC_LONGITUDE = "d_longitude";// 目标地点的经度
	public static final String SPEC_ADDRESS = "s_address";// 目标地点的地址
	public static final String BAIDU_MAP_TYPE = "s_baidu_map_type";// 百度地图的类型
	public static final String MAP_TYPE_NORMAL = "s_map_type_normal";// 普通模式
	public static final String MAP_TYPE_NAVIGATION = "s_map_type_navi";// 导航模式
	public static final String MAP_TYPE_SELECT = "s_map_type_select";// 地址选择模式

	/**
	 * Request code passed to setResult for both the select result and the default result.
	 */
	public static final int REQUEST_CODE = 110;

	/**
	 * 当前定位的纬度值
	 */
	private double mLatitude;
	/**
	 * 当前定位的经度值
	 */
	private double mLongitude;

	/**
	 * Target coordinates from the arguments, which map taps overwrite in select mode; a value of 0
	 * is treated as unset throughout.
	 */
	private double mSpecLongitude;
	private double mSpecLatitude;
	private String mSpecAddressName;
	/**
	 * One of the MAP_TYPE_ constants; it must be non-null because initEvent and
	 * onRightClickListener switch on it.
	 */
	private String mBaiduMapType;
	private MapView mMapView;

	private BaiduMap mBaiduMap;
	private BaiduLocationHelper mBaiduLocationHelper;
	private String mAddressName;
	private BaiduSDKReceiver mBaiduReceiver;

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public View setCustomContentView() {
		mBaiduLocationHelper = new BaiduLocationHelper(getActivity().getApplicationContext());
		// Both coordinates must be present as Double values, since each is unboxed into a double
		// field.
		Map<String, Object> argMap = getArgument(new String[] { SPEC_LATITUDE, SPEC_LONGITUDE, SPEC_ADDRESS,
				BAIDU_MAP_TYPE });
		mSpecLatitude = (Double) argMap.get(SPEC_LATITUDE);
		mSpecLongitude = (Double) argMap.get(SPEC_LONGITUDE);
		mSpecAddressName = (String) argMap.get(SPEC_ADDRESS);
		mBaiduMapType = (String) argMap.get(BAIDU_MAP_TYPE);
		BaiduMapOptions options = new BaiduMapOptions();
		// Centering needs both coordinates non-zero, while the marker below needs only one.
		// Example: latitude 0 with longitude 116 shows the progress popup and skips centering, yet
		// still draws a marker at (0, 116).
		if (!(mSpecLatitude == 0 || mSpecLongitude == 0)) {
			LatLng point = new LatLng(mSpecLatitude, mSpecLongitude);
			options.mapStatus(new MapStatus.Builder().target(point).build());
		} else {
			// Popup id 0 is configured by onProgressPopupShow with the locating message and stays
			// up until the first fix dismisses it.
			showProgressPopup(0);
		}
		mMapView = new MapView(getActivity(), options);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));
		if (mSpecLatitude != 0 || mSpecLongitude != 0) {
			showMap(mSpecLatitude, mSpecLongitude);
		}
		mMapView.setClickable(true);
		mMapView.setLongClickable(true);
		return mMapView;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_location_message);
		// The right button stays disabled until onReceiveLocation enables it on the first fix.
		setFlexRightTextEnable(false);
		switch (mBaiduMapType) {
		case MAP_TYPE_NAVIGATION:
			setFlexRightText(getString(R.string.text_navigation));
			break;
		// This case has no break, so select mode also runs the default branch and gets the send
		// text.
		case MAP_TYPE_SELECT:
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					recordLocation(point, "");
				}

				@Override
				public boolean onMapPoiClick(MapPoi poi) {
					recordLocation(poi.getPosition(), poi.getName());
					return false;
				}
				
				// Clearing first keeps a single marker, the latest pick; a plain tap stores an
				// empty name, and a point of interest stores its own name.
				private void recordLocation(LatLng point, String name){
					mSpecLatitude = point.latitude;
					mSpecLongitude = point.longitude;
					mSpecAddressName = name;
					clearOverlay();
					addOverlay(point);
				}
			});
		default:
			setFlexRightText(getString(R.string.text_send));
			break;
		}
		/**
		 * 设置地图缩放级别
		 */
		MapStatusUpdate mapUpdate = MapStatusUpdateFactory.zoomTo(MAP_ZOOM);
		mBaiduMap.setMapStatus(mapUpdate);
		mBaiduLocationHelper.registerLocationListener(this);
		// The receiver is kept in a field because onDestroy unregisters it.
		mBaiduLocationHelper.registerReceiver(getActivity(), mBaiduReceiver = new BaiduSDKReceiver());
	}

	private void showMap(double latitude, double longitude) {
		addOverlay(latitude, longitude);
	}

	@Override
	public void onProgressPopupShow(ProgressPopupWindow popup, int id) {
		popup.setMessage(getString(R.string.text_making_sure_your_location))
				.setOnKeyListener(new UltimatePopupWindow.OnPopupKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Pressing back while the popup is up leaves the map screen.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							popBackStack();
						}
						return false;
					}
				});
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		setFlexRightTextEnable(true);
		dismissProgressPopup();
		// Clearing removes every overlay, so the target marker is redrawn before the
		// current-location marker is added.
		clearOverlay();
		if (mSpecLatitude != 0 || mSpecLongitude != 0) {
			showMap(mSpecLatitude, mSpecLongitude);
		}
		mAddressName = location.getAddrStr();
		// The raw values are kept, not the converted point, and planBaiduClientNavigation uses
		// them as the navigation start point.
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		final LatLng currPoint = new LatLng(mLatitude, mLongitude);
		// Only the marker and the camera use the point converted from the COMMON coordinate type.
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(currPoint);
		converter.from(CoordinateConverter.CoordType.COMMON);
		LatLng convertPoint = converter.convert();
		addOverlay(convertPoint);
		updateMapStatus(convertPoint);
	}

	@Override
	public void onRightClickListener() {
		switch (mBaiduMapType) {
		case MAP_TYPE_NAVIGATION:
			planBaiduClientNavigation();
			break;
		case MAP_TYPE_SELECT:
			Intent intent = new Intent();
			// Each coordinate falls back on its own: an unset latitude takes the helper's latitude
			// even when a tap set the longitude.
			intent.putExtra(SPEC_LATITUDE, mSpecLatitude == 0 ? mBaiduLocationHelper.getLatitude() 
					: mSpecLatitude);
			intent.putExtra(SPEC_LONGITUDE, mSpecLongitude == 0 ? mBaiduLocationHelper.getLongitude()
					: mSpecLongitude);
			intent.putExtra(SPEC_ADDRESS, mSpecAddressName);
			setResult(REQUEST_CODE, Activity.RESULT_OK, intent);
			break;
		default:
			// Default mode ignores the target and returns the helper's last location and address.
			intent = new Intent();
			intent.putExtra(SPEC_LATITUDE, mBaiduLocationHelper.getLatitude());
			intent.putExtra(SPEC_LONGITUDE, mBaiduLocationHelper.getLongitude());
			intent.putExtra(SPEC_ADDRESS, mBaiduLocationHelper.getAddrStr());
			setResult(REQUEST_CODE, Activity.RESULT_OK, intent);
			break;
		}
	}

	/**
	 * 发起百度终端导航
	 */
	private void planBaiduClientNavigation() {
		LatLng currPoint = new LatLng(mLatitude, mLongitude);
		LatLng specPoint = new LatLng(mSpecLatitude, mSpecLongitude);
		NaviParaOption para = new NaviParaOption();
		para.startPoint(currPoint);
		para.startName(mAddressName);
		para.endPoint(specPoint);
		para.endName(mSpecAddressName);
		try {
			BaiduMapNavigation.openBaiduMapNavi(para, getActivity());
		} catch (BaiduMapAppNotSupportNaviException e) {
			// Dialog id 1 is shown when the map app can't navigate; onCreateDialog builds the same
			// alert for any id.
			showDialog(1, null, null);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args, Object data) {
		return new IOSAlertDialog(getActivity()).setSingleOk(true).setTitle(
				"您尚未安装百度地图app或app版本过低,请先安装或更新!");
	}

	private MarkerOptions getOverlayOptions(double latitude, double longitude) {
		return getOverlayOptions(new LatLng(latitude, longitude));
	}

	private MarkerOptions getOverlayOptions(LatLng latLng) {
		// Markers use the bundled icon, sit at z-index 4, can be dragged, and grow in when they
		// appear.
		return new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)).zIndex(4).draggable(true)
				.animateType(MarkerOptions.MarkerAnimateType.grow);
	}

	private void clearOverlay() {
		mBaiduMap.clear();
	}

	private void addOverlay(double latitude, double longitude) {
		addOverlay(new LatLng(latitude, longitude));
	}

	private void addOverlay(LatLng latLng) {
		MarkerOptions options = getOverlayOptions(latLng);
		mBaiduMap.addOverlay(options);
	}

	private void updateMapStatus(LatLng latLng) {
		MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(latLng, MAP_ZOOM);
		mBaiduMap.animateMapStatus(status);
	}

	@Override
	public void onPause() {
		// Stops location updates while paused so no fix arrives in the background; onResume
		// restarts them.
		dismissProgressPopup();
		mMapView.onPause();
		mBaiduLocationHelper.locationStop();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		mBaiduLocationHelper.locationStart();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mBaiduLocationHelper.locationStop();
		mBaiduLocationHelper.unregisterLocationListener();
		mMapView.onDestroy();
		getActivity().unregisterReceiver(mBaiduReceiver);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			BaiduNaviManager.getInstance().uninit();
		}
		super.onDestroy();
	}

	@Override
	public void onConnComplete(String tag, int resultCode, Object[] results) {

	}

	public class BaiduSDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// Only these two action strings are handled: a permission error is logged and a
			// network error is shown as a toast; any other action is ignored.
			if (s.equals("permission check error")) {
				UltimateLogger.d(getClass().getSimpleName() + ": "
						+ getString(R.string.text_key_error_please_check));
			} else if (s.equals("network error")) {
				sendMessage(null, getString(R.string.text_network_error), null, MessageHandler.WHAT_TOAST);
			}
		}
	}
}
