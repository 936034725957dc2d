/*
 * Checks J11–J16 on the 买卖 and 租赁 pages. Each job is a private method taking a boolean, called by
 * one sale and one lease @Test. tab() installs, logs in and clicks a tab, and helpers then click
 * views, drive spinners, swipe, give a GPS fix, and read back what the app asked of StubServer
 * through last(). Charts are checked through the application's PriceResultBean for the kind,
 * waited on by caption, and rankings through PriceListBean. Statics are reset and real spinner
 * selection is switched on before each test; the property is cleared after.
 */
package com.ixrelia.fytmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.ixrelia.android.priceresult.fytDrawResult;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.CommunitySearchBean;
import com.ixrelia.fytmobile.beans.PriceListBean;
import com.ixrelia.fytmobile.beans.PriceResultBean;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;
import com.ixrelia.fytmobile.protocals.Protocal_GpsPointSupplyValue;
import com.ixrelia.fytmobile.toolkit.StringFromator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import stubserver.StubServer;

/** J11–J16 on the 买卖 and 租赁 tabs after login, against the stub server; the sale and lease code differ, so each job runs on both. */
@RunWith(HostRunner.class)
public class PriceJobsTest {
	/**
	 * The fix given by located(). As floats they print as 120.3826 and 36.0671, the form expected
	 * in request strings and subtitles.
	 */
	static final float LAT = 36.0671f, LON = 120.3826f;
	/**
	 * Set by tab(). pickingAnEstate needs it to follow the list activity the frame starts.
	 */
	private ActivityGroup tabs;

	/** Each test is a new process: the app's static state as at a cold start. */
	@Before
	public void coldStart() throws Exception {
		AppHost.coldStart();
		// A spinner tells its listener of a new selection when it is laid out, as on a device, not at once.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void spinnersAsBefore() {
		// Cleared so the system property does not carry into other test classes.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Logs in as demo and opens the tab of the given radio button; returns its activity. */
	private Activity tab(boolean sale) throws Exception {
		AppHost.install();
		tabs = (ActivityGroup) AppHost.login("demo", "demo123");
		((RadioButton) tabs.findViewById(sale ? R.id.sale : R.id.lease)).performClick();
		AppHost.waitFor(() -> true, 0);
		// The group's current child is the clicked tab's root page.
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	static FytApplication app(Activity a) {
		return (FytApplication) a.getApplication();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.waitFor(() -> true, 0);
	}

	/** Opens the settings panel of an analysis page and lets its spinners lay out and report their choices. */
	static void settings(Activity a) {
		// requestLayout on the city spinner and a 300 ms pause let the panel's spinners lay out
		// and, with real selection on, report their choices before a test changes them.
		click(a, R.id.id_settings_button);
		a.findViewById(R.id.ID_CitySpinner).requestLayout();
		AppHost.waitFor(() -> false, 300);
	}

	static void search(Activity a) {
		click(a, R.id.ID_BusinessRent_CommandSearch);
		AppHost.waitFor(() -> false, 300);
	}

	/** The device gives the fix while the page waits for one; returns once the address is shown. */
	static void located(Activity a) {
		// Waits up to 3 s for the page to ask for a position, then gives the fix and allows 20 s
		// for the resolved address to show.
		AppHost.waitFor(() -> text(a, R.id.id_sub_title_text).startsWith("正在获取地址"), 3000);
		AppHost.giveFix(LAT, LON);
		assertTrue(AppHost.waitFor(() -> text(a, R.id.id_sub_title_text).equals("当前位置： 青岛市市南区"), 20000));
	}

	/** The last request whose text contains part, with the %7C the client writes read back as '|'. */
	static String last(String part) {
		// Scans from the newest request. The result is null when nothing matches, and the caller's
		// contains or endsWith then throws. For example "location=120.3826%7C36.0671%7C2000" reads
		// back as "location=120.3826|36.0671|2000".
		List<String> all = StubServer.requests();
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).contains(part))
				return all.get(i).replace("%7C", "|");
		return null;
	}

