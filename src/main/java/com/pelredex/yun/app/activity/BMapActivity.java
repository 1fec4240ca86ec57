/*
 * Shows the stores carried by the intent's StoreBO on a Baidu map. initActivity starts the shared
 * map engine if needed, sets up the zoom control and the hidden popup, and creates the user
 * overlay with its location listener. It then builds a store overlay with one marker per entry in
 * the container's data list and adds it to the map. storeOnTopListener is registered on the same
 * engine so that each location update moves the store overlay back above the user overlay.
 */
package com.pelredex.yun.app.activity;

import android.location.Location;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.StoreTypeEnum;
import com.pelredex.yun.common.base.BaseBMapActivity;
import com.pelredex.yun.common.widget.mapview.BaiduItemizedOverlay;
import com.pelredex.yun.common.widget.mapview.MapZoomController;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

/**
 * 附近店家地图：当前类型的店家标注、用户位置，点击标注弹出店名气泡，点击气泡进入店家
 */
public class BMapActivity extends BaseBMapActivity {
	private MstoreTitleBar mtitleBar;
	private StoreBO intentStoreBo;

	/**
	 * 定位监听每次把用户覆盖物加到最上层，这里随后把门店覆盖物移回最上层，点击先到门店标注
	 */
	private LocationListener storeOnTopListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Removing before adding keeps a single copy of the store overlay in the list instead
			// of adding a duplicate on each location fix.
			mMapView.getOverlays().remove(storeOverlay);
			mMapView.getOverlays().add(storeOverlay);
		}
	};

	@Override
	protected void initActivity() {
		setContentView(R.layout.bmap_layout);
		intentStoreBo = (StoreBO) getIntent().getSerializableExtra(StoreBO.TAG);
		// mBMapManger stays null until initBMapManager runs, so the first map screen opened starts
		// the engine.
		if (MstoreApplication.mBMapManger == null) {
			mApp.initBMapManager();
		}
		initTitleBar();
		mMapView = (MapView) findViewById(R.id.bmap_mapview);
		mapZoom = (MapZoomController) findViewById(R.id.bmap_zoom);
		mapZoom.init(mMapView);
		initPopView();
		popView.setVisibility(View.GONE);
		// 用户位置
		userDrawable = getResources().getDrawable(R.drawable.uc_userphoto);
		userOverlay = new BaiduItemizedOverlay(userDrawable, this);
		initLocationListener();
		// 门店标注，图标按店家类型
		if (intentStoreBo.storeType == StoreTypeEnum.STORE_DIME.getTypeId()) {
			storeDrawable = getResources().getDrawable(R.drawable.bld_logo);
		} else if (intentStoreBo.storeType == StoreTypeEnum.STORE_EATERY.getTypeId()) {
			storeDrawable = getResources().getDrawable(R.drawable.cyd_logo);
		} else {
			storeDrawable = getResources().getDrawable(R.drawable.ypd_logo);
		}
		storeOverlay = new BaiduItemizedOverlay(storeDrawable, this);
		for (StoreBO storeBo : intentStoreBo.data) {
			// Store coordinates are degree strings, while GeoPoint takes integer microdegrees,
			// e.g. "31.234567" becomes 31234567; digits beyond the sixth decimal are truncated,
			// and a non-numeric string throws NumberFormatException.
			storePoint = new GeoPoint((int) (Double.parseDouble(storeBo.storeLat) * 1E6),
					(int) (Double.parseDouble(storeBo.storeLng) * 1E6));
			storeOverlay.addOverlayAndStore(new OverlayItem(storePoint, storeBo.storeName, storeBo.storeAddr), storeBo);
		}
		mMapView.getOverlays().add(storeOverlay);
		// This is registered after storeOverlay has been added, so the listener's remove always
		// finds the overlay.
		MstoreApplication.mBMapManger.getLocationManager().requestLocationUpdates(storeOnTopListener);
	}

	/**
	 * 初始化标题条
	 */
	private void initTitleBar() {
		mtitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mtitleBar.setTitle("附近店家", this);
		mtitleBar.addBackTitleBtn(this);
	}

	@Override
	public void onClick(View v) {
	}
}
