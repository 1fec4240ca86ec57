// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): the phone's position,
// read from the system properties location.latitude, location.longitude, location.city, location.address.
package com.baidu.location;

public class BDLocation {
	private final double latitude = Double.parseDouble(System.getProperty("location.latitude", "39.9087"));
	private final double longitude = Double.parseDouble(System.getProperty("location.longitude", "116.3975"));
	private final String city;
	private final String addrStr;

	/** The current fix from the settings, with its city and address. */
	public BDLocation() {
		this(true);
	}

	/** The current fix; city and address only when withAddress. */
	BDLocation(boolean withAddress) {
		city = withAddress ? System.getProperty("location.city", "北京市") : null;
		addrStr = withAddress ? System.getProperty("location.address", "北京市东城区东长安街") : null;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
