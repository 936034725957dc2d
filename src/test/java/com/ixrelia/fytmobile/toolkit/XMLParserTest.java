/*
 * Parses the bundled citylist.xml and menuitems.xml assets with XMLParser and checks the beans
 * they give. Cities and districts map from their names to codes, and provinces map to their cities
 * in order. A city with no enclosing province makes parseCityList return null for the whole list.
 * The sale and lease menus share the same captions.
 */
package com.ixrelia.fytmobile.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixrelia.fytmobile.beans.CityListBean;
import com.ixrelia.fytmobile.beans.MenuItemBean;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Arrays;

@RunWith(HostRunner.class)
public class XMLParserTest {
	/**
	 * The whole asset is decoded as UTF-8 so that its Chinese names compare equal to the literals
	 * below.
	 */
	static String asset(String name) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
		return new String(in.readAllBytes(), "utf-8");
	}

	@Test
	public void bundledCityListGivesCityAndDistrictCodes() throws Exception {
		CityListBean list = new XMLParser(asset("citylist.xml")).parseCityList();
		assertEquals("qd", list.getCityCode("青岛"));
		// A district is looked up by the city name followed directly by the district name.
		assertEquals("sn", list.getDistrictCode("青岛市南区"));
		assertEquals(Arrays.asList("青岛", "济南"), list.CityListMap.get("山东"));
	}

	@Test
	public void cityOutsideAProvinceSpoilsTheWholeList() {
		// The only city lacks a province element, and the result is null rather than a list
		// without it.
		assertNull(new XMLParser("<citylist><city name=\"青岛\" jm=\"qd\"/></citylist>").parseCityList());
	}

	@Test
	public void menuItemsGoToSaleOnlyForTheSaleType() throws Exception {
		MenuItemBean menu = new XMLParser(asset("menuitems.xml")).parseMenuItem();
		assertEquals(Arrays.asList("总价", "单价", "户型面积", "产品类型", "区域", "供给量"), menu.BusinessCaption);
		// Both menus are expected to carry the same six captions in the same order.
		assertEquals(menu.BusinessCaption, menu.RentCaption);
		// menu.Rent maps each caption to the chart address the asset gives for lease.
		assertEquals("http://app.realty.example:8081/fytstat/chart/2/total?", menu.Rent.get("总价"));
	}
}
