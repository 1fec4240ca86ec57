// Stand-in for the Baidu location SDK's client: start() hands the fix of the location settings
// (see BDLocation) to every registered listener on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	/** Starts the client; each call delivers one fix. */
	public void start() {
		started = true;
		final BDLocation location = new BDLocation(option != null && "all".equals(option.addrType));
		new Handler(Looper.getMainLooper()).post(() -> {
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		});
	}
}
