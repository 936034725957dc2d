/*
 * Checks the query string and caption that HouseFinder builds for sale, lease and estate searches,
 * with the app's city set to "qd".
 */
package cn.ixrelia.android.comm;

import static org.junit.Assert.assertEquals;

import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** How a finder becomes the list query and the condition caption (ShowResultBean, ShowResultActivity). */
@RunWith(HostRunner.class)
public class HouseFinderRulesTest {
	@Before
	public void city() throws Exception {
		AppHost.install();
		// The district test below relies on this code: a finder's district is kept only when its
		// CityJM equals it.
		FytApplication.app.cityCode = "qd";
	}

	/**
	 * Each expected query ends with this serial, taken from the same IMEIInfo instance the finder
	 * uses.
	 */
	static String sn() {
		return IMEIInfo.getInstance().imei();
	}

	@Test
	public void anEstateWithARadiusAndFiltersInTheirOrderTheRadiusClamped() {
		HouseFinder f = new HouseFinder();
		f.set(HouseFinder.AreaType, HouseFinder.UsePlace);
		f.set(HouseFinder.PlaceID, "ha1001");
		f.set(HouseFinder.PlaceName, "海景花园");
		f.set(HouseFinder.PlaceRange, 7);
		f.set(HouseFinder.KeyWord, "海景");
		f.set(HouseFinder.RoomType, 5);
		f.set(HouseFinder.AreaSize, "80-0");
		f.set(HouseFinder.Price, "-300");
		f.set(HouseFinder.Sort, 4);
		// Range 7 comes out as 2000 and the caption as 2KM; Price "-300" becomes price1=0 and
		// price2=300, and AreaSize "80-0" leaves bldgarea2 empty.
		assertEquals("location=ha1001%7C2000&keyword=%E6%B5%B7%E6%99%AF&proptype=11&bldgcode=21&bldgarea1=80&bldgarea2="
				+ "&price1=0&price2=300&ob=5&sn=" + sn(), f.buildUrl());
		assertEquals("海景花园(2KM)/住宅/0-300万/80㎡以上/别墅/海景", f.getCaption());

		f.set(HouseFinder.PlaceRange, 0);
		// With range 0 the place goes out as ha=<id> instead of location=<id>|<range>.
		assertEquals("ha=ha1001", f.buildUrl().split("&")[0]);
	}

	@Test
	public void gpsLeaseAndEstateKindsAndADistrictOfAnotherCity() {
		HouseFinder g = new HouseFinder();
		g.type = HouseFinder.Lease;
		g.set(HouseFinder.AreaType, HouseFinder.UseGPS);
		g.set(HouseFinder.GPSLat, 36.06712f);
		g.set(HouseFinder.GPSLon, 120.38261f);
		g.set(HouseFinder.GPSRange, 9);
		g.set(HouseFinder.RoomType, 2);
		g.set(HouseFinder.ShareRent, 1);
		g.set(HouseFinder.SourceOrigin, 1);
		// A GPS location is longitude then latitude, each to four decimals, then the clamped
		// range.
		assertEquals("location=120.3826%7C36.0671%7C2000&proptype=11&br=2&leasecode=1&offer=0&sn=" + sn(), g.buildUrl());
		assertEquals("GPS(2KM)/住宅/二室/个人/合租", g.getCaption());

		HouseFinder h = new HouseFinder();
		h.type = HouseFinder.HA;
		h.set(HouseFinder.AreaJM, "ls");
		h.set(HouseFinder.CityJM, "jn");
		h.set(HouseFinder.HouseType, 1);
		h.set(HouseFinder.Sort, 2);
		// CityJM "jn" differs from the app city, so the district is dropped from both query and
		// caption.
		assertEquals("haclcode=sa&ob=p2&sn=" + sn(), h.buildUrl());
		assertEquals("商业", h.getCaption());
		h.set(HouseFinder.CityJM, "qd");
		assertEquals("distcode=ls&haclcode=sa&ob=p2&sn=" + sn(), h.buildUrl());
		assertEquals("崂山区/商业", h.getCaption());
	}
}