	static fytDrawResult chart(PriceResultBean bean, String caption) {
		// Waits up to 5 s until the bean holds a non-empty result for the caption, such as "总价".
		assertTrue(AppHost.waitFor(() -> bean.resultValues.get(caption) != null && !bean.resultValues.get(caption).isEmpty(), 5000));
		return bean.resultValues.get(caption);
	}

	static void swipe(View v, float dx) {
		// A horizontal drag at y 100 from x 160 through the midpoint, with one timestamp. dx -200
		// goes 160, 60, -40, a left swipe. The 600 ms pause lets the page change.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160 + dx / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160 + dx, 100, 0));
		AppHost.waitFor(() -> false, 600);
	}

	static int icon(ImageButton b) {
		// The resource id the drawable was made from, compared with R.drawable values.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	static int sortIcon(Activity a, int id) {
		// Index 2 of getCompoundDrawables is the right-hand drawable: the order is left, top,
		// right, bottom.
		return shadowOf(((Button) a.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	static AlertDialog dialog() {
		// Progress dialogs are skipped, so the result is the latest real alert that is still
		// showing.
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// ---------------------------------------------------------------- J11, J12

	@Test
	public void saleSummaryAroundThePositionAndItsAnalysis() throws Exception {
		summaryAndAnalysis(true);
	}

	@Test
	public void leaseSummaryAroundThePositionAndItsAnalysis() throws Exception {
		summaryAndAnalysis(false);
	}

	private void summaryAndAnalysis(boolean sale) throws Exception {
		Activity a = tab(sale);
		located(a);
		// Sale picks spinner index 2 and lease index 0. The requests and captions then carry 2000
		// m and 500 m.
		int metres = sale ? 2000 : 500;
		// The distance picked, then the title's refresh (a pick refreshes too, but not the page's first report of it).
		((Spinner) a.findViewById(R.id.distanceSpinner)).setSelection(sale ? 2 : 0);
		click(a, R.id.id_businesspage_title_refresh_button);
		// A refresh asks for the position again, so the fix is given a second time.
		located(a);
		click(a, R.id.btn_BusinessRent_surroundAnalyze);
		assertEquals("当前位置： 青岛市市南区", text(a, R.id.id_sub_title_text));
		// Waits until value3 shows only digits, commas and dots.
		assertTrue(AppHost.waitFor(() -> text(a, R.id.value3).matches("[\\d,.]+"), 5000));
		// The summary request for product 21 uses flag 1 for sale and 2 for lease, with the
		// position and the radius picked.
		assertTrue(last("&flag=" + (sale ? 1 : 2) + "&producttype=21").contains("location=120.3826|36.0671|" + metres + "&"));
		int[] types = {11, 22, 21}, values = {R.id.value1, R.id.value2, R.id.value3};
		StringFromator f = new StringFromator();
		for (int i = 0; i < 3; i++) {
			// Expected figures come from the same protocol class and formatter the page uses:
			// whole numbers on sale and floats on lease, for types 11, 22 and 21 in value1 to
			// value3.
			float supply = new Protocal_GpsPointSupplyValue().get("qd", LON, LAT, metres, sale, types[i]).supp;
			assertEquals(sale ? f.formatPriceInt(supply) : f.formatPriceFloat(supply), text(a, values[i]));
		}

		// J12: the 商铺 button (type 22) opens the analysis at the position, charts from the stub server.
		click(a, R.id.gps_area_btn2);
		String kind = sale ? "买卖" : "租赁", flag = sale ? "1" : "2";
		PriceResultBean bean = sale ? app(a).salePriceResultBean : app(a).leasePriceReaultBean;
		// The caption names the city, the GPS radius and 商铺. With sale it reads "青岛/GPS周边2000米/商铺
		// 总价分布".
		assertTrue(chart(bean, "总价").strFileContent.contains("caption=\"青岛/GPS周边" + metres + "米/商铺 总价分布\""));
		assertEquals(kind + "-总价", text(a, R.id.id_businesspage_chageable_title_text));
		assertTrue(last("/chart/").endsWith("/chart/" + flag + "/total?&producttype=22&city=qd&location=120.3826|36.0671|" + metres));
		View result = a.findViewById(R.id.id_businesspage_resultview);
		// One left swipe moves from 总价 to 单价.
		swipe(result, -200);
		assertEquals(kind + "-单价", text(a, R.id.id_businesspage_chageable_title_text));
		chart(bean, "单价");
		// Two right swipes step back past 总价 and land on 供给量.
		swipe(result, 200);
		swipe(result, 200);
		assertEquals(kind + "-供给量", text(a, R.id.id_businesspage_chageable_title_text));
		chart(bean, "供给量");

		// The settings panel flips in and out; a search there redraws with its product, area and distance.
		ViewFlipper panel = (ViewFlipper) a.findViewById(R.id.viewChanger);
		settings(a);
		// Child 1 of the flipper is the settings panel. Return goes back to child 0, the chart.
		assertEquals(1, panel.getDisplayedChild());
		click(a, R.id.id_businesspage_title_return_button);
		assertEquals(0, panel.getDisplayedChild());
		settings(a);
		((Spinner) a.findViewById(R.id.ID_ProductSpinner)).setSelection(1);
		((EditText) a.findViewById(R.id.ID_AreasizeLow)).setText("150");
		((EditText) a.findViewById(R.id.ID_AreasizeHight)).setText(sale ? "50" : "150");
		// The last chart request is kept, to show that a refused search sends nothing.
		String before = last("/chart/");
		search(a);
		// A minimum of 150 with a maximum of 50 or of 150 is refused, so the minimum must be
		// strictly below the maximum.
		assertEquals("面积范围不正确：最小面积须小于最大面积", ShadowToast.getTextOfLatestToast());
		assertEquals(before, last("/chart/"));
		((EditText) a.findViewById(R.id.ID_AreasizeHight)).setText("300");
		// The 5 km button replaces the radius picked earlier.
		click(a, R.id.ID_five_km);
		search(a);
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.viewChanger)).getDisplayedChild());
		assertTrue(chart(bean, "总价").strFileContent.contains("caption=\"青岛/GPS周边5000米/写字楼 总价分布\""));
		// Product index 1 is sent as type 21 (写字楼), with arearange low-high and the 5000 m radius.
		assertTrue(last("/chart/").endsWith("/chart/" + flag + "/total?&producttype=21&arearange=150-300&city=qd&location=120.3826|36.0671|5000"));
		// The subtitle joins the position, radius, product and area range.
		assertEquals("GPS:120.3826,36.0671(5KM)/写字楼/150~300㎡", text(a, R.id.id_sub_title_text));
	}

	@Test
	public void saleProgressBoxShownTwiceClosesOnTheHide() throws Exception {
		BusinessActivity a = (BusinessActivity) tab(true);
		int before = ShadowDialog.getShownDialogs().size();
		// Two 30000 messages and one 30001. Every dialog shown after the count was taken must be
		// closed once they are handled.
		a.handler.sendEmptyMessage(30000);
		a.handler.sendEmptyMessage(30000);
		a.handler.sendEmptyMessage(30001);
		AppHost.waitFor(() -> true, 0);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertTrue(shown.size() > before);
		for (Dialog d : shown.subList(before, shown.size()))
			assertFalse(d.isShowing());
	}

	// ---------------------------------------------------------------- J13

	@Test
	public void saleReferencePriceByCityDistrictAndWholeCity() throws Exception {
		referencePrices(true);
	}

	@Test
	public void leaseReferencePriceByCityDistrictAndWholeCity() throws Exception {
		referencePrices(false);
	}

	private void referencePrices(boolean sale) throws Exception {
		Activity a = tab(sale);
		// prefix starts the keys that quitting writes to the conditions file.
		String flag = sale ? "1" : "2", prefix = sale ? "bus-" : "ren-";
		click(a, R.id.btn_BusinessRent_ConsultPriceAnalyze);
		PriceResultBean bean = sale ? app(a).salePriceResultBean : app(a).leasePriceReaultBean;
		// Reference prices open on the whole city of 青岛 for 住宅, type 11, with no region.
		assertTrue(chart(bean, "总价").strFileContent.contains("caption=\"青岛/住宅 总价分布\""));
		assertTrue(last("/chart/").endsWith("/chart/" + flag + "/total?&producttype=11&city=qd"));

		settings(a);
		((Spinner) a.findViewById(R.id.ID_DistrictSpinner)).setSelection(2);
		search(a);
		assertEquals("市北区/住宅", text(a, R.id.id_sub_title_text));
		assertTrue(chart(bean, "总价").strFileContent.contains("caption=\"青岛/市北区/住宅 总价分布\""));
		assertTrue(last("/chart/").endsWith("/chart/" + flag + "/total?&producttype=11&city=qd&region=sb"));

		// Another city; its district spinner starts at index 0, the whole city.
		settings(a);
		((Spinner) a.findViewById(R.id.ID_CitySpinner)).setSelection(app(a).citylist.allCity.indexOf("济南"));
		AppHost.waitFor(() -> false, 300);
		assertEquals("济南", ((Spinner) a.findViewById(R.id.ID_DistrictSpinner)).getSelectedItem());
		((Spinner) a.findViewById(R.id.ID_ProductSpinner)).setSelection(2);
		search(a);
		assertEquals("济南/商铺", text(a, R.id.id_sub_title_text));
		assertTrue(chart(bean, "总价").strFileContent.contains("caption=\"济南/商铺 总价分布\""));
		assertTrue(last("/chart/").endsWith("/chart/" + flag + "/total?&producttype=22&city=jn"));
		// The pick is also kept in shared preferences under the kind's keys, with district index
		// 0.
		assertEquals("济南", app(a).sharedPreferences.getString(sale ? "city_busi" : "city_rent", null));
		assertEquals("济南", app(a).sharedPreferences.getString(sale ? "SpinnerDistrictName" : "RentSpinnerDistrictName", null));
		assertEquals(0, app(a).sharedPreferences.getInt(sale ? "nSpinnerDistrictNameIndex" : "nRentSpinnerDistrictNameIndex", -1));

		// Back to the root page, then quitting keeps the conditions in files/conditionsettings.dat.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.waitFor(() -> true, 0);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 1.6 s of looper time lets the quit write the conditions file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(new File(a.getFilesDir(), ConditionSettings.strFileName))) {
			saved.load(in);
		}
		// ProductType holds 2, the product index picked, and isDistrict is true.
		assertEquals("2", saved.getProperty(prefix + "ProductType"));
		assertEquals("true", saved.getProperty(prefix + "isDistrict"));
	}

