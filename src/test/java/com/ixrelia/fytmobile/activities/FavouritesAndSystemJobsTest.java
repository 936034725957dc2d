/*
 * Drives the 收藏 and 系统 tabs of the tab frame after a demo login, under HostRunner and against
 * StubServer. Favourites are seeded straight into the "fav" preferences in the key shape the app
 * keeps (title, "/", type name, "/"). restart() then resets statics and re-runs the application's
 * onCreate, so the app loads them as if at a fresh start, and favouritesTab() logs in and switches
 * tabs. The row helpers idle the main looper before reading a ListView, because rows only exist
 * once the list has laid out. Tests check on-screen titles, the chart requests StubServer logged,
 * toasts, and the favourites the server holds for AppHost.DEVICE_ID.
 */
package com.ixrelia.fytmobile.activities;

import static com.ixrelia.fytmobile.activities.AccountJobsTest.logInAs;
import static com.ixrelia.fytmobile.activities.AccountJobsTest.opened;
import static com.ixrelia.fytmobile.activities.AccountJobsTest.systemTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J29, J31 in the 收藏 tab and J32, J33 in the 系统 tab, inside the tab frame after a login. */
@RunWith(HostRunner.class)
public class FavouritesAndSystemJobsTest {
	/**
	 * Mode 0 is Context.MODE_PRIVATE. Tests seed this file before a restart and later read it back
	 * to see what the app wrote.
	 */
	private static SharedPreferences fav() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("fav", 0);
	}

	/** A favourite as BookMarkSettings keeps it in prefs "fav". */
	private static void save(BookmarkStructure.Type type, String title, String param) {
		// The structure is filled by hand and stored as its toString() under the app's key shape.
		// For Business and title "买卖/青岛 住宅/单价" the key is "买卖/青岛 住宅/单价/Business/".
		BookmarkStructure b = new BookmarkStructure();
		b.type = type;
		b.title = title;
		b.param = param;
		// commit() writes synchronously, so the entry is in place before restart() makes the
		// application read the preferences.
		fav().edit().putString(title + "/" + type.name() + "/", b.toString()).commit();
	}

	/** A new process: the app's statics as a fresh class loader has them, then the application starts again. */
	private static void restart() throws Exception {
		// Statics must be reset before onCreate runs again, or the old in-memory favourites would
		// remain and the seeded ones would not be the ones loaded.
		AppHost.coldStart();
		((FytApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	private static Activity favouritesTab() throws Exception {
		// logInAs and opened come from AccountJobsTest; the activity they give is the tab frame,
		// an ActivityGroup whose children are the tabs.
		ActivityGroup tabs = (ActivityGroup) opened(logInAs("demo", "demo123"));
		tabs.findViewById(R.id.favorate).performClick();
		AppHost.waitFor(() -> true, 0);
		// After the 收藏 button click, the group's current child is the favourites page that the
		// tests drive.
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** The rows of a list as laid out on screen. */
	private static List<View> rows(Activity a, int list) {
		// 50 ms of looper time lets the ListView lay out. getChildCount counts only rows on
		// screen, so a long list yields just its visible rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ListView l = a.findViewById(list);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < l.getChildCount(); i++)
			out.add(l.getChildAt(i));
		return out;
	}

	/**
	 * Row titles in on-screen order, as shown in id_collection_listview_text.
	 */
	private static List<String> titles(Activity a, int list) {
		List<String> out = new ArrayList<>();
		for (View row : rows(a, list))
			out.add(text(row, R.id.id_collection_listview_text));
		return out;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * All three events share one timestamp at y 100: down at x 250, move to 60, up at 40, a
	 * 210-pixel drag to the left. Each array row holds the action and then the x value.
	 */
	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 40}})
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], 100, 0));
	}

	@Test
	public void browseTheFavouritesOpenASavedAnalysisSwipeAndStar() throws Exception {
		// install comes first so the preferences written next belong to the installed application.
		AppHost.install();
		save(BookmarkStructure.Type.Business, "买卖/青岛 住宅/单价", "&producttype=11&city=qd");
		save(BookmarkStructure.Type.Rent, "租赁/青岛 商铺/总价", "&producttype=22&city=qd");
		restart();
		Activity page = favouritesTab();
		// Only the Rent entry is expected under the rent button, so favourites are split by type.
		page.findViewById(R.id.btnCollectionpageRent).performClick();
		assertEquals(List.of("租赁/青岛 商铺/总价"), titles(page, R.id.id_collection_rent_listview));
		page.findViewById(R.id.btnCollectionpageBusiness).performClick();
		// The first business row opens its saved analysis. The wait allows 10 s for the "单价"
		// result, and the logged request carries the saved param verbatim after the "?".
		rows(page, R.id.id_collection_business_listview).get(0).performClick();
		FytApplication app = (FytApplication) page.getApplication();
		assertTrue(AppHost.waitFor(() -> !app.bookmarkResultBean.getResult("单价").result.isEmpty(), 10000));
		assertTrue(StubServer.requests().contains("GET http://app.realty.example:8081/fytstat/chart/1/unit?&producttype=11&city=qd"));
		// The title's first and last parts, joined by "-", form the title bar, and the middle part
		// is the subtitle: "买卖/青岛 住宅/单价" gives "买卖-单价" and "青岛 住宅".
		assertEquals("买卖-单价", text(page.getWindow().getDecorView(), R.id.id_businesspage_chageable_title_text));
		assertEquals("青岛 住宅", text(page.getWindow().getDecorView(), R.id.id_sub_title_text));
		// A left swipe on the result view moves to the next analysis, "户型面积", which fetches the
		// area chart with the same params.
		swipeLeft(page.findViewById(R.id.id_businesspage_resultview));
		assertTrue(AppHost.waitFor(() -> text(page.getWindow().getDecorView(), R.id.id_businesspage_chageable_title_text)
				.equals("买卖-户型面积"), 5000));
		assertTrue(StubServer.requests().contains("GET http://app.realty.example:8081/fytstat/chart/1/area?&producttype=11&city=qd"));
		// The star stores the analysis now shown. Its key reuses the title's first two parts with
		// the new last part.
		page.findViewById(R.id.id_businesspage_title_collection_button).performClick();
		assertEquals("加入收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(fav().contains("买卖/青岛 住宅/户型面积/Business/"));
		// The upload to the server is matched by a name that ends in the analysis name padded with
		// spaces.
		assertTrue(AppHost.waitFor(() -> StubServer.favourites(AppHost.DEVICE_ID).stream().anyMatch(f -> f.get("name").endsWith(" 户型面积 ")), 5000));
		page.findViewById(R.id.id_businesspage_title_return_button).performClick();
		AppHost.waitFor(() -> true, 0);
		// Back on the list, the new favourite is listed after the seeded one.
		assertEquals(List.of("买卖/青岛 住宅/单价", "买卖/青岛 住宅/户型面积"), titles(page, R.id.id_collection_business_listview));
	}

	/** A favourite whose title has no '/' opens its analysis too; the title bar is left as it is. */
	@Test
	public void aFavouriteTitledWithoutSlashesOpensItsAnalysis() throws Exception {
		AppHost.install();
		save(BookmarkStructure.Type.Business, "青岛住宅单价", "&producttype=11&city=qd");
		restart();
		Activity page = favouritesTab();
		rows(page, R.id.id_collection_business_listview).get(0).performClick();
		FytApplication app = (FytApplication) page.getApplication();
		// Here the wait is on "总价" and the request is for the total chart, not the unit chart that
		// a three-part title ending in 单价 opened.
		assertTrue(AppHost.waitFor(() -> !app.bookmarkResultBean.getResult("总价").result.isEmpty(), 10000));
		assertTrue(StubServer.requests().contains("GET http://app.realty.example:8081/fytstat/chart/1/total?&producttype=11&city=qd"));
	}

	@Test
	public void deleteAFavouriteInEditMode() throws Exception {
		AppHost.install();
		save(BookmarkStructure.Type.Business, "买卖/青岛 住宅/总价", "&producttype=11&city=qd");
		save(BookmarkStructure.Type.Business, "买卖/济南 写字楼/单价", "&producttype=21&city=jn");
		restart();
		Activity page = favouritesTab();
		TextView edit = page.findViewById(R.id.deleteBtn);
		// The header button toggles its label between "删除" and "完成" to enter and leave edit mode.
		assertEquals("删除", edit.getText().toString());
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		View row = rows(page, R.id.id_collection_business_listview).get(0);
		String title = text(row, R.id.id_collection_listview_text);
		// Deletes already logged are counted first, so the later check needs exactly one more,
		// whatever earlier tests sent.
		long deletes = StubServer.requests().stream().filter(r -> r.contains("members.housing.example/webservice/fytfavoritesdelete")).count();
		// Each row has its own button with the same id as the header one. It is found inside the
		// row and must be visible only in edit mode.
		assertTrue(row.findViewById(R.id.deleteBtn).isShown());
		row.findViewById(R.id.deleteBtn).performClick();
		assertEquals("删除收藏成功", ShadowToast.getTextOfLatestToast());
		// The removed favourite's preference key is its title plus "/Business/".
		assertFalse(fav().contains(title + "/Business/"));
		// One of the two seeded rows remains.
		assertEquals(1, titles(page, R.id.id_collection_business_listview).size());
		assertTrue(AppHost.waitFor(() -> StubServer.requests().stream()
				.filter(r -> r.contains("members.housing.example/webservice/fytfavoritesdelete")).count() == deletes + 1, 5000));
		edit.performClick();
		assertEquals("删除", edit.getText().toString());
	}

	@Test
	public void aboutShowsTheVersionAndReturns() throws Exception {
		AppHost.install();
		Activity system = systemTab((ActivityGroup) opened(logInAs("demo", "demo123")));
		system.findViewById(R.id.btnSystemPageAboutButton).performClick();
		AppHost.waitFor(() -> true, 0);
		// The about text must begin with the app name, the version and a newline. The rest is not
		// checked.
		assertTrue(text(system.getWindow().getDecorView(), R.id.infoText).startsWith("城市房产 版本 1.0\n"));
		// Return must bring the system page back with its about button shown.
		system.findViewById(R.id.id_title_return_button).performClick();
		AppHost.waitFor(() -> true, 0);
		assertTrue(system.findViewById(R.id.btnSystemPageAboutButton).isShown());
	}

	@Test
	public void moreOpensTheCompanySite() throws Exception {
		AppHost.install();
		Activity system = systemTab((ActivityGroup) opened(logInAs("demo", "demo123")));
		system.findViewById(R.id.btnSystemPageMoreButton).performClick();
		// The shadow records the started intent instead of leaving the app, so the VIEW action and
		// exact site address can be read back.
		Intent view = shadowOf(system).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.realtyweb.example/", view.getDataString());
	}
}
