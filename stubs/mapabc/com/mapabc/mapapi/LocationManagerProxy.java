/*
 * Stand-in for the MapABC map SDK (not available here): hands on to the platform LocationManager;
 * the SDK's own "MapABCNetwork" provider is served by the platform's "network" provider.
 */
package com.mapabc.mapapi;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class LocationManagerProxy {
	static final String MAPABC_NETWORK = "MapABCNetwork";
	private final LocationManager manager;

	public LocationManagerProxy(Context context, String key) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public List<String> getProviders(boolean enabledOnly) {
		List<String> providers = manager.getProviders(enabledOnly);
		if (providers.contains(LocationManager.NETWORK_PROVIDER))
			providers.add(MAPABC_NETWORK);
		return providers;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		if (MAPABC_NETWORK.equals(provider))
			provider = LocationManager.NETWORK_PROVIDER;
		manager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}
}
