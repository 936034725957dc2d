/* Stand-in for the MapABC map SDK (not available here): turns a point into view pixels. */
package com.mapabc.mapapi;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint point, Point out);
}
