/*
 * Checks ConfigBean's singleton and its static mapping helpers: default finders are cached per
 * type and written out so a new instance reads them back, record element names map to item
 * classes, list adapters and search URLs, bound keeps a value in range, and district names come
 * from the bundled city list.
 */
package com.ixrelia.fytmobile.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.ixrelia.android.comm.HouseFinder;
import cn.ixrelia.android.resultitem.LeaseListAdapter;
import cn.ixrelia.android.resultitem.StreetItem;

import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class ConfigBeanTest {
	@Test
	public void defaultFindersSurviveARestart() {
		ConfigBean cfg = ConfigBean.Inst();
		HouseFinder lease = cfg.getDefaultFinder(2);
		// Repeated calls for the same type return the same finder while inst is kept.
		assertSame(lease, cfg.getDefaultFinder(2));
		lease.set(HouseFinder.KeyWord, "海景");
		cfg.serialFinders(RuntimeEnvironment.getApplication());
		// Clearing inst makes Inst() build a fresh instance, which has to read back what
		// serialFinders wrote.
		ConfigBean.inst = null;
		HouseFinder restored = ConfigBean.Inst().getDefaultFinder(2);
		assertEquals(2, restored.type);
		assertEquals("海景", restored.get(HouseFinder.KeyWord));
	}

	@Test
	public void recordElementsMapToItemsAdaptersAndUrls() {
		assertTrue(ConfigBean.createItembyType(ConfigBean.getSearchType("street")) instanceof StreetItem);
		assertNull(ConfigBean.createItembyType(ConfigBean.getSearchType("total")));
		assertTrue(ConfigBean.getListAdapter(2, RuntimeEnvironment.getApplication(), null) instanceof LeaseListAdapter);
		assertEquals("http://jn.realty.example/webservice/fythaimages.html", ConfigBean.getSearchUrl("jn", 3, 3));
		// bound keeps its second argument within the first and third: 5 becomes 2, and -1 becomes
		// 0.
		assertEquals(2, ConfigBean.bound(0, 5, 2));
		assertEquals(0, ConfigBean.bound(0, -1, 2));
	}

	@Test
	public void districtNamesComeFromTheBundledCityList() {
		assertEquals("崂山区", ConfigBean.Inst().citylistBean.getDistrictName("qd", "ls"));
	}
}
