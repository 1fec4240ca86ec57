// Stand-in for the Baidu map SDK's map controller: moves the centre and the zoom level of its MapView.
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.moved();
	}

	/** False at the highest level. */
	public boolean zoomIn() {
		return zoomTo(mapView.zoom + 1);
	}

	/** False at the lowest level. */
	public boolean zoomOut() {
		return zoomTo(mapView.zoom - 1);
	}

	private boolean zoomTo(int zoom) {
		if (zoom < MapView.MIN_ZOOM || zoom > MapView.MAX_ZOOM) {
			return false;
		}
		mapView.zoom = zoom;
		mapView.moved();
		return true;
	}
}
