/*
 * Stand-in for the MapABC map SDK (not available here): a reverse geocoder over a small table of
 * the city centres of the app's city list. A point within 60 km of a centre resolves to that city;
 * the address line names the nearest district centre.
 */
package com.mapabc.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder {
	/** admin area, locality, district, latitude, longitude */
	private static final Object[][] PLACES = {
		{"山东省", "青岛市", "市南区", 36.0671, 120.3826},
		{"山东省", "青岛市", "市北区", 36.0875, 120.3748},
		{"山东省", "青岛市", "李沧区", 36.1450, 120.4327},
		{"山东省", "青岛市", "崂山区", 36.1073, 120.4689},
		{"山东省", "济南市", "历下区", 36.6512, 117.1201},
		{"山东省", "济南市", "市中区", 36.6510, 116.9970},
		{"山东省", "济南市", "槐荫区", 36.6518, 116.9010},
	};
	private static final float CITY_RADIUS = 60000f;

	public Geocoder(Context context, String key) {
	}

	public List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
		List<Address> list = new ArrayList<Address>();
		Object[] best = null;
		float bestDistance = Float.MAX_VALUE;
		float[] d = new float[1];
		for (Object[] p : PLACES) {
			Location.distanceBetween(lat, lon, (Double) p[3], (Double) p[4], d);
			if (d[0] < bestDistance) {
				bestDistance = d[0];
				best = p;
			}
		}
		if (best == null || bestDistance > CITY_RADIUS || max < 1)
			return list;
		Address a = new Address(Locale.CHINA);
		a.setAdminArea((String) best[0]);
		a.setLocality((String) best[1]);
		a.setSubLocality((String) best[2]);
		a.setLatitude(lat);
		a.setLongitude(lon);
		a.setAddressLine(0, best[0] + "" + best[1] + best[2]);
		list.add(a);
		return list;
	}

	public List<Address> getFromRawGpsLocation(double lat, double lon, int max) throws IOException {
		return getFromLocation(lat, lon, max);
	}
}
