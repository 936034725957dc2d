/*
 * Fans one network-provider registration out to many client listeners through a process-wide
 * instance. startListen records each client's minimum time and distance, keyed by its toString,
 * and registers one internal forwarder with the smallest time and distance over all clients.
 * stopListen removes the forwarder, drops the client, and when others remain re-registers it with
 * recomputed settings from an AsyncTask's onPostExecute on the main thread. Each forwarded
 * callback iterates a copy of the client map.
 */
package com.ixrelia.fytmobile.toolkit;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class NetworkLocationLocator {

	private static NetworkLocationLocator instance = null;
	/**
	 * Keyed by listener.toString(); registering a listener with the same string replaces the
	 * earlier one. Callbacks are forwarded over a copy, so a listener may stop listening from one.
	 */
	private HashMap<String, LocationListener> listeners = new HashMap<String, LocationListener>();
	/**
	 * Per-client minimum time (ms) and distance; only positive values are stored, so zero or
	 * negative settings do not narrow the shared request.
	 */
	private HashMap<String, Long> times = new HashMap<String, Long>();
	private HashMap<String, Float> distances = new HashMap<String, Float>();
	/**
	 * The only listener actually registered with LocationManager by this class.
	 */
	private LocationListener listener = null;

	private NetworkLocationLocator() {
		if (this.listener == null) {
			this.listener = new LocationListener() {

				public void onLocationChanged(Location location) {
					Set<Entry<String, LocationListener>> set = new HashMap<String, LocationListener>(
							listeners).entrySet();
					for (Entry<String, LocationListener> item : set) {

						LocationListener dest = item.getValue();

						if (dest != null) {
							dest.onLocationChanged(location);
						}
					}
				}

				public void onProviderDisabled(String provider) {
					Set<Entry<String, LocationListener>> set = new HashMap<String, LocationListener>(
							listeners).entrySet();
					for (Entry<String, LocationListener> item : set) {
						LocationListener dest = item.getValue();

						if (dest != null) {
							dest.onProviderDisabled(provider);
						}
					}
				}

				public void onProviderEnabled(String provider) {
					Set<Entry<String, LocationListener>> set = new HashMap<String, LocationListener>(
							listeners).entrySet();
					for (Entry<String, LocationListener> item : set) {
						LocationListener dest = item.getValue();

						if (dest != null) {
							dest.onProviderEnabled(provider);
						}
					}
				}

				public void onStatusChanged(String provider, int status,
						Bundle extras) {
					Set<Entry<String, LocationListener>> set = new HashMap<String, LocationListener>(
							listeners).entrySet();
					for (Entry<String, LocationListener> item : set) {
						LocationListener dest = item.getValue();

						if (dest != null) {
							dest.onStatusChanged(provider, status, extras);
						}
					}

				}
			};
		}
	}

	/**
	 * Created on first call; every caller shares this instance and so one network registration.
	 */
	public static NetworkLocationLocator getInstance() {
		if (instance == null) {
			instance = new NetworkLocationLocator();
		}
		return instance;
	}

	/**
	 * Smallest stored time, or 10000 ms when none is stored; because the scan starts at 0xffff, a
	 * smallest value of 0xffff or more also yields 10000. Example: {5000, 20000} gives 5000.
	 */
	private long getShortestTime() {
		long result = 10000;
		if (!times.isEmpty()) {
			result = 0xffff;
			Set<Entry<String, Long>> set = times.entrySet();
			for (Entry<String, Long> item : set) {
				Long num = item.getValue();
				if (num != null) {
					if (result > num) {
						result = num;
					}
				}

			}
		}

		if (result == 0xffff) {
			result = 10000;
		}

		return result;
	}

	/**
	 * Same rule for distance with a 100 m default: {50, 300} gives 50, empty gives 100.
	 */
	private Float getNearestDistance() {
		Float result = 100f;
		if (!distances.isEmpty()) {
			result = 0xffff * 1f;
			Set<Entry<String, Float>> set = distances.entrySet();
			for (Entry<String, Float> item : set) {
				Float num = item.getValue();
				if (num != null) {
					if (result > num) {
						result = num;
					}
				}

			}
		}

		if (result == 0xffff) {
			result = 100f;
		}

		return result;
	}

	public synchronized void startListen(Context context,
			LocationListener listener, long minTime, float minDistance) {

		if (listener != null) {
			String key = listener.toString();

			if (listeners.containsKey(key)) {
				listeners.remove(key);
			}

			listeners.put(key, listener);

			if (times.containsKey(key)) {
				times.remove(key);
			}
			if (minTime > 0) {
				times.put(key, minTime);
			}

			if (distances.containsKey(key)) {
				distances.remove(key);
			}
			if (minDistance > 0) {
				distances.put(key, minDistance);
			}

			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// Clients asking 10000 ms and 2000 ms result in a 2000 ms request for the forwarder.
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, getShortestTime(),
					getNearestDistance(), this.listener);
		}
	}

	public synchronized void stopListen(Context context,
			LocationListener listener) {

		if (context != null && listener != null) {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// All forwarding stops first, including for clients that remain; they are served again
			// only after the deferred re-registration below.
			locationManager.removeUpdates(this.listener);

			String key = listener.toString();

			if (times.containsKey(key)) {
				times.remove(key);
			}
			if (distances.containsKey(key)) {
				distances.remove(key);
			}

			if (listeners.containsKey(key)) {
				listeners.remove(key);
			}

			if (!listeners.isEmpty()) {
				// doInBackground only passes the context through, so the work is the onPostExecute
				// re-registration with settings recomputed from the clients left at that time.
				new AsyncTask<Context, Void, Context>() {

					@Override
					protected Context doInBackground(Context... params) {
						return params[0];
					}

					@Override
					protected void onPostExecute(Context result) {
						// The remaining listeners may all have stopped since; then nothing is registered.
						if (listeners.isEmpty()) {
							return;
						}

						LocationManager locationManager = (LocationManager) result
								.getSystemService(Context.LOCATION_SERVICE);
						locationManager
								.requestLocationUpdates(
										LocationManager.NETWORK_PROVIDER,
										getShortestTime(),
										getNearestDistance(),
										NetworkLocationLocator.this.listener);
						super.onPostExecute(result);
					}

				}.execute(context);
			}
		}
	}
}
