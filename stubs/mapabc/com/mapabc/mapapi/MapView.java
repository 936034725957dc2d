/*
 * Stand-in for the MapABC map SDK (not available here). A plain view with no tiles: it keeps its
 * overlays, centre and zoom, draws a plain background and its overlays, and projects points
 * linearly around the centre (Web-Mercator scale at the zoom level).
 */
package com.mapabc.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	/**
	 * Empty here, so no zoom buttons appear; the SDK's map view shows its built-in zoom controls
	 * when given true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint p, Point out) {
				if (out == null)
					out = new Point();
				// pixels per micro-degree of longitude: 256 * 2^zoom pixels span 360 degrees
				double scale = 256.0 * (1 << zoom) / 360e6;
				out.x = getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - center.getLongitudeE6()) * scale);
				// Latitude is scaled the same as longitude here; a Mercator projection stretches
				// it with distance from the equator.
				out.y = getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - center.getLatitudeE6()) * scale);
				return out;
			}
		};
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay o : new ArrayList<Overlay>(overlays))
			o.draw(canvas, this, false);
	}
}
