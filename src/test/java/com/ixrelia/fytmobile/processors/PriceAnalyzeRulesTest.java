/*
 * Logs in, then on the sale and lease tabs opens the price-analysis page once per case and
 * compares the parameter string the app keeps (strParam for sale, strRentParam for lease) with the
 * expected one. The picked estate and district go into shared preferences, and the kept UIData is
 * changed in place before each opening. The page reads both the prefs and the UIData when it
 * opens, so they must be set before the button is clicked.
 */
package com.ixrelia.fytmobile.processors;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings.UIData;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;


/** The chart parameters a 参考价格分析 page builds when it opens, for each search mode of the kept conditions. */
@RunWith(HostRunner.class)
public class PriceAnalyzeRulesTest {
	@Before
	public void coldStart() throws Exception {
		AppHost.coldStart();
		// The property is set after the cold start and cleared in spinnersAsBefore, so it holds
		// only for this class's tests.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void spinnersAsBefore() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void theParametersFollowTheKeptDistrictEstateRangeAndArea() throws Exception {
		AppHost.install();
		ActivityGroup tabs = (ActivityGroup) AppHost.login("demo", "demo123");
		FytApplication app = (FytApplication) tabs.getApplication();
		// Runs every case on the sale tab first, then again on the lease tab.
		for (boolean sale : new boolean[] {true, false}) {
			((RadioButton) tabs.findViewById(sale ? R.id.sale : R.id.lease)).performClick();
			AppHost.waitFor(() -> true, 0);
			Activity a = tabs.getLocalActivityManager().getCurrentActivity();
			UIData kept = app.getConditionSetting().getUIData(sale ? ConditionSettings.Type.Business : ConditionSettings.Type.Rent);
			// Lease keys carry "Rent" in their names, for example "selectedRentRegionID" and
			// "nRentSpinnerDistrictNameIndex"; sale keys have nothing there.
			String rent = sale ? "" : "Rent";
			SharedPreferences.Editor prefs = app.sharedPreferences.edit().putString("selected" + rent + "RegionID", "ha1001")
					.putString("selected" + rent + "RegionName", "海景花园").putInt("n" + rent + "SpinnerDistrictNameIndex", 2)
					.putString(rent + "SpinnerDistrictName", "市北区");
			// commit writes synchronously, so the page opened below reads these values.
			prefs.commit();
			kept.strKeywords = "海景花园";
			kept.strKeyworksOfCity = "qd";
			// {isDistrict, isLocal, range, area low, keywords' city} -> parameters
			Object[][] cases = {
					{true, false, "1000", "", "qd", "&producttype=11&city=qd&region=sb"},
					{false, false, "500", "", "qd", "&producttype=11&city=qd&location=ha1001|1000"},
					{false, false, "5000", "50", "qd", "&producttype=11&arearange=50-2000&city=qd&location=ha1001|5000"},
					{false, true, "本小区", "", "qd", "&producttype=11&city=qd&ha=ha1001"},
					{false, true, "本小区", "", "jn", "&producttype=11&city=qd&region=sb"}};
			// The cases work like this. Range "500" is sent as 1000. A non-empty areaLow adds
			// arearange, "50" giving 50-2000. A local search on "本小区" gives ha=ha1001 only when
			// the keywords' city is "qd"; with "jn" it falls back to the district, region=sb, as
			// the district case does.
			for (Object[] c : cases) {
				kept.isDistrict = (Boolean) c[0];
				kept.isLocal = (Boolean) c[1];
				kept.nAreaRange = (String) c[2];
				kept.areaLow = (String) c[3];
				kept.strKeyworksOfCity = (String) c[4];
				// Each click opens a new analysis page, which builds the parameters from the
				// values just set.
				a.findViewById(R.id.btn_BusinessRent_ConsultPriceAnalyze).performClick();
				AppHost.waitFor(() -> true, 0);
				assertEquals(c[5], sale ? app.strParam : app.strRentParam);
				// Returning to the tab page puts the consult button back on a for the next case.
				a.findViewById(R.id.id_businesspage_title_return_button).performClick();
				AppHost.waitFor(() -> true, 0);
			}
			// Keywords of another city also forget the picked estate's name.
			assertEquals("", app.sharedPreferences.getString("selected" + rent + "RegionName", null));
		}
	}
}
