/*
 * Drives the logged-in tab frame under Robolectric. Each test cold-starts the app, installs and
 * logs in through AppHost, then clicks views, feeds location fixes and reads the shadows of
 * dialogs, toasts, notifications and started intents. AppHost.waitFor polls a condition up to a
 * time limit, while await also moves the main looper's clock 100 ms before each check so delayed
 * work can fire. StubServer keeps its request log and its build value across tests, so request
 * counts are read as differences and a changed build is put back in a finally block.
 */
package com.ixrelia.fytmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.MenuItemBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;
import com.ixrelia.fytmobile.protocals.Protocal_provCityList;
import com.ixrelia.fytmobile.views.NoticeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The tab frame's jobs J6-J10, from the login on, against the stand-in servers. */
@RunWith(HostRunner.class)
public class TabsJobsTest {
	/** Each test is a new start of the app: the locator singletons of an earlier test hold its application. */
	@Before
	public void freshProcess() throws Exception {
		AppHost.coldStart();
	}

	static Activity current(Activity tabs) {
		// The tab frame is an ActivityGroup, and the shown tab page is its local activity
		// manager's current activity; this changes on every tab click, so callers fetch it again
		// instead of keeping an old page.
		return ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
	}

	static String subtitle(Activity page) {
		return ((TextView) page.findViewById(R.id.id_sub_title_text)).getText().toString();
	}

	static long requests(String part) {
		// Counts every logged request whose text contains part, over the whole log; e.g. a count
		// of 3 before login and 4 after means the login made exactly one such request.
		return StubServer.requests().stream().filter(r -> r.contains(part)).count();
	}

