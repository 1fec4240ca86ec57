// Stand-in for the Baidu map SDK's projection: GeoPoint <-> MapView pixels around the map's centre,
// 256 * 2^zoom pixels for 360 degrees of longitude, north up.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Pixels per microdegree of latitude. */
	private double scale() {
		return 256 * Math.pow(2, mapView.zoom) / 360 / 1E6;
	}

	/** Shrinks longitude by the cosine of the centre's latitude so distances keep their shape. */
	private double lngFactor() {
		return Math.cos(Math.toRadians(mapView.center.getLatitudeE6() / 1E6));
	}

	/** Fills out, or a new Point when out is null. */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = scale();
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (point.getLongitudeE6() - mapView.center.getLongitudeE6()) * s * lngFactor());
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (point.getLatitudeE6() - mapView.center.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = scale();
		return new GeoPoint(
				(int) Math.round(mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / s),
				(int) Math.round(mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / (s * lngFactor())));
	}
}
