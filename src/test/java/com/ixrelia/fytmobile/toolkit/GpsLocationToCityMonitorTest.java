/*
 * Stores a city name, feeds GpsLocationToCityMonitor one fix and returns whether its callback
 * reports a change of city. Three cases are each expected to report no change: a fix in the saved
 * city, a fix far from every known city, and a fix in another city while no city is saved.
 */
package com.ixrelia.fytmobile.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(HostRunner.class)
public class GpsLocationToCityMonitorTest {
	static Boolean changed(String savedCity, double lat, double lon) {
		// The monitor compares against the saved city name in these prefs, so that name is written
		// synchronously first.
		FytApplication.app.sharedPreferences.edit().putString(SharedPreferencesStrings.STR_CITY_NAME, savedCity).commit();
		AtomicReference<Boolean> got = new AtomicReference<>();
		Location fix = new Location("gps");
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Only the callback's first argument, the changed flag, is kept. It may arrive after this
		// call returns, hence the 5 s wait.
		new GpsLocationToCityMonitor((c, l) -> got.set(c)).checkCityByLocation(fix);
		assertTrue(AppHost.waitFor(() -> got.get() != null, 5000));
		return got.get();
	}

	/** The switch to another city is TabsJobsTest's fixInTheOtherCitySwitchesTheAppToIt. */
	@Test
	public void noSwitchInTheSavedCityOutsideEveryCityOrWithoutASavedCity() {
		// The first fix is the stub geocoder's 李沧区 centre in 青岛. The second lies more than 60 km
		// from every centre in its table, so it resolves to no city.
		assertEquals(false, changed("青岛", 36.1450, 120.4327));
		assertEquals(false, changed("青岛", 39.9042, 116.4074));
		// This is the stub's 历下区 centre in 济南. A different city still gives no switch when the
		// saved name is empty.
		assertEquals(false, changed("", 36.6512, 117.1201));
	}
}
