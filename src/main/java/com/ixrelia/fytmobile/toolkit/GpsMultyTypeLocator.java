/*
 * Merges fixes from up to three sources, the system GPS provider, the network provider via the
 * shared NetworkLocationLocator, and a MapABC proxy, into one result handed to a single
 * LocationListener. Each source's callback stores its newest fix in a per-source map and starts a
 * LocationChecker timer if none is pending. The timer picks the most accurate stored fix, corrects
 * MapABC fixes, filters by accuracy and by distance to the previous result, prefers a recent GPS
 * fix, notifies, and cancels itself. Fixes are recorded only between start and stop, and stop
 * detaches the listeners chosen by the service type given to start.
 */
package com.ixrelia.fytmobile.toolkit;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.mapabc.mapapi.LocationManagerProxy;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GpsMultyTypeLocator {

	/**
	 * Selects which providers start registers and stop unregisters; ALL registers GPS, network and
	 * MapABC together.
	 */
	public static enum GpsServiceType {
		GPS_ONLY, NETWORK_ONLY, MAP_ABC_ONLY, GPS_AND_NETWORK, ALL
	};

	public static enum LocatorType {
		GPS, NETWORK_GOOGLE, NETWORK_MAPABC
	}

	private static final String mapAbcId = "YOUR_MAPABC_API_KEY";
	/**
	 * Both delays are milliseconds and fit in a short (max 32767); DELAY_FIRST is the wait before
	 * the first decision after start, DELAY_NORMAL the repeat period.
	 */
	private static final short DELAY_FIRST = 10000;
	private static final short DELAY_NORMAL = 10000;

	private LocationManager locationManager = null;
	private LocationManagerProxy lmanager = null;
	private GpsServiceType serviceType = GpsServiceType.GPS_ONLY;
	private LocationListener listener = null;
	/**
	 * Newest fix per source awaiting the next checker run; each run removes all three entries, so
	 * a fix is judged at most once.
	 */
	private HashMap<GpsServiceType, Location> locations = new HashMap<GpsServiceType, Location>();
	boolean m_bIsStarted = false;
	/**
	 * Stays true from start until the first delivered result and selects the delayed first checker
	 * run in locationChanged.
	 */
	boolean m_bIsFirstStartd = true;
	private Location lastLocation = null;
	private LocatorType lastLocationType = null;

	/**
	 * Latest GPS callback fix and its wall-clock time in ms; a GPS fix under 60 s old overrides
	 * any other result.
	 */
	private Location lastSatelliteLocation = null;
	private long lastSatelliteTime = 0;

	private LocationChecker checker = null;
	private Context context = null;

	/**
	 * Of these callbacks only onLocationChanged is invoked by this class, and it may receive the
	 * previous result again when the current fix is rejected.
	 */
	public interface LocationListener {
		abstract void onLocationChanged(Location location, LocatorType type);

		abstract void onStatusChanged(LocatorType type, String provider,
				int status, Bundle extras);

		abstract void onProviderEnabled(String provider, LocatorType type);

		abstract void onProviderDisabled(String provider, LocatorType type);
	}

	/**
	 * The task normally runs once and cancels its timer; it stays scheduled only after a round in
	 * which every removed fix was null.
	 */
	private class LocationChecker extends Timer {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Nothing arrived since the last run, so the timer stops; the next fix creates a
				// new checker.
				if (locations.isEmpty()) {
					LocationChecker.this.cancel();
					checker = null;
					return;
				}

				Location currLocation = null;
				// Counted before removal, including null entries; a single reporting source
				// relaxes the same-type check below.
				int size = locations.size();
				Location gps = locations.remove(GpsServiceType.GPS_ONLY);
				Location network = locations.remove(GpsServiceType.NETWORK_ONLY);
				Location mapabc = locations.remove(GpsServiceType.MAP_ABC_ONLY);

				// Lowest accuracy radius wins, e.g. GPS at 25 m against network at 40 m picks GPS.
				currLocation = getExactlyLocation(gps, network, mapabc);

				LocatorType type = null;
				if (currLocation != null) {
					// Reference comparison maps the chosen object back to the source it came from.
					if (currLocation == gps) {
						type = LocatorType.GPS;

					} else if (currLocation == network) {
						type = LocatorType.NETWORK_GOOGLE;

					} else if (currLocation == mapabc) {
						type = LocatorType.NETWORK_MAPABC;

					}
				}

				// no usable location in this round; keep the timer running
				if (currLocation == null) {
					return;
				}

				if (type == LocatorType.NETWORK_MAPABC) {
					currLocation = GpsLocationCorrector
							.correctLocation(currLocation);
				}

				// A fix at 300 m accuracy or better, or the first ever, is taken outright; a
				// coarser one is taken only if it matches the last result's source or was the only
				// source this round, and lies within 200 m of the last result. Example: last
				// result from GPS, a 500 m network fix with two sources reporting leaves the last
				// result unchanged.
				if (currLocation.getAccuracy() <= 300f || lastLocation == null) {
					lastLocationType = type;
					lastLocation = currLocation;
				} else if (type == GpsMultyTypeLocator.this.lastLocationType
						|| size == 1) {

					if (lastLocation == null) {
						lastLocation = currLocation;
					} else {
						if (currLocation.distanceTo(lastLocation) <= 200f) {
							lastLocation = currLocation;
						} else {
							// A coarse fix more than 200 m away is dropped and the round ends
							// without notifying.
							LocationChecker.this.cancel();
							checker = null;
							return;
						}
					}

					lastLocationType = type;
					Log.v("gps", "distance from: "
							+ currLocation.distanceTo(lastLocation) + "m");
				}

				// A GPS callback within the last 60000 ms replaces whatever was picked, even a
				// more accurate network fix.
				long currTime = System.currentTimeMillis();
				if (currTime - lastSatelliteTime <= 60000 // 60s
						&& lastSatelliteLocation != null) {
					lastLocation = lastSatelliteLocation;
					lastLocationType = LocatorType.GPS;
				}

				if (lastLocation != null) {
					Log.v("gps",
							"final location: " + lastLocation.getLongitude()
									+ " , " + lastLocation.getLatitude()
									+ " , " + lastLocation.getAccuracy()
									+ " , " + lastLocationType);
				} else {
					Log.v("gps", "final location: null");
				}

				if (listener != null)
					listener.onLocationChanged(lastLocation, lastLocationType);

				// After this, each new checker starts with no delay.
				if (m_bIsStarted && m_bIsFirstStartd) {
					m_bIsFirstStartd = false;
				}
				LocationChecker.this.cancel();
				checker = null;
			}

		};

		public void start(long delay, long timeDistance) {
			this.schedule(task, delay, timeDistance);
		}
	}

	private GpsMultyTypeLocator(Context context) {
		this.context = context;
		if (locationManager == null)
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		if (lmanager == null)
			lmanager = new LocationManagerProxy(context, mapAbcId);
	}

	public static GpsMultyTypeLocator createInstance(Context context) {
		if (context == null) {
			return null;
		}
		return new GpsMultyTypeLocator(context);
	}

	public void setLocationListener(LocationListener listener) {
		this.listener = listener;
	}

	public boolean isStarted() {
		return m_bIsStarted;
	}

	/**
	 * Calls while already started are ignored, so a different service type needs stop first; a
	 * null type falls back to GPS_ONLY.
	 */
	public synchronized void start(GpsServiceType serviceType, long minTime,
			float minDistance) {
		if (!m_bIsStarted) {
			Log.v("location", "start " + this);
			m_bIsStarted = true;
			m_bIsFirstStartd = true;
			if (serviceType == null) {
				this.serviceType = GpsServiceType.GPS_ONLY;
			} else {
				this.serviceType = serviceType;
			}

			if (this.serviceType == GpsServiceType.GPS_ONLY) {
				addLocationListener(false, LocationManager.GPS_PROVIDER,
						minTime, minDistance, gpsListener);
			} else if (this.serviceType == GpsServiceType.NETWORK_ONLY) {
				addLocationListener(false, LocationManager.NETWORK_PROVIDER,
						minTime, minDistance, networkListener);
			} else if (this.serviceType == GpsServiceType.GPS_AND_NETWORK) {
				addLocationListener(false, LocationManager.GPS_PROVIDER,
						minTime, minDistance, gpsListener);
				addLocationListener(false, LocationManager.NETWORK_PROVIDER,
						minTime, minDistance, networkListener);
			} else if (this.serviceType == GpsServiceType.MAP_ABC_ONLY) {
				addLocationListener(true, "MapABCNetwork",
						minTime, minDistance, mapAbcListener);
			} else if (this.serviceType == GpsServiceType.ALL) {
				addLocationListener(false, LocationManager.GPS_PROVIDER,
						minTime, minDistance, gpsListener);
				addLocationListener(false, LocationManager.NETWORK_PROVIDER,
						minTime, minDistance, networkListener);
				addLocationListener(true, "MapABCNetwork",
						minTime, minDistance, mapAbcListener);
			}
		}
	}

	/**
	 * Cancelling the checker and clearing the map first keeps pending fixes from being delivered
	 * after stop.
	 */
	public synchronized void stop() {
		if (m_bIsStarted) {
			Log.v("location", "stop: " + this);

			m_bIsStarted = false;
			if (checker != null) {
				checker.cancel();
				checker = null;
			}
			locations.clear();
			if (serviceType == GpsServiceType.GPS_ONLY) {
				removeLocationListener(false, gpsListener);
			} else if (serviceType == GpsServiceType.NETWORK_ONLY) {
				removeLocationListener(false, networkListener);
			} else if (serviceType == GpsServiceType.GPS_AND_NETWORK) {
				removeLocationListener(false, gpsListener);
				removeLocationListener(false, networkListener);
			} else if (serviceType == GpsServiceType.MAP_ABC_ONLY) {
				removeLocationListener(true, mapAbcListener);
			} else if (serviceType == GpsServiceType.ALL) {
				removeLocationListener(false, gpsListener);
				removeLocationListener(false, networkListener);
				removeLocationListener(true, mapAbcListener);
			}
		}
	}

	/**
	 * Network requests go to the shared NetworkLocationLocator, other system providers to
	 * LocationManager, MapABC to the proxy; returns false for a null listener or when registration
	 * throws, printing the exception.
	 */
	private boolean addLocationListener(boolean isMapAbc, String provider,
			long minTime, float minDistance,
			android.location.LocationListener listener) {
		boolean b = false;
		if (listener == null) {
			return b;
		}
		b = true;
		try {
			if (isMapAbc == false) {
				if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
					NetworkLocationLocator.getInstance().startListen(context,
							listener, minTime, minDistance);
				} else {
					if (locationManager != null)
						locationManager.requestLocationUpdates(provider,
								minTime, minDistance, listener);
				}
			} else {
				if (lmanager != null)
					lmanager.requestLocationUpdates(provider, minTime,
							minDistance, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	private boolean removeLocationListener(boolean isMapAbc,
			android.location.LocationListener listener) {
		boolean b = false;
		if (listener == null) {
			return b;
		}
		b = true;
		try {
			// A non-MapABC listener is detached from both the shared network locator and
			// LocationManager, so one call covers GPS and network listeners.
			if (isMapAbc == false) {
				NetworkLocationLocator.getInstance().stopListen(context,
						listener);
				if (locationManager != null)
					locationManager.removeUpdates(listener);
			} else {
				if (lmanager != null)
					lmanager.removeUpdates(listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	private android.location.LocationListener gpsListener = new android.location.LocationListener() {

		public void onLocationChanged(Location location) {
			// Recorded before locationChanged and even when not started, so the checker's override
			// sees it.
			lastSatelliteLocation = location;
			lastSatelliteTime = System.currentTimeMillis();

			locationChanged(location, GpsServiceType.GPS_ONLY);
			if (location != null) {
				Log.v("gps", "gps location changed: " + location.getLongitude()
						+ " , " + location.getLatitude() + " , "
						+ location.getAccuracy());
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private android.location.LocationListener networkListener = new android.location.LocationListener() {

		public void onLocationChanged(Location location) {
			locationChanged(location, GpsServiceType.NETWORK_ONLY);
			if (location != null) {
				Log.v("gps", "network location changed: "
						+ location.getLongitude() + " , "
						+ location.getLatitude() + " , "
						+ location.getAccuracy());
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private android.location.LocationListener mapAbcListener = new android.location.LocationListener() {

		public void onLocationChanged(Location location) {
			locationChanged(location, GpsServiceType.MAP_ABC_ONLY);
			if (location != null) {
				Log.v("gps", "mapabc location changed: "
						+ location.getLongitude() + " , "
						+ location.getLatitude() + " , "
						+ location.getAccuracy());
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public Location getLastLocation() {
		return lastLocation;
	}

	public LocatorType getLastLocationType() {
		return lastLocationType;
	}

	/**
	 * Synchronized with start and stop; fixes outside a started period are discarded, and a newer
	 * fix from the same source replaces the stored one.
	 */
	private synchronized void locationChanged(Location location,
			GpsServiceType type) {

		if (m_bIsStarted) {
			Log.v("gps", "checker: " + checker);
			if (m_bIsFirstStartd) {
				locations.remove(type);
				locations.put(type, location);

				if (checker == null) {
					checker = new LocationChecker();
					checker.start(DELAY_FIRST, DELAY_NORMAL);
				}
			} else {
				locations.remove(type);
				locations.put(type, location);

				if (checker == null) {
					checker = new LocationChecker();
					checker.start(0, DELAY_NORMAL);
				}
			}
		}
	}

	/**
	 * Null candidates are skipped and ties keep the earlier argument, so with equal accuracy GPS
	 * beats network beats MapABC; all null gives null.
	 */
	private Location getExactlyLocation(Location... locations) {
		Location result = null;

		if (locations == null || locations.length == 0) {
			return null;
		}

		for (Location candidate : locations) {
			if (result == null) {
				result = candidate;
			} else {
				if (candidate != null) {
					if (result.getAccuracy() > candidate.getAccuracy()) {
						result = candidate;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Stops listening before the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		stop();
		super.finalize();
	}
}
