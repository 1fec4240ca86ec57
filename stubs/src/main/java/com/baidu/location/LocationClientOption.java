// Stand-in for the Baidu location SDK's request options; only the address type changes the fix.
package com.baidu.location;

public class LocationClientOption {
	String addrType;

	/** "all" asks for the city and address with the fix. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	// GPS, coordinate type, cache and POI settings make no difference to a fix read from settings.
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiDistance(float poiDistance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
