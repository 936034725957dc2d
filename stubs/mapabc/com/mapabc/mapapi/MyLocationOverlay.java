/*
 * Stand-in for the MapABC map SDK (not available here): marks the device's last known position
 * on the map while enabled.
 */
package com.mapabc.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks the platform for GPS updates each second while enabled, keeps the latest fix in
 * micro-degrees, has the map redraw, and draws it as a blue dot.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager manager;
	private final MapView map;
	private GeoPoint fix;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView map) {
		this.map = map;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		if (!enabled && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this);
			enabled = true;
		}
		return enabled;
	}

	public void disableMyLocation() {
		manager.removeUpdates(this);
		enabled = false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (fix == null)
			return;
		Point p = mapView.getProjection().toPixels(fix, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}

	public void onLocationChanged(Location l) {
		fix = new GeoPoint((int) (l.getLatitude() * 1e6), (int) (l.getLongitude() * 1e6));
		map.postInvalidate();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
