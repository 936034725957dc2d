/* Stand-in for the MapABC map SDK (not available here): moves a MapView's centre and zoom. */
package com.mapabc.mapapi;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/**
	 * Jumps at once; the SDK animates.
	 */
	public void animateTo(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	public int setZoom(int level) {
		map.zoom = Math.max(1, Math.min(18, level));
		map.invalidate();
		return map.zoom;
	}
}
