// Stand-in for the Baidu map SDK's location manager: while its BMapManager is started, hands the
// fix of the location settings (see com.baidu.location.BDLocation) to its listeners on the main looper.
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean started;

	MKLocationManager() {
	}

	/** A fix follows at once when the manager is started, else on start. */
	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
		if (started) {
			deliver();
		}
	}

	/** A null or unknown listener is ignored. */
	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	void setStarted(boolean start) {
		if (start && !started) {
			started = true;
			deliver();
		}
		started = start;
	}

	private void deliver() {
		BDLocation fix = new BDLocation();
		final Location location = new Location("baidu");
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		new Handler(Looper.getMainLooper()).post(() -> {
			if (started) {
				for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
					listener.onLocationChanged(location);
				}
			}
		});
	}
}
