/*
 * Receives location fixes and copies them into static fields of MstoreApplication. It then signals
 * the given handler with SEARCH_ADDRESS so the handler can read those fields. The POI callback
 * does nothing.
 */
package com.pelredex.yun.app.listener;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.common.base.BaseHandler;

public class LocationListenner implements BDLocationListener {
	private Context mContext;
	private BaseHandler mHandler;

	public LocationListenner(Context context, BaseHandler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			MstoreApplication.Location = location;
			String locationAddress = location.getAddrStr();
			String locationCity = location.getCity();
			// Empty address or city strings are skipped, so the last non-empty value stays in the
			// shared field.
			if(!TextUtils.isEmpty(locationAddress)){
				MstoreApplication.LOCATION_ADDR = locationAddress;
			}
			if(!TextUtils.isEmpty(locationCity)){
				MstoreApplication.LOCATION_CITY = locationCity;
			}
			MstoreApplication.CURRENT_LAT = location.getLatitude();
			MstoreApplication.CURRENT_LNG = location.getLongitude();
			// Sent only after every shared field is written, so the handler sees the new
			// coordinates; a null fix sends nothing.
			mHandler.sendEmptyMessage(ConstantBO.SEARCH_ADDRESS);
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}
}
