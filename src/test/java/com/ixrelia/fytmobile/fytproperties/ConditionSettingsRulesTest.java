/*
 * Fills the search conditions of three types, saves them, reads them back through a second
 * ConditionSettings and expects Business and Rent to come back whole while BusinessNav comes back
 * with Distance 0 and an empty id. The second test expects initFromFile to report false both with
 * no file and with a value it cannot parse, and expects the lines before the bad one to be applied
 * anyway.
 */
package com.ixrelia.fytmobile.fytproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrelia.fytmobile.fytproperties.ConditionSettings.Type;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings.UIData;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileWriter;

/** What files/conditionsettings.dat keeps of the search conditions, and what a restart reads back. */
@RunWith(HostRunner.class)
public class ConditionSettingsRulesTest {
	@Test
	public void saleAndLeaseConditionsSurviveARestartTheGpsOnesDoNot() {
		ConditionSettings saved = new ConditionSettings(FytApplication.app);
		Type[] types = {Type.Business, Type.Rent, Type.BusinessNav};
		// Each type gets values that differ by its index, so a read that mixed up the types would
		// fail. For example, Rent (i = 1) gets nProductType 2, areaLow "51", areaHigh "301" and id
		// "ha1001".
		for (int i = 0; i < types.length; i++) {
			UIData d = saved.getUIData(types[i]);
			d.nProductType = i + 1;
			d.areaLow = "5" + i;
			d.areaHigh = "30" + i;
			d.isLocal = false;
			d.strDistrictName = "市南区";
			d.nDistrictIndex = 1;
			d.strKeywords = "海景花园";
			d.strKeyworksOfCity = "qd";
			d.cityName = "青岛";
			d.nAreaRange = "2000";
			d.isDistrict = false;
			d.Latitude = 36.0671f;
			d.Longitude = 120.3821f;
			d.Distance = 5000;
			d.id = "ha100" + i;
		}
		saved.saveToFile();

		// A new instance holds none of saved's in-memory UIData, so whatever it has can only come
		// from the file.
		ConditionSettings read = new ConditionSettings(FytApplication.app);
		assertTrue(read.initFromFile());
		// Only the first two types, Business and Rent, are expected to keep every field.
		for (int i = 0; i < 2; i++) {
			UIData d = read.getUIData(types[i]), s = saved.getUIData(types[i]);
			assertEquals(s.nProductType, d.nProductType);
			// The strings are joined so that one assertion covers them all: a change in any field
			// changes the joined text.
			assertEquals(s.areaLow + s.areaHigh + s.strDistrictName + s.strKeywords + s.strKeyworksOfCity + s.cityName + s.nAreaRange + s.id,
					d.areaLow + d.areaHigh + d.strDistrictName + d.strKeywords + d.strKeyworksOfCity + d.cityName + d.nAreaRange + d.id);
			assertEquals(1, d.nDistrictIndex);
			assertFalse(d.isLocal || d.isDistrict);
			assertEquals(36.0671f, d.Latitude, 0f);
			assertEquals(120.3821f, d.Longitude, 0f);
			assertEquals(5000, d.Distance);
		}
		UIData nav = read.getUIData(Type.BusinessNav);
		assertEquals(0, nav.Distance);
		assertEquals("", nav.id);
	}

	@Test
	public void aMissingOrSpoiltFileIsNotRead() throws Exception {
		File file = new File(FytApplication.app.getFilesDir(), ConditionSettings.strFileName);
		// The delete makes the first read start with no file, whatever an earlier test saved.
		file.delete();
		assertFalse(new ConditionSettings(FytApplication.app).initFromFile());
		try (FileWriter w = new FileWriter(file)) {
			w.write("bus-AreaLow=50\nbus-DistrictIndex=x\n");
		}
		ConditionSettings read = new ConditionSettings(FytApplication.app);
		assertFalse(read.initFromFile());
		// "50" shows that AreaLow, which comes before the unparsable DistrictIndex value x, is
		// still applied though the read reports failure.
		assertEquals("50", read.getUIData(Type.Business).areaLow);
	}
}