	// ---------------------------------------------------------------- J14

	@Test
	public void salePickingAnEstate() throws Exception {
		pickingAnEstate(true);
	}

	@Test
	public void leasePickingAnEstate() throws Exception {
		pickingAnEstate(false);
	}

	@Test
	public void anEstateSearchAnsweredInPlainTextFindsNoEstates() {
		CommunitySearchBean found = new CommunitySearchBean();
		// A reply that is plain text and not XML gives zero estates and a zero total.
		found.createFromXml("服务器忙，请稍后再试");
		assertEquals(0, found.size());
		assertEquals(0, found.total);
	}

	private void pickingAnEstate(boolean sale) throws Exception {
		Activity a = tab(sale);
		String flag = sale ? "1" : "2";
		click(a, R.id.btn_BusinessRent_ConsultPriceAnalyze);
		settings(a);
		// The region search exposes the keyword field. A click on the field starts
		// CityListActivity through the tab frame.
		click(a, R.id.ID_BusinessRent_Region_Search);
		((EditText) a.findViewById(R.id.id_region_keywords)).setText("海景");
		click(a, R.id.id_region_keywords);
		Activity list = AppHost.follow(tabs);
		assertTrue(list instanceof CityListActivity);
		assertEquals("海景", text(list, R.id.input));
		ListView rows = (ListView) list.findViewById(R.id.list);
		// The list fills from the server: one row on sale and three on lease, one of them at the
		// given address.
		assertTrue(AppHost.waitFor(() -> AppHost.texts(rows).contains("香港中路10号") && rows.getChildCount() == (sale ? 1 : 3), 5000));
		// The keyword goes out percent-encoded as UTF-8, to a list endpoint that differs between
		// sale and lease.
		assertTrue(last("keyword=%E6%B5%B7%E6%99%AF").contains(sale ? "/fythalist.html?" : "/fytleaselist.html?"));
		// Picking the first row finishes the list with the estate's id and name as the result.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(list.isFinishing());
		Intent picked = shadowOf(list).getResultIntent();
		String id = picked.getStringExtra("id"), name = picked.getStringExtra("name");
		assertEquals(sale ? "ha1001" : "l1001", id);
		assertEquals(sale ? "海景花园" : "海景花园 4室 145㎡", name);
		// What ActivityGroup.dispatchActivityResult does with a result for its child.
		if (sale)
			((BusinessActivity) a).onActivityResult(1, shadowOf(list).getResultCode(), picked);
		else
			((RentpageActivity) a).onActivityResult(1, shadowOf(list).getResultCode(), picked);
		assertEquals(name, text(a, R.id.id_region_keywords));

		search(a);
		PriceResultBean bean = sale ? app(a).salePriceResultBean : app(a).leasePriceReaultBean;
		// Searching then charts that estate alone: "(本小区)" in the subtitle and ha=id in the
		// request.
		assertTrue(chart(bean, "总价").strFileContent.contains("caption=\"青岛/海景花园/住宅 总价分布\""));
		assertEquals(name + "(本小区)/住宅", text(a, R.id.id_sub_title_text));
		assertTrue(last("/chart/").endsWith("/chart/" + flag + "/total?&producttype=11&city=qd&ha=" + id));
		ConditionSettings.UIData kept = app(a).getConditionSetting().getUIData(sale ? ConditionSettings.Type.Business : ConditionSettings.Type.Rent);
		assertEquals(36.0671f, kept.Latitude, 1e-4f);
		// The kept position is the estate's: its longitude 120.3821 differs from the fix's
		// 120.3826.
		assertEquals(120.3821f, kept.Longitude, 1e-4f);
		// The redrawn page keeps the estate alone: searching again sends it as before.
		settings(a);
		search(a);
		assertEquals(name + "(本小区)/住宅", text(a, R.id.id_sub_title_text));
		assertTrue(last("/chart/").endsWith("&city=qd&ha=" + id));
		settings(a);
		// With a 2 km radius the request sends location=id|2000 and the caption reads
		// "海景花园周边2000米".
		click(a, R.id.ID_two_km);
		search(a);
		assertTrue(chart(bean, "总价").strFileContent.contains("caption=\"青岛/海景花园周边2000米/住宅 总价分布\""));
		assertTrue(last("/chart/").endsWith("/chart/" + flag + "/total?&producttype=11&city=qd&location=" + id + "|2000"));

		// A typed keyword that is not the picked estate: the list of matching estates, then the choice is kept.
		settings(a);
		((EditText) a.findViewById(R.id.id_region_keywords)).setText("松岭");
		search(a);
		// A keyword that is not the picked estate starts an estate lookup. Its two matches are
		// offered as name(district,address).
		AlertDialog choose = dialog();
		assertEquals("松岭新城(崂山区,松岭路100号)", choose.getListView().getAdapter().getItem(0));
		assertEquals(2, choose.getListView().getCount());
		// The lookup asks for page 1 with 80 per page.
		assertTrue(last("regionservice").endsWith("/fythalist.html?percount=80&page=1&keyword=%E6%9D%BE%E5%B2%AD"));
		shadowOf(choose).clickOnItem(0);
		assertEquals("松岭新城", text(a, R.id.id_region_keywords));
		search(a);
		assertTrue(chart(bean, "总价").strFileContent.contains("caption=\"青岛/松岭新城周边2000米/住宅 总价分布\""));
		assertEquals("松岭新城(2KM)/住宅", text(a, R.id.id_sub_title_text));
		// After the choice the search uses the chosen estate's id, ha1006, with the 2000 m radius
		// still set.
		assertTrue(last("/chart/").endsWith("&city=qd&location=ha1006|2000"));
		assertEquals("松岭新城", text(a, R.id.id_region_keywords));
	}

