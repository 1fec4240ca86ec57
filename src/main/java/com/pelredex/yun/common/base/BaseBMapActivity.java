/*
 * Base activity for Baidu map screens. onCreate registers the activity on the ActivityStackManager
 * stack and then calls the subclass's initActivity, which must set mMapView and userOverlay before
 * initLocationListener receives a fix. The shared MstoreApplication.mBMapManger is started in
 * onResume, stopped in onPause, and destroyed and nulled in onDestroy, so onResume recreates it
 * when it is null. initLocationListener moves userOverlay to each new fix and recentres the map.
 * initPopView adds one reusable popup bubble to the map.
 */
package com.pelredex.yun.common.base;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.common.util.ActivityStackManager;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.mapview.BaiduItemizedOverlay;
import com.pelredex.yun.common.widget.mapview.MapZoomController;
import com.umeng.analytics.MobclickAgent;

/**
 * 地图信息（百度地图）抽象类，所有需要使用地图的功能需要继承。
 */
public abstract class BaseBMapActivity extends MapActivity implements View.OnClickListener {
	public MapView mMapView = null;// 地图控件
	public View popView = null; // 点击addOverlay弹出的气泡
	protected Drawable storeDrawable; // 门店图标
	protected GeoPoint storePoint; // 门店坐标
	protected Drawable userDrawable; // 用户图标
	protected GeoPoint currentPoint; // 用户当前坐标
	protected LocationListener mLocationListener = null;// 定位监听
	protected BaiduItemizedOverlay storeOverlay; // 门店覆盖物
	protected BaiduItemizedOverlay userOverlay; // 用户覆盖物
	public MapZoomController mapZoom; // 缩放控制器
	protected MstoreApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// Assigned before initActivity runs, so subclasses may use mApp inside it.
		mApp = (MstoreApplication) getApplication();
		// 添加Activity到堆栈
		ActivityStackManager.getAppManager().addActivity(this);
		initActivity();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 结束单个Activity，释放内在
		ActivityStackManager.getAppManager().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or Home finishes the activity through UIHelperUtil, and the key is still passed on
		// to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			UIHelperUtil.finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAttachedToWindow() {
		// 4.0起窗口加入后不能再改类型（会抛异常）
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// On those older versions the window gets the keyguard type, which lets onKeyDown
			// receive KEYCODE_HOME.
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * 初始化每个页面的一些成员变量和基本功能函数
	 */
	protected abstract void initActivity();

	/**
	 * 初始化地图定位监听
	 */
	public void initLocationListener() {
		// 初始化定位监听
		if (MstoreApplication.mConnectionDetector.isConnected()) {
			mLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// A null fix is ignored; otherwise the location is also stored on the
					// application object.
					if (location != null) {
						mApp.mLocation = location;
						// GeoPoint takes integer microdegrees: latitude 31.2304 becomes 31230400,
						// and the cast truncates anything past six decimals.
						currentPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
						OverlayItem item = new OverlayItem(currentPoint, "", null);
						// 只保留最新的用户位置，用户覆盖物在地图上只加一次（移到最上层）
						if (userOverlay.size() > 0) {
							userOverlay.removeOverlay(0);
						}
						userOverlay.addOverlay(item);
						mMapView.getOverlays().remove(userOverlay);
						mMapView.getOverlays().add(userOverlay);
						mMapView.getController().animateTo(currentPoint);
					}
				}
			};
			// Updates are requested only when the connection detector reports a network; otherwise
			// mLocationListener stays null and no fix ever arrives.
			MstoreApplication.mBMapManger.getLocationManager().requestLocationUpdates(mLocationListener);
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// onDestroy of any map activity destroys and nulls the shared manager, so it is rebuilt
		// here before start is called.
		if (MstoreApplication.mBMapManger == null) {
			mApp.initBMapManager();
		}
		MstoreApplication.mBMapManger.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (MstoreApplication.mBMapManger != null) {
			MstoreApplication.mBMapManger.stop();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (MstoreApplication.mBMapManger != null) {
			MstoreApplication.mBMapManger.destroy();
			MstoreApplication.mBMapManger = null;
		}
		// 结束单个Activity，释放内在
		ActivityStackManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	/**
	 * 初始化气泡窗口并添加到地图上（仅首次）
	 */
	protected void initPopView() {
		// The bubble is inflated and added only once; later calls leave the existing view and its
		// visibility untouched.
		if (popView == null) {
			// 引入窗口配置文件
			popView = super.getLayoutInflater().inflate(R.layout.bmap_overlay_popup, null);
			// 设置气泡窗口
			mMapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 0, -32,
					81));
			popView.setVisibility(View.VISIBLE);
		}
	}
}
