/*
 * Holds process-wide shared state as static fields that activities read directly, filled once in
 * onCreate: the database helper, the HTTP helper, the connectivity checker and the image loader.
 * onCreate also loads the current user, the display and push settings and the last city from
 * shared preferences, creates the location client and reads the version name. The map engine is
 * built lazily by initBMapManager, which seeds mLocation from CURRENT_LAT/CURRENT_LNG and then
 * lets engine location callbacks overwrite it. isWifiConnected is a standalone helper that uses no
 * other state here.
 */
package com.pelredex.yun;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.database.DBHelper;
import com.pelredex.yun.common.util.ConnectionDetector;
import com.pelredex.yun.common.util.SharedPreferencesUtils;

import java.io.File;

/**
 * 应用程序：保存全局共享的数据库、网络请求、图片加载、定位和当前用户等。
 */
public class MstoreApplication extends Application {
	public static DBHelper dbHelper;
	public static Httprequest httpRequest;
	public static ConnectionDetector mConnectionDetector;
	public static ImageLoader imageLoader;
	/** 当前用户，启动时从配置文件读取，未登录时userId为0 */
	public static UserBO userBo;
	/** 是否显示图片 */
	public static boolean isShowPhoto;
	/** 是否展示我的动态 */
	public static boolean isShowTrends;
	/** 是否接收推送 */
	public static boolean jPush;
	/**
	 * versionName of the installed package, or an empty string when the package lookup fails.
	 */
	public static String APP_CODENAME;

	/** 百度定位 */
	public static LocationClient mLocationClient;
	public static BDLocationListener myListener;
	public static BDLocation Location;
	/**
	 * Both start as empty strings rather than null; onCreate replaces LOCATION_CITY with the last
	 * city saved in preferences.
	 */
	public static String LOCATION_ADDR = "";
	public static String LOCATION_CITY = "";
	/** 最近一次定位的坐标，0表示尚未定位 */
	public static double CURRENT_LAT;
	public static double CURRENT_LNG;
	/** 百度地图引擎 */
	public static BMapManager mBMapManger;

	/** 1=返回后刷新订单或消息列表 */
	public static int Message = 0;
	/** 0=首页尚未加载定位和店铺列表 */
	public static int listCache = 0;
	/** 本地保存的用户头像路径 */
	public static String USER_PATH;
	/** 店铺类型图标：百货店、餐饮店、药店 */
	public static Bitmap bld_logo;
	public static Bitmap cyd_logo;
	public static Bitmap ypd_logo;
	/** 最近裁剪的照片及其上传文件 */
	public static Bitmap imageBitMap;
	public static File imageFile;

	/** 地图引擎的当前位置 */
	public android.location.Location mLocation;
	/**
	 * Created once by initBMapManager and reused on later calls, so repeated calls register the
	 * same listener object.
	 */
	public LocationListener mLocationListener;

	@Override
	public void onCreate() {
		super.onCreate();
		// All statics are assigned here, and Android runs Application.onCreate before any
		// activity, so activities can read them without null checks on first use.
		dbHelper = new DBHelper(this);
		httpRequest = Httprequest.getInstance(this);
		mConnectionDetector = new ConnectionDetector(this);
		imageLoader = ImageLoader.getInstance();
		// ImageLoader has to be initialised with a configuration before any displayImage call; the
		// library's default configuration is used.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		userBo = SharedPreferencesUtils.getUserBo(this);
		isShowPhoto = SharedPreferencesUtils.getPhoto(this);
		isShowTrends = SharedPreferencesUtils.getTrends(this);
		jPush = SharedPreferencesUtils.getJpush(this);
		LOCATION_CITY = SharedPreferencesUtils.getLastCurrentCity(this);
		// Built with the application context so the client does not hold on to an activity; it is
		// only constructed here, not started.
		mLocationClient = new LocationClient(getApplicationContext());
		try {
			// Flags 0 request no extra package details; only versionName from the manifest is
			// read.
			APP_CODENAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			APP_CODENAME = "";
		}
	}

	/** 当前网络是否为WiFi */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager is treated the same as having no active network, so the
		// method then returns false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// All three checks must pass: mobile data connected gives TYPE_MOBILE and false, and a
		// WiFi network that is still connecting gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 创建并启动地图引擎。mLocation先取最近一次定位的坐标，之后随地图引擎的定位更新。
	 */
	public void initBMapManager() {
		// Every call creates a new engine and replaces the static reference, so callers such as
		// BMapActivity check it for null first.
		mBMapManger = new BMapManager(this);
		// The seed point is rebuilt when there is no location yet or when a positive latitude is
		// stored; e.g. CURRENT_LAT 31.2 resets mLocation to the stored coordinates, while
		// CURRENT_LAT 0 keeps a fix the listener already delivered. On a first call with nothing
		// stored, the point is 0,0.
		if (mLocation == null || CURRENT_LAT > 0) {
			mLocation = new android.location.Location("baidu");
			mLocation.setLatitude(CURRENT_LAT);
			mLocation.setLongitude(CURRENT_LNG);
		}
		if (mLocationListener == null) {
			mLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(android.location.Location location) {
					// Null updates are ignored, so mLocation keeps its last known value.
					if (location != null) {
						mLocation = location;
					}
				}
			};
		}
		// The listener is registered before start so the engine's first location update is not
		// missed.
		mBMapManger.getLocationManager().requestLocationUpdates(mLocationListener);
		mBMapManger.start();
	}
}