	static void later(Duration d) {
		// The main looper is paused under Robolectric, so messages posted with a delay run only
		// when the clock is moved; this runs everything due within d.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** Waits as AppHost.waitFor does while the clock also runs (100 ms a round), as on a device. */
	static boolean await(BooleanSupplier condition, long ms) {
		return AppHost.waitFor(() -> {
			// The clock moves before the condition is read, so work scheduled up to 100 ms ahead
			// has run by each check.
			later(Duration.ofMillis(100));
			return condition.getAsBoolean();
		}, ms);
	}

	/** The tab frame after the login, its locator started (1.5 s on) and a first fix in 青岛 turned into the address. */
	static Activity loggedInWithFix() throws Exception {
		AppHost.install();
		Activity tabs = AppHost.login("demo", "demo123");
		// The locator starts 1.5 s after login, so the clock is moved past that before the fix is
		// given.
		later(Duration.ofMillis(1500));
		AppHost.giveFix(36.0671, 120.3826);
		// Turning the fix into an address is asynchronous, so the subtitle of the first page is
		// polled for up to 15 s.
		assertTrue(AppHost.waitFor(() -> subtitle(current(tabs)).equals("当前位置： 青岛市市南区"), 15000));
		return tabs;
	}

	static AlertDialog dialog(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Fails unless the latest dialog exists, is still showing and its message contains text.
		assertTrue(d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains(text));
		return d;
	}

	@Test
	public void radioButtonsSwitchTabsToTheirRootPages() throws Exception {
		AppHost.install();
		Activity tabs = AppHost.login("demo", "demo123");
		View notice = tabs.findViewById(R.id.notice);
		// Each row holds the radio button, a root view expected on the resulting page, and the
		// notice bar's visibility; the notice is only visible on the sale and lease pages, and
		// rows line up with pages by index.
		int[][] steps = {{R.id.lease, R.id.page_view_funcpage_root, View.VISIBLE},
				{R.id.favorate, R.id.page_view_collectionpage_root, View.GONE},
				{R.id.system, R.id.page_view_systempage_root, View.GONE},
				{R.id.sale, R.id.page_view_funcpage_root, View.VISIBLE}};
		Class<?>[] pages = {RentpageActivity.class, CollectionActivity.class, SystemActivity.class, BusinessActivity.class};
		// The notice must hold at least one entry first, so its visibility in the loop comes from
		// the tab switch and not from loading.
		assertTrue(await(() -> ((NoticeView) notice).size() > 0, 5000));
		for (int i = 0; i < steps.length; i++) {
			tabs.findViewById(steps[i][0]).performClick();
			// A condition that is never true just lets 100 ms pass so the tab switch completes.
			AppHost.waitFor(() -> false, 100);
			assertEquals(pages[i], current(tabs).getClass());
			assertNotNull(current(tabs).findViewById(steps[i][1]));
			assertEquals(steps[i][2], notice.getVisibility());
		}
	}

	@Test
	public void noticeShowsTheServersNoticeOnceAndOpensItsLink() throws Exception {
		AppHost.install();
		// Baseline taken before login, so only this login's notice request is counted.
		long before = requests("fytnotice.php?client=2");
		Activity tabs = AppHost.login("demo", "demo123");
		NoticeView notice = tabs.findViewById(R.id.notice);
		// A second of clock passes before checking, so one entry and one request show the notice
		// is not fetched again.
		await(() -> false, 1000);
		assertEquals(1, notice.size());
		assertEquals(1, requests("fytnotice.php?client=2") - before);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertTrue(AppHost.texts(notice).contains("青岛、济南6月房价排行已更新"));
		notice.performClick();
		AppHost.waitFor(() -> false, 100);
		// Clicking the notice starts an ACTION_VIEW intent from the tab frame carrying the entry's
		// link.
		Intent open = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.realtyweb.example/n/17", open.getDataString());
	}

	@Test
	public void newerBuildIsOfferedDownloadedAndInstalled() throws Exception {
		// Storage is mounted before install so the download can write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.install();
		Activity tabs = AppHost.login("demo", "demo123");
		// The update offer appears on its own after login, without any click.
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		dialog("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> false, 100);
		// The positive button starts UpdateService through the application, so the request is read
		// from the application's shadow.
		Intent start = shadowOf(tabs.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// Robolectric does not run a started service by itself; it is built here with the captured
		// intent and given one start command.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is polled until its content intent carries a filename extra, which
		// happens once the download has finished.
		assertTrue(AppHost.waitFor(() -> shadowOf(nm).getNotification(1) != null
				&& shadowOf(nm).getNotification(1).contentIntent != null
				&& shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().hasExtra("filename"), 10000));
		assertEquals("点击开始安装", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
		Intent shown = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		File apk = new File(shown.getStringExtra("filename"));
		// The file lands in the app's own cache directory on external storage, and must not be
		// empty.
		assertTrue(apk.getPath().endsWith("/Android/data/com.ixrelia.fytmobile/cache/fytmobile.apk"));
		assertTrue(apk.length() > 0);
		// Opening the notification's intent shows the update page; its install button asks the
		// system to install the downloaded file.
		Activity update = AppHost.start(shown);
		update.findViewById(R.id.btn_install).performClick();
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void downloadWithoutMountedStorageReportsTheFailure() throws Exception {
		AppHost.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// The service is started directly with only a url extra, so this test needs no login or
		// dialog.
		Intent start = new Intent(app, UpdateService.class).putExtra("url", "http://app.realty.example:8081/update/fytmobile.apk");
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// On failure the notification's saved intent carries errmsg instead of filename.
		assertTrue(AppHost.waitFor(() -> shadowOf(nm).getNotification(1) != null
				&& shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().hasExtra("errmsg"), 10000));
		assertEquals("更新文件下载失败！", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());
	}

	@Test
	public void manualCheckWithoutANewerBuildSaysTheVersionIsTheLatest() throws Exception {
		// Build 1 is not newer than the installed app, so no offer is made; build 2 is restored in
		// finally because other tests expect the offer.
		StubServer.setUpdateBuild(1);
		try {
			AppHost.install();
			Activity tabs = AppHost.login("demo", "demo123");
			tabs.findViewById(R.id.system).performClick();
			AppHost.waitFor(() -> false, 500);
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
			current(tabs).findViewById(R.id.btnSystemPageUpdateButton).performClick();
			// The toast appears at once on the click, before any reply from the server.
			assertEquals("正在检查更新…", ShadowToast.getTextOfLatestToast());
			assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
			dialog("当前已是最新版本");
		} finally {
			StubServer.setUpdateBuild(2);
		}
	}

	@Test
	public void saleAndLeasePagesShowTheAddressOfTheFixAndAskAgainOnRefresh() throws Exception {
		Activity tabs = loggedInWithFix();
		LocationManager lm = (LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE);
		// The locator asks the GPS provider for updates every 300000 ms (5 minutes) or 100 m.
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).stream()
				.anyMatch(r -> r.getIntervalMillis() == 300000 && r.getMinUpdateDistanceMeters() == 100));
		tabs.findViewById(R.id.lease).performClick();
		AppHost.waitFor(() -> false, 100);
		assertEquals("当前位置： 青岛市市南区", subtitle(current(tabs)));
		current(tabs).findViewById(R.id.id_businesspage_title_refresh_button).performClick();
		// The refresh button replaces the subtitle at once with a waiting text; only the next fix
		// brings a new district.
		assertEquals("正在获取地址…", subtitle(current(tabs)));
		AppHost.giveFix(36.1450, 120.4327);
		assertTrue(AppHost.waitFor(() -> subtitle(current(tabs)).equals("当前位置： 青岛市李沧区"), 15000));
	}

	@Test
	public void fixInTheOtherCitySwitchesTheAppToIt() throws Exception {
		Activity tabs = loggedInWithFix();
		FytApplication app = (FytApplication) tabs.getApplication();
		Activity sale = current(tabs);
		sale.findViewById(R.id.btn_BusinessRent_housePriceChart).performClick();
		AppHost.waitFor(() -> false, 200);
		// Opening the price chart moves the sale tab's page index to 1000000003; after the city
		// switch it is back at 1000000000, its root page.
		assertEquals(1000000003, app.getPageViewIndex(BusinessActivity.class.getName()));
		long menus = requests("/fytm/menuitems.xml");
		// Five minutes, the requested update interval, pass before the fix in the other city.
		later(Duration.ofMinutes(5));
		AppHost.giveFix(36.6512, 117.1201);
		// isRebuildding drops when the rebuild ends; the saved city name shows which city it
		// switched to.
		assertTrue(AppHost.waitFor(() -> !app.isRebuildding && "济南".equals(app.sharedPreferences.getString("SpinnerCityName", "")), 10000));
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
		assertEquals("所选城市已自动切换到\"济南市,所有数据将重新加载,请稍后重试!", ShadowToast.getTextOfLatestToast());
		// A city switch fetches the menu items exactly once.
		assertEquals(menus + 1, requests("/fytm/menuitems.xml"));
		assertEquals("jn", app.cityCode);
		assertEquals(1000000000, app.getPageViewIndex(BusinessActivity.class.getName()));
		assertNotNull(sale.findViewById(R.id.page_view_funcpage_root));
	}

	@Test
	public void aCitySwitchRefillsTheFavouriteListsOnTheUiThread() throws Exception {
		AppHost.install();
		FytApplication app = FytApplication.app;
		// The rebuild reads the city list and menu, which are filled here because this test does
		// not log in.
		app.citylist = new Protocal_provCityList().getCityList();
		app.menuitem = new MenuItemBean();
		List<Thread> clearedOn = new ArrayList<>();
		// The subclass records the thread of every clear call, so the test can see where the
		// favourite list is refilled.
		app.business_arraylist = new ArrayList<String>() {
			@Override
			public void clear() {
				clearedOn.add(Thread.currentThread());
				super.clear();
			}
		};
		app.rebuildDataByCityChanged("济南");
		assertTrue(AppHost.waitFor(() -> !app.isRebuildding, 10000));
		// Extra time lets UI work posted at the end of the rebuild run after the flag drops; the
		// list must then have been cleared once, on the main thread.
		AppHost.waitFor(() -> false, 200);
		assertEquals(List.of(Looper.getMainLooper().getThread()), clearedOn);
	}
}
