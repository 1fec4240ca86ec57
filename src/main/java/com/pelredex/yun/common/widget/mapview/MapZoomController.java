/*
 * Provides zoom-in, zoom-out and current-position buttons for a Baidu MapView. The constructor
 * inflates mapview_zoom_layout and makes this object the click listener of all three buttons. init
 * must then be called with the map, because onClick ignores every click until mapController is
 * set. A zoom click changes the level by one step, disables its own button at the limit and
 * re-enables the opposite button.
 */
package com.pelredex.yun.common.widget.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.common.base.BaseBMapActivity;

public class MapZoomController extends LinearLayout implements
		View.OnClickListener {

	private LayoutInflater mInflater;
	private LinearLayout zoomController;

	private Button zoomInBtn;
	private Button zoomOutBtn;
	private Button currentBtn;

	private MapView mapView;

	private MapController mapController;

	private MstoreApplication mApp;

	public MapZoomController(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mApp is set only when the view is hosted in a BaseBMapActivity; in any other context it
		// stays null.
		if (context instanceof BaseBMapActivity) {
			mApp = (MstoreApplication) ((BaseBMapActivity) context)
					.getApplication();
		}
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		zoomController = (LinearLayout) mInflater.inflate(
				R.layout.mapview_zoom_layout, null);
		addView(zoomController);
		zoomInBtn = (Button) zoomController.findViewById(R.id.map_zoomin);
		zoomInBtn.setOnClickListener(this);
		zoomOutBtn = (Button) zoomController.findViewById(R.id.map_zoomout);
		zoomOutBtn.setOnClickListener(this);
		currentBtn = (Button) zoomController.findViewById(R.id.map_current);
		currentBtn.setOnClickListener(this);
	}

	public void init(MapView _mapView) {
		mapView = _mapView;
		mapController = mapView.getController();
	}

	@Override
	public void onClick(View v) {
		if (mapController != null) {
			switch (v.getId()) {
			case R.id.map_zoomout:
				mapController.zoomOut();
				// The level is read after zooming, so reaching level 3 disables zoom-out. Zoom-in
				// is re-enabled because there is now a level to zoom back in to.
				if (mapView.getZoomLevel() == 3) {
					zoomOutBtn.setEnabled(false);
				}
				zoomInBtn.setEnabled(true);
				mapView.invalidate();
				break;
			case R.id.map_zoomin:
				mapController.zoomIn();
				// Mirrors the zoom-out case, with 21 as the upper limit.
				if (mapView.getZoomLevel() == 21) {
					zoomInBtn.setEnabled(false);
				}
				zoomOutBtn.setEnabled(true);
				mapView.invalidate();
				break;
			case R.id.map_current:
				// The stored degrees are scaled by 1E6 to the integer microdegrees that GeoPoint
				// takes; for example, 31.23 becomes 31230000.
				mapController
						.animateTo(new GeoPoint(
								(int) (MstoreApplication.CURRENT_LAT * 1E6),
								(int) (MstoreApplication.CURRENT_LNG * 1E6)));
				mapView.invalidate();
				break;
			}
		}
	}
}
