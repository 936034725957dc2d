/* Stand-in for the MapABC map SDK (not available here): something drawn over the map. */
package com.mapabc.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
