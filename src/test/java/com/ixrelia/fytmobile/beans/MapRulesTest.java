/*
 * Checks the GPS guide's rules: GPSGuideBean turns fixes into points only past a distance
 * threshold or on a refresh, and keeps the current leg and the total. A track is saved to and
 * loaded from shared preferences with a city check. GPSToolkit rounds coordinates to four decimals
 * whatever the locale, measures distances in metres, and gives no address without a fix. The
 * application's city list and saved city name are set before the guide is built.
 */
package com.ixrelia.fytmobile.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.ixrelia.android.data.FromatedPoint;

import com.ixrelia.fytmobile.beans.GPSGuideBean.PointValue;
import com.ixrelia.fytmobile.beans.GPSGuideBean.emPriceType;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;
import com.ixrelia.fytmobile.host.HostRunner;
import com.ixrelia.fytmobile.toolkit.GPSToolkit;
import com.ixrelia.fytmobile.toolkit.XMLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** The rules the GPS guide (J17–J19, J30) rests on: when a fix makes a new point, the km total, a saved track. */
@RunWith(HostRunner.class)
public class MapRulesTest {
	private final FytApplication app = (FytApplication) RuntimeEnvironment.getApplication();

	@Test
	public void aNewPointNeedsMoreThan500mOrARefreshAndTheLegsAddUp() throws Exception {
		try (InputStream in = app.getAssets().open("citylist.xml")) {
			app.citylist = new XMLParser(new String(in.readAllBytes(), StandardCharsets.UTF_8)).parseCityList();
		}
		app.sharedPreferences.edit().putString(SharedPreferencesStrings.STR_CITY_NAME, "青岛").commit();
		GPSGuideBean g = new GPSGuideBean(app);
		g.StartGuide(new GPSBean());
		// The first fix makes the first point; the second, 0.004 degrees of latitude further north
		// (about 444 m), stays below 500 m and only sets curDist.
		g.onPositionChange(36.0671f, 120.3826f, false);
		g.onPositionChange(36.0711f, 120.3826f, false);
		assertEquals(1, g.vtValues.size());
		assertEquals(444, g.curDist, 1);
		// Another 0.001 degrees brings the leg to about 555 m, over 500, so a point is added with
		// that distance; totalDist takes it and curDist resets to 0.
		g.onPositionChange(36.0721f, 120.3826f, false);
		assertEquals(2, g.vtValues.size());
		assertEquals(555, g.vtValues.get(1).dist, 1);
		assertEquals(g.vtValues.get(1).dist, g.totalDist, 0.5f);
		assertEquals(0, g.curDist, 0);
		// The refresh flag forces a point even after about 11 m; ids run from 1, so the third
		// point has id 3.
		g.onPositionChange(36.0722f, 120.3826f, true);
		assertEquals(3, g.vtValues.size());
		assertEquals(3, g.vtValues.lastElement().id);
		// After StopGuide, fixes are ignored and no point is added.
		g.StopGuide();
		g.onPositionChange(36.1000f, 120.3826f, false);
		assertEquals(3, g.vtValues.size());
	}

	/**
	 * Reads the numbers in triples of latitude, longitude and supply price; dist is i * 100, so
	 * the second point (i = 3) gets 300.
	 */
	private GPSGuideBean track(emPriceType type, float... latLonSupply) {
		GPSGuideBean g = new GPSGuideBean(app);
		g.type = type;
		for (int i = 0; i < latLonSupply.length; i += 3) {
			PointValue p = g.new PointValue();
			p.lat = latLonSupply[i];
			p.lon = latLonSupply[i + 1];
			p.supplyPrice = latLonSupply[i + 2];
			p.dist = i * 100;
			g.vtValues.add(p);
		}
		return g;
	}

	@Test
	public void aSavedTrackLoadsBackUnlessItBelongsToAnotherCity() {
		track(emPriceType.Lease, 36.0671f, 120.3826f, 45.5f, 36.089f, 120.365f, 38f).saveToSharedPrefrence(app, "租赁/房屋/a/GPS");
		GPSGuideBean g = track(emPriceType.Sale);
		// A guide of another type loads the saved track and takes its type, its points and their
		// distances.
		g.loadFromSharedPreference(app, "租赁/房屋/a/GPS");
		assertEquals(emPriceType.Lease, g.type);
		assertEquals(2, g.vtValues.size());
		assertEquals(36.089f, g.vtValues.get(1).lat, 0);
		assertEquals(38f, g.vtValues.get(1).supplyPrice, 0);
		assertEquals(300f, g.vtValues.get(1).dist, 0);

		// A file named jn whose city entry is 济南 is loaded before the key written with
		// underscores; the guide ends empty, with a toast naming the favourite's city.
		app.getSharedPreferences("jn", 0).edit().putString("city", "济南").commit();
		g.loadFromSharedPreference(app, "jn");
		g.loadFromSharedPreference(app, "租赁_房屋_a_GPS");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("收藏城市："));
		assertEquals(0, g.vtValues.size());
	}

	@Test
	public void pointsKeepFourDecimalsAndDistancesAreMetres() {
		FromatedPoint a = GPSToolkit.getFormatedPointValue(120.38262f, 36.06712f);
		assertEquals(120.3826f, a.longitude, 0);
		assertEquals(36.0671f, a.latitude, 0);
		FromatedPoint b = GPSToolkit.getFormatedPointValue(120.365f, 36.089f);
		// The two rounded points lie about 2901 m apart, and a null second point gives 0.
		assertEquals(2901, GPSToolkit.getGpsPointDistance(a, b), 1);
		assertEquals(0, GPSToolkit.getGpsPointDistance(a, null), 0);
	}

	@Test
	public void pointsKeepFourDecimalsWhereTheLocaleWritesADecimalComma() {
		Locale was = Locale.getDefault();
		// The German locale writes decimal commas; rounding must still give the same values, and
		// the default is restored in finally so other tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			FromatedPoint a = GPSToolkit.getFormatedPointValue(120.38262f, 36.06712f);
			assertEquals(120.3826f, a.longitude, 0);
			assertEquals(36.0671f, a.latitude, 0);
		} finally {
			Locale.setDefault(was);
		}
	}

	@Test
	public void noFixYetGivesNoAddress() {
		assertNull(GPSToolkit.getAddress(app, null));
	}
}
