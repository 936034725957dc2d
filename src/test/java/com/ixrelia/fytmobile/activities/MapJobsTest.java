/*
 * Tests the GPS guide map opened from the sale and lease root pages, with native graphics so the
 * map can be drawn into a bitmap and its pixels compared. Each test cold-starts, logs in, opens a
 * tab and presses its GPS button. fix() advances the looper a minute, feeds a location, and waits
 * for the guide bean to gain a point and fill its price and estate list. guide() takes whichever
 * of the sale or lease bean the app created. Assertions read StubServer's request log, page texts,
 * the "fav" preferences and the server's favourites.
 */
package com.ixrelia.fytmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ixrelia.android.resultitem.ResultItem;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.GPSGuideBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** J17–J19, J30: the GPS guide map from the sale and lease root pages, with fixes along a route in 青岛. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest {
	/**
	 * The tab frame from the last login, set by openMap and used by tab() to switch tabs.
	 */
	private Activity tabs;

	/** Each test is a new process: the app's static state as at a cold start. */
	@Before
	public void coldStart() throws Exception {
		// Runs before every test, so statics such as FytApplication.app and its guide beans start
		// empty.
		AppHost.coldStart();
	}

	/** Logs in, opens the tab (R.id.sale or R.id.lease) and presses its GPS navigation button. */
	private FytMapActivity openMap(int tab) throws Exception {
		AppHost.install();
		tabs = AppHost.login("demo", "demo123");
		Activity root = tab(tab);
		root.findViewById(R.id.btn_BusinessRent_GPSPriceNavigate).performClick();
		// AppHost.follow returns the activity that root started, here the map page.
		FytMapActivity map = (FytMapActivity) AppHost.follow(root);
		// 300 ms of looper time lets the map page finish starting before fixes are given.
		later(300);
		return map;
	}

	private Activity tab(int id) {
		((RadioButton) tabs.findViewById(id)).setChecked(true);
		// The condition never holds, so the call is a fixed 300 ms pause for the tab switch to
		// settle.
		AppHost.waitFor(() -> false, 300);
		return ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
	}

	/** Lets ms of device time pass (the looper clock). */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A fix a minute after the last one; waits for a new point's price and estates if the fix makes one. */
	private static GPSGuideBean.PointValue fix(double lat, double lon) {
		// Points are counted before the fix. With no guide bean yet the count is 0, so the first
		// fix waits for one point.
		int points = guide() == null ? 0 : guide().vtValues.size();
		// The looper clock moves 60 s before every fix.
		later(60000);
		AppHost.giveFix(lat, lon);
		// A fix that adds no point lets this wait run out after 1.5 s, and the previous point is
		// returned. In j17 the fix at 36.0700 is 321 m from the first, and vtValues stays at 1.
		AppHost.waitFor(() -> guide().vtValues.size() > points, 1500);
		GPSGuideBean.PointValue pv = guide().vtValues.lastElement();
		// The point counts as filled once supplyPrice rises above -10 and lstHAItems is set. The
		// wait allows 5 s.
		AppHost.waitFor(() -> pv.supplyPrice > -10 && pv.lstHAItems != null, 5000);
		return pv;
	}

	private static GPSGuideBean guide() {
		FytApplication app = FytApplication.app;
		// The sale bean wins when both exist.
		return app.saleGuideBean != null ? app.saleGuideBean : app.leaseGuideBean;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The requests logged from index n on, as a subList view of the list requests() returned.
	 */
	private static List<String> requestsSince(int n) {
		List<String> all = StubServer.requests();
		return all.subList(n, all.size());
	}

	/** Pans the map to the point as a user does, draws it and reports whether the route mark stands there. */
	private static boolean markedAt(MapView mv, GPSGuideBean.PointValue pv) {
		// GeoPoint takes integer microdegrees, so 36.0671 becomes 36067100.
		GeoPoint g = new GeoPoint((int) (pv.lat * 1000000.0), (int) (pv.lon * 1000000.0));
		mv.getController().animateTo(g);
		Bitmap shown = Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888);
		mv.draw(new Canvas(shown));
		Bitmap mark = BitmapFactory.decodeResource(mv.getResources(), R.drawable.gpsmark);
		Point p = mv.getProjection().toPixels(g, null);
		// Compares the pixel two in from the mark image's bottom-right corner with the drawn map
		// at the point shifted half the mark's width right and 2 up. These match when the mark is
		// drawn with its bottom centre on the point.
		return shown.getPixel(p.x + mark.getWidth() / 2 - 2, p.y - 2) == mark.getPixel(mark.getWidth() - 2, mark.getHeight() - 2);
	}

	@Test
	public void j17GuidesAlongTheRouteThenStops() throws Exception {
		FytMapActivity map = openMap(R.id.sale);
		// The page opens in list mode, with the 1000 m radius in its title.
		assertEquals("周边相关小区 (1000米)", text(map, R.id.lbl_maptitle));
		int n = StubServer.requests().size();
		GPSGuideBean.PointValue p1 = fix(36.0671, 120.3826);
		// The first fix asks for prices with city qd and location lon|lat|radius; %7C is the
		// encoded '|'. flag=1 is used on the sale side.
		assertTrue(requestsSince(n).contains("GET http://stats.fangdata.example:8081/fytstat/fst_idata_price.php?city=qd&location=120.3826%7C36.0671%7C1000&flag=1"));
		assertTrue(p1.supplyPrice > 0 && p1.demandPrice > 0);
		ListView list = map.findViewById(R.id.id_lst_ha);
		// The first point lists two estates.
		assertEquals(2, list.getAdapter().getCount());
		fix(36.0700, 120.3826);
		// A fix 321 m from the last point only updates the distance label. No point is added.
		assertEquals("(距上点321米)", text(map, R.id.rent_gps_info_lastpoint_distants));
		assertEquals(1, guide().vtValues.size());
		fix(36.0890, 120.3650);
		// The second point lies far enough away, and the navigated total reads 2.9 km.
		assertEquals("已导航：2.9KM", text(map, R.id.rent_gps_info_already_navigate));
		assertEquals(2, guide().vtValues.size());
		assertEquals("延吉苑", ((ResultItem) list.getAdapter().getItem(0)).name);

		map.findViewById(R.id.id_businesspage_title_refresh_button).performClick();
		// A refresh soon after the last point is refused with a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的请求过于频繁"));
		guide().curTime -= 61000; // the refresh rule reads the wall clock, which the host does not advance
		map.findViewById(R.id.id_businesspage_title_refresh_button).performClick();
		// After curTime is moved back, the same refresh adds a third point.
		assertEquals(3, guide().vtValues.size());

		map.findViewById(R.id.btn_switchmap).performClick();
		// 1.1 s of looper time lets the switch from list to map complete.
		later(1100);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.map).getVisibility());
		assertEquals("房价导航 (周边1000米)", text(map, R.id.lbl_maptitle));
		// Locate centres the map on the newest point, (36.089, 120.365): its pixel x equals half
		// the map width.
		map.findViewById(R.id.id_businesspage_title_locate_button).performClick();
		MapView mv = map.findViewById(R.id.map);
		assertEquals(mv.getWidth() / 2, mv.getProjection().toPixels(new GeoPoint(36089000, 120365000), null).x);
		// The first point is still marked after later points and a pan.
		assertTrue(markedAt(mv, p1));

		map.findViewById(R.id.id_businesspage_title_return_button).performClick();
		assertTrue(AppHost.waitFor(map::isFinishing, 9000));
		// Leaving the page must stop the GPS bean.
		assertFalse(FytApplication.app.gpsBean.isStarted());
	}

	@Test
	public void j17FixOutsideEveryCityShowsNotSupportedAndCloses() throws Exception {
		FytMapActivity map = openMap(R.id.sale);
		later(60000);
		// The looper moves a minute first, as in fix(). This location lies outside every city the
		// app supports.
		AppHost.giveFix(39.9042, 116.4074);
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("暂不支持当前城市"), 5000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 600 ms of looper time runs the close that follows the dialog's button.
		later(600);
		assertTrue(AppHost.waitFor(map::isFinishing, 9000));
	}

	@Test
	public void j18SignalShowsLeaseAnalysisAtThePointAndBackShowsTheMap() throws Exception {
		FytMapActivity map = openMap(R.id.lease);
		// Opened from the lease tab, the page carries the lease title.
		assertEquals("GPS租金导航", text(map, R.id.id_map_view_title));
		fix(36.0890, 120.3650);
		int n = StubServer.requests().size();
		map.findViewById(R.id.id_businesspage_title_signal_button).performClick();
		AppHost.waitFor(() -> !requestsSince(n).isEmpty(), 3000);
		// The signal button's first request is the lease total chart, flag 2 in the path, at the
		// last point with a 1000 m radius.
		assertTrue(requestsSince(n).get(0).startsWith("GET http://app.realty.example:8081/fytstat/chart/2/total?"));
		assertTrue(requestsSince(n).get(0).contains("location=120.365%7C36.089%7C1000"));
		View chart = map.findViewById(R.id.fyt_chart_view);
		assertTrue(chart.isShown());
		assertEquals("租赁-总价", text(map, R.id.id_businesspage_chageable_title_text));
		// A 500 ms pause, then one full draw of the page into a bitmap so the chart's drawing code
		// runs before back is pressed.
		AppHost.waitFor(() -> false, 500);
		View page = map.getWindow().getDecorView();
		page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.waitFor(() -> false, 100);
		// Back hides the chart and shows the map layer again instead of closing the page.
		assertFalse(chart.isShown());
		assertTrue(map.findViewById(R.id.fyt_map_layer).isShown());
	}

	/** Saves the track under its name through the fav button's dialog; returns the dialog's default name. */
	private static String save(FytMapActivity map, String name) {
		map.findViewById(R.id.id_businesspage_title_fav_button).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edit = d.findViewById(R.id.nameEdit);
		String shown = edit.getText().toString();
		if (name != null)
			edit.setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A 300 ms pause lets the save and its upload start before the caller checks.
		AppHost.waitFor(() -> false, 300);
		return shown;
	}

	@Test
	public void j19FavSavesTheTrackAndRefusesAnExistingName() throws Exception {
		FytMapActivity map = openMap(R.id.sale);
		fix(36.0671, 120.3826);
		fix(36.0890, 120.3650);
		Calendar c = Calendar.getInstance();
		// The expected default name: month plus one, since Calendar months start at 0, with no
		// zero padding.
		String today = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		int n = StubServer.requests().size();
		assertEquals(today, save(map, null));
		// The favourite title wraps the name as "买卖/房屋/", name, "/GPS". Its preference key adds
		// "/Business/".
		String title = "买卖/房屋/" + today + "/GPS";
		assertTrue(map.getSharedPreferences("fav", 0).contains(title + "/Business/"));
		// The track is kept in its own preferences file, named after the title with '/' as '_',
		// under key "data" as XML that holds each point's lat and lon.
		String data = map.getSharedPreferences("买卖_房屋_" + today + "_GPS", 0).getString("data", "");
		assertTrue(data.contains("<lat>36.089</lat><lon>120.365</lon>"));
		assertTrue(AppHost.waitFor(() -> requestsSince(n).contains("POST http://members.housing.example/webservice/fytfavoritesinsert.html"), 3000));
		// The server keeps the track under the full title with type "guide".
		assertTrue(StubServer.favourites(AppHost.DEVICE_ID).stream().anyMatch(f -> title.equals(f.get("name")) && "guide".equals(f.get("type"))));

		save(map, null);
		// A second save under the same default name is refused with a dialog naming it.
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("收藏[" + today + "]已存在"));
	}

	@Test
	public void j30SavedTrackOpensFromTheCollectionTab() throws Exception {
		FytMapActivity map = openMap(R.id.sale);
		fix(36.0671, 120.3826);
		fix(36.0890, 120.3650);
		save(map, "海边");
		// A fix made after saving is not part of the saved track, so the reopened guide has only
		// the two earlier points.
		fix(36.1000, 120.4700);
		map.findViewById(R.id.id_businesspage_title_return_button).performClick();
		AppHost.waitFor(map::isFinishing, 9000);

		Activity col = tab(R.id.favorate);
		assertEquals("买卖/房屋/海边/GPS", text(col, R.id.id_collection_listview_text));
		View row = col.findViewById(R.id.id_collection_listview_text);
		// Walks up from the title text to the nearest ancestor with a click listener, since the
		// row and not the text handles the click.
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performClick();
		// The saved track opens a new map page started from the collection tab.
		FytMapActivity saved = (FytMapActivity) AppHost.follow(col);
		later(300);
		assertEquals(2, guide().vtValues.size());
		assertEquals(36.089f, guide().vtValues.lastElement().lat, 0f);
		assertTrue(guide().vtValues.lastElement().supplyPrice > 0);
		assertTrue(saved.findViewById(R.id.id_guidegraphics).isShown());
		saved.findViewById(R.id.btn_switchmap).performClick();
		later(1100);
		// After switching to the map, the mark stands at the saved track's last point.
		assertTrue(markedAt(saved.findViewById(R.id.map), guide().vtValues.lastElement()));
	}
}