	// ---------------------------------------------------------------- J15

	@Test
	public void saleStarAddsAndRemovesTheFavourite() throws Exception {
		star(true);
	}

	@Test
	public void leaseStarAddsAndRemovesTheFavourite() throws Exception {
		star(false);
	}

	private void star(boolean sale) throws Exception {
		Activity a = tab(sale);
		click(a, R.id.btn_BusinessRent_ConsultPriceAnalyze);
		PriceResultBean bean = sale ? app(a).salePriceResultBean : app(a).leasePriceReaultBean;
		// Each chart is awaited so the star acts on a loaded analysis. The left swipe makes 单价 the
		// one shown.
		chart(bean, "总价");
		swipe(a.findViewById(R.id.id_businesspage_resultview), -200);
		chart(bean, "单价");
		ImageButton star = (ImageButton) a.findViewById(R.id.id_businesspage_title_collection_button);
		assertEquals(R.drawable.uncollect, icon(star));
		// The key joins kind, city, product and analysis, then the type name and a trailing "/".
		String key = (sale ? "买卖/青岛/住宅/单价/Business/" : "租赁/青岛/住宅/单价/Rent/");
		String device = AppHost.DEVICE_ID;
		// The server's count before the click. The new upload is expected at this index.
		int uploads = StubServer.favourites(device).size();
		star.performClick();
		assertEquals(R.drawable.collected, icon(star));
		assertEquals("加入收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.getSharedPreferences("fav", 0).contains(key));
		assertTrue(AppHost.waitFor(() -> StubServer.favourites(device).size() == uploads + 1, 5000));
		java.util.Map<String, String> up = StubServer.favourites(device).get(uploads);
		// Flag is "1" for sale and "2" for lease. The name ends with the analysis padded with
		// spaces, and the content carries the chart caption.
		assertEquals(sale ? "1" : "2", up.get("Flag"));
		assertTrue(up.get("name").endsWith(" 单价 "));
		assertTrue(up.get("content").contains("青岛/住宅 单价分布"));
		// A second click undoes everything: icon, toast, preference key and server entry.
		star.performClick();
		assertEquals(R.drawable.uncollect, icon(star));
		assertEquals("删除收藏成功", ShadowToast.getTextOfLatestToast());
		assertFalse(a.getSharedPreferences("fav", 0).contains(key));
		assertTrue(AppHost.waitFor(() -> StubServer.favourites(device).size() == uploads, 5000));
	}

	// ---------------------------------------------------------------- J16

	@Test
	public void saleCityRanking() throws Exception {
		ranking(true);
	}

	@Test
	public void leaseCityRanking() throws Exception {
		ranking(false);
	}

	private void ranking(boolean sale) throws Exception {
		Activity a = tab(sale);
		click(a, R.id.btn_BusinessRent_housePriceChart);
		PriceListBean bean = sale ? app(a).salePriceListBean : app(a).leasePriceListBean;
		// Sale and lease fetch their rankings from different hosts, flag 1 and flag 2.
		String url = sale ? "http://qd.housing.example/webservice/fytallcityrank.html?flag=1"
				: "http://qd.houseprices.example/webservice/fytallcityrank.html?flag=2";
		assertTrue(AppHost.waitFor(() -> bean.vtValues.size() == 2, 5000));
		assertEquals("GET " + url, last("fytallcityrank"));
		// Rows first come sorted by unit price, highest first, and that column shows sortdown.
		assertTrue(bean.vtValues.get(0).fprice > bean.vtValues.get(1).fprice);
		// Yearly rise is a signed percentage with two decimals.
		assertTrue(bean.vtValues.get(0).year.matches("[+-]\\d+\\.\\d\\d%"));
		assertEquals(R.drawable.sortdown, sortIcon(a, R.id.ID_HousePriceChart_UnitpPrice));
		// Sorting by name puts 济南 first, marks the name column sortup and clears the price
		// column's icon.
		click(a, R.id.ID_HousePriceChart_Name);
		assertEquals("济南", bean.vtValues.get(0).name);
		assertEquals(R.drawable.sortup, sortIcon(a, R.id.ID_HousePriceChart_Name));
		assertEquals(R.drawable.sortnone, sortIcon(a, R.id.ID_HousePriceChart_UnitpPrice));
		click(a, R.id.ID_HousePriceChart_YearRise);
		assertTrue(bean.vtValues.get(0).fyear >= bean.vtValues.get(1).fyear);
		assertEquals(R.drawable.sortdown, sortIcon(a, R.id.ID_HousePriceChart_YearRise));
		// Ranking requests are counted before the refresh. Since the sum counts each ranking
		// request once, the refresh must send exactly one, to the kind's own address.
		long asked = StubServer.requests().stream().filter(r -> r.contains("fytallcityrank")).count();
		click(a, R.id.refresh_button);
		assertTrue(AppHost.waitFor(() -> bean.vtValues.size() == 2, 5000));
		assertEquals(asked + 1, StubServer.requests().stream().filter(r -> r.equals("GET " + url)).count()
				+ StubServer.requests().stream().filter(r -> r.contains("fytallcityrank") && !r.equals("GET " + url)).count());
		assertEquals("GET " + url, last("fytallcityrank"));
		// The sort picked last, with index 1, is still in effect after the reload.
		assertEquals(1, bean.getSortInfo().index);
		click(a, R.id.id_housepricecharttitle_return_button);
		// Return leaves the ranking and shows the tab's root function page.
		assertNotNull(a.findViewById(R.id.page_view_funcpage_root));
		assertTrue(a.findViewById(R.id.page_view_funcpage_root).isShown());
	}

	/** A tab set to show the other kind's ranking: its refresh reloads that ranking. */
	@Test
	public void saleTabShowingTheLeaseRankingRefreshesIt() throws Exception {
		otherKindRanking(true);
	}

	@Test
	public void leaseTabShowingTheSaleRankingRefreshesIt() throws Exception {
		otherKindRanking(false);
	}

	private void otherKindRanking(boolean saleTab) throws Exception {
		Activity a = tab(saleTab);
		// The type field is switched to the other kind before the ranking opens. The tab then
		// loads that kind's bean and address.
		if (saleTab)
			((BusinessActivity) a).type = BusinessActivity.emPriceType.Lease;
		else
			((RentpageActivity) a).type = RentpageActivity.emPriceType.Sale;
		click(a, R.id.btn_BusinessRent_housePriceChart);
		PriceListBean bean = saleTab ? app(a).leasePriceListBean : app(a).salePriceListBean;
		String url = "GET http://qd." + (saleTab ? "housing" : "houseprices") + ".example/webservice/fytallcityrank.html?flag=" + (saleTab ? 2 : 1);
		assertTrue(AppHost.waitFor(() -> bean.vtValues.size() == 2, 5000));
		click(a, R.id.refresh_button);
		assertTrue(AppHost.waitFor(() -> bean.vtValues.size() == 2, 5000));
		// Exactly two requests for the other kind's ranking: the first load and the refresh.
		assertEquals(2, StubServer.requests().stream().filter(r -> r.equals(url)).count());
		assertEquals(url, last("fytallcityrank"));
	}
}
