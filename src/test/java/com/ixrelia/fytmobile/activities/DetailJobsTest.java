/*
 * Exercises ShowResultActivity and the screens it opens against the stub server. freshProcess
 * installs the app, sets mark to the number of requests so far, cold-starts the app and sets the
 * city code. The screen is built from a Bundle of SearchType, SearchDetail and GPS fields, then
 * driven by tapping rows and row buttons. settle runs after each step: it waits for the progress
 * dialog to close and idles the looper for half a second. Activities the screen starts are taken
 * with started and run with AppHost.start. Results are handed back by hand with returnResult,
 * since Robolectric only records them.
 */
package com.ixrelia.fytmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import cn.ixrelia.android.comm.IMEIInfo;
import cn.ixrelia.android.httpholder.HttpHolder;
import cn.ixrelia.android.resultitem.DistrictItem;
import cn.ixrelia.android.resultitem.HAItem;
import cn.ixrelia.android.resultitem.ResultItem;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.ConfigBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** J20–J28 and the listing search J34: ShowResultActivity and the screens it opens, against the stub server. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailJobsTest {
	/**
	 * Kept so that j28 can pause and stop the screen, which is when the bookmark file gets
	 * written.
	 */
	ActivityController<ShowResultActivity> shown;
	/**
	 * The index in StubServer.requests() where this test's requests begin; asked looks only from
	 * here on.
	 */
	static int mark;

	@Before
	public void freshProcess() throws Exception {
		AppHost.install();
		mark = StubServer.requests().size();
		AppHost.coldStart();
		FytApplication.app.cityCode = "qd"; // as login leaves it for the saved city 青岛
	}

	ShowResultActivity open(Bundle b) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ShowResultActivity.class).putExtras(b);
		// setup takes the activity through create, start, resume and visible before settle begins
		// waiting on its progress dialog.
		shown = Robolectric.buildActivity(ShowResultActivity.class, in).setup();
		return settle(shown.get());
	}

	/** As the map screen's estate list opens an estate (FytMapActivity's item click). */
	ShowResultActivity estate(String id) {
		// SearchType 3 with SearchDetail true opens the detail of detailItem. Only the id is set
		// here; the fythadetail request that j20 checks asks for that id.
		HAItem item = new HAItem();
		item.id = id;
		FytApplication.app.detailItem = item;
		Bundle b = new Bundle();
		b.putInt("SearchType", 3);
		b.putBoolean("SearchDetail", true);
		return open(b);
	}

	/** Lets the answers arrive and the slides end, as the screen does while the user looks. */
	static ShowResultActivity settle(ShowResultActivity a) {
		// A null progressdlg means no progress dialog was ever shown, so there is nothing to wait
		// for.
		AppHost.waitFor(() -> a.progressdlg == null || !a.progressdlg.isShowing(), 8000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return a;
	}

	static String title(Activity a) {
		return AppHost.texts(a.findViewById(R.id.txt_title)).trim();
	}

	static ListView list(ShowResultActivity a) {
		return a.topListView;
	}

	static View row(ListView l, int pos) {
		// setSelection only asks to scroll, so the wait lets layout run until pos is among the
		// visible children. getChildAt counts only those children: with the first visible position
		// at 5, pos 7 is child 2.
		l.setSelection(pos);
		AppHost.waitFor(() -> pos >= l.getFirstVisiblePosition() && pos <= l.getLastVisiblePosition(), 2000);
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/** The first row that shows the text (or is of the class so named), scrolled into view. */
	static View rowWith(ListView l, String text) {
		// Every position is scrolled into view in turn, because off-screen rows have no view to
		// read. Matching the class name finds rows that draw their content, such as
		// RelateHADetailItem.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = row(l, i);
			if (AppHost.texts(v).contains(text) || v.getClass().getName().contains(text))
				return v;
		}
		throw new AssertionError("no row with " + text);
	}

	static ShowResultActivity tapRow(ShowResultActivity a, int pos) {
		ListView l = list(a);
		// The row's view is passed with its position as both position and id, as the list does on
		// a tap.
		l.performItemClick(row(l, pos), pos, pos);
		return settle(a);
	}

	static ShowResultActivity tap(ShowResultActivity a, String rowText, int button) {
		rowWith(list(a), rowText).findViewById(button).performClick();
		return settle(a);
	}

	static ShowResultActivity back(ShowResultActivity a) {
		// A full press of down and up, so handling on either half of the press sees it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return settle(a);
	}

	static AlertDialog alert() {
		// Checking isShowing keeps a box that was already dismissed from being taken as the
		// current one.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	static Intent started(Activity a) {
		AppHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 2000);
		// getNextStartedActivity removes the intent it returns, so each call moves on to the next
		// started activity.
		return shadowOf(a).getNextStartedActivity();
	}

	static String sn() {
		// The sn parameter in the expected requests is the value IMEIInfo gives.
		return IMEIInfo.getInstance().imei();
	}

	static boolean asked(String request) {
		List<String> all = StubServer.requests();
		// Only requests from mark on count, and a request must match as whole text.
		return all.subList(mark, all.size()).contains(request);
	}

	@Test
	public void j20EstateDetailFromTheMapListThenBackPopsAndCloses() throws Exception {
		ShowResultActivity a = estate("ha1001");
		ResultItem item = FytApplication.app.detailItem;
		assertEquals("楼盘小区-详细", title(a));
		assertTrue(asked("GET http://qd.realty.example/webservice/fythadetail.html?id=ha1001&sn=" + sn()));
		// item.img is filled after the page shows, so the test waits up to 5 s for it.
		assertTrue(AppHost.waitFor(() -> item.img != null, 5000));
		assertTrue(AppHost.texts(list(a)).contains("海景花园\n"));

		tap(a, "行政区:", R.id.btn_detail);
		assertEquals("行政区-详细", title(a));
		DistrictItem d = item.district;
		assertTrue(AppHost.waitFor(() -> d.saleimage != null && d.leaseimage != null, 5000));
		assertTrue(AppHost.texts(list(a)).contains("二手房均价"));

		// Back pops one level of the screen's own stack: from the district back to the estate,
		// which leaves one adapter in vtAdapters. A Back at the first level finishes the screen.
		back(a);
		assertEquals("楼盘小区-详细", title(a));
		assertEquals(1, a.bean.vtAdapters.size());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void j21StreetAndRelatedEstatesOpenEachALevelDeeper() throws Exception {
		ShowResultActivity a = tap(estate("ha1001"), "位置:", R.id.btn_detail);
		assertEquals("道路-详细", title(a));
		assertTrue(AppHost.texts(list(a)).contains("香港中路 相关小区"));
		tapRow(a, 1);
		assertEquals("楼盘小区-详细", title(a));
		// Three levels are stacked now: the estate, the street and the related estate.
		assertEquals(3, a.bean.vtAdapters.size());
		// Two Backs return to the first estate, where the related-estate grid is found.
		back(back(a));

		// the related-estate grid of the 周边环境 box is drawn: its first category is tapped where it is drawn
		View grid = rowWith(list(a), "RelateHADetailItem");
		long t = SystemClock.uptimeMillis();
		// a press that the list takes over for scrolling opens nothing
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 50, 0));
		// Both events fall at the same spot (40,50), so the grid sees a press, not a drag. The
		// CANCEL is what a parent list sends when it claims the gesture.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 40, 50, 0));
		settle(a);
		assertEquals("楼盘小区-详细", title(a));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 50, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 50, 0));
		settle(a);
		assertEquals("相关小区", title(a));
		// The related-estate list holds the stub's three estates.
		assertEquals(3, list(a).getAdapter().getCount());
		tapRow(a, 0);
		assertEquals("楼盘小区-详细", title(a));
		assertTrue(AppHost.texts(list(a)).contains("东海公寓"));
	}

	@Test
	public void j22EstateListingsOpenTheirDetails() throws Exception {
		ShowResultActivity a = tap(estate("ha1001"), "查询本小区二手房", R.id.btn_moresale);
		assertEquals("二手房", title(a));
		// Asks for page 1, 40 per page, filtered by this estate and proptype 11.
		assertTrue(asked("GET http://qd.realty.example/webservice/fytsalelist.html?page=1&percount=40&ha=ha1001&proptype=11&sn="
				+ sn()));
		assertEquals(4, list(a).getAdapter().getCount());
		tapRow(a, 0);
		assertEquals("二手房-详细", title(a));
		assertTrue(AppHost.texts(list(a)).contains("总价:"));
		tap(a, "小区:", R.id.btn_detail);
		assertEquals("楼盘小区-详细", title(a));

		// Three Backs pop the estate opened from the listing, the listing detail and the sale
		// list, back to the first estate.
		back(back(back(a)));
		tap(a, "查询本小区租房", R.id.btn_morelease);
		assertEquals("租房", title(a));
		tapRow(a, 0);
		assertEquals("租房-详细", title(a));
		assertTrue(AppHost.texts(list(a)).contains("租金:"));
	}

	@Test
	public void j23PhotoGalleryShowsThumbnailsAndTheSelectedImageFromTheCache() throws Exception {
		ShowResultActivity a = estate("ha1001");
		ResultItem item = FytApplication.app.detailItem;
		// The image row starts ImageViewActivity through an intent, which started picks up and
		// AppHost.start runs.
		rowWith(list(a), "共有3张图片").findViewById(R.id.imageview).performClick();
		ImageViewActivity g = (ImageViewActivity) AppHost.start(started(a));
		// Waits until all three image entries are listed, the third's thumbnail is cached and the
		// first's big image is cached.
		assertTrue(AppHost.waitFor(() -> item.lstImages != null && item.lstImages.size() == 3
				&& item.lstImages.get(2).smallfilename != null && item.lstImages.get(0).bigfilename != null, 8000));
		assertTrue(asked("GET http://qd.realty.example/webservice/fythaimages.html?id=ha1001"));
		assertNotNull(((ImageView) g.imageSwitcher.getCurrentView()).getDrawable());
		// Big images are written under the app's folder in the shared Android/data cache path.
		assertTrue(item.lstImages.get(0).bigfilename.contains("/Android/data/com.ixrelia.fytmobile/cache/"));

		// Selecting the second thumbnail is what fetches its big image, so that request is checked
		// only after the selection.
		g.gallery.setSelection(1);
		assertTrue(AppHost.waitFor(() -> item.lstImages.get(1).bigfilename != null, 5000));
		assertTrue(asked("GET http://img.realty.example/ha/ha1001_2b.jpg"));
	}

	@Test
	public void aDownloadTheServerAnswersWithAnErrorStatusIsReportedAsFailed() throws Exception {
		// The one-element array lets the lambda store the error code; -1 means the callback has
		// not run yet.
		int[] status = { -1 };
		int id = HttpHolder.getInstance().get("http://img.realty.example/ha/none.jpg", (i, err) -> status[0] = err, false);
		assertTrue(AppHost.waitFor(() -> status[0] != -1, 8000));
		// The callback's error argument is 1, and the stored result status is DownloadError.
		assertEquals(1, status[0]);
		assertEquals(HttpHolder.emDownStatus.DownloadError, HttpHolder.getInstance().getResult(id).status);
	}

	@Test
	public void j24ShowMapHandsTheLocationToAMapAppOrSaysThereIsNone() throws Exception {
		ShowResultActivity a = estate("ha1001");
		rowWith(list(a), "位置:").findViewById(R.id.btn_showmap).performClick();
		Intent map = started(a);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo URI carries the estate's latitude, longitude and name as the query, so any app
		// that handles ACTION_VIEW on geo can take it.
		assertEquals("geo:36.0671,120.3821?q=海景花园", map.getData().toString());

		// checkActivities(true) makes Robolectric refuse to start an activity that nothing
		// handles. The screen then shows its message that no map app is present.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		rowWith(list(a), "位置:").findViewById(R.id.btn_showmap).performClick();
		assertTrue(AppHost.texts(alert().getWindow().getDecorView()).contains(a.getString(R.string.noGoogleMap)));
	}

	@Test
	public void j25CallConfirmsOneNumberAndPicksAmongSeveral() throws Exception {
		ShowResultActivity a = estate("ha1001");
		// A row with one number asks for confirmation in an alert and then dials with ACTION_CALL.
		tap(a, "海景物业", R.id.btn_phonecall);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = started(a);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:0532-81234567", call.getData().toString());

		tapRow(tap(a, "查询本小区二手房", R.id.btn_moresale), 0);
		tap(a, "张先生", R.id.btn_phonecall);
		// A row with several numbers shows a list box first. Picking row 1 opens a confirm box
		// naming that number, and the short wait lets the second box appear before it is read.
		ListView picker = alert().getListView();
		picker.performItemClick(row(picker, 1), 1, 1);
		AppHost.waitFor(() -> false, 100);
		assertTrue(AppHost.texts(alert().getWindow().getDecorView()).contains("0532-80000000?"));
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("tel:0532-80000000", started(a).getData().toString());
	}

	@Test
	public void j26SmsIsSentThroughSmsManagerAndItsResultReported() throws Exception {
		ShowResultActivity a = tap(estate("ha1001"), "海景物业", R.id.btn_sendsms);
		SendSmsActivity s = (SendSmsActivity) AppHost.start(started(a));
		assertEquals("0532-81234567", ((EditText) s.findViewById(R.id.edit_phonenumber)).getText().toString());
		String text = "我在[城市房产]网站,看到您发布的房源[海景花园],十分感兴趣";
		assertEquals(text, ((EditText) s.findViewById(R.id.edit_content)).getText().toString());

		s.findViewById(R.id.btn_sendsms).performClick();
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0532-81234567", sent.getDestinationAddress());
		assertEquals(text, sent.getText());
		sent.getSentIntent().send(s, Activity.RESULT_OK, null); // the radio reports the send
		// The screen only toasts and finishes once the sent intent reports RESULT_OK.
		assertTrue(AppHost.waitFor(s::isFinishing, 2000));
		assertEquals("短信已发送", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j26TextLongerThanOneSmsGoesInParts() throws Exception {
		// Started with a number only; the text is typed over the content field afterwards.
		SendSmsActivity s = (SendSmsActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SendSmsActivity.class)
				.putExtra("number", "0532-81234567"));
		String text = "我在[城市房产]网站,看到您发布的房源[海景花园],十分感兴趣。请问这套房子现在还在出售吗?价格是否还能商量?"
				+ "我周末有空,想约个时间去现场看看房子,方便的话请回复我,谢谢!";
		((EditText) s.findViewById(R.id.edit_content)).setText(text);
		s.findViewById(R.id.btn_sendsms).performClick();
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertNotNull(sent);
		assertEquals("0532-81234567", sent.getDestinationAddress());
		// A text longer than one SMS goes through the multipart call, and the parts joined give
		// back the text unchanged.
		assertTrue(sent.getParts().size() > 1);
		assertEquals(text, String.join("", sent.getParts()));
	}

	@Test
	public void j27AddContactInsertsTheNameAndEveryNumber() throws Exception {
		ShowResultActivity a = tapRow(tap(estate("ha1001"), "查询本小区二手房", R.id.btn_moresale), 0);
		tap(a, "张先生", R.id.btn_addphonebook);
		AddContactActivity c = (AddContactActivity) AppHost.start(started(a));
		// The row's numbers are joined by commas in the field, the mobile first.
		assertEquals("13800000000,0532-80000000", ((EditText) c.findViewById(R.id.edit_phonenumber)).getText().toString());
		c.findViewById(R.id.btn_addcontact).performClick();
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(c.getContentResolver()).getInsertStatements();
		// Three inserts for one name and two numbers: the first carries the name, the third the
		// second number.
		assertEquals(3, rows.size());
		assertEquals("张先生", rows.get(0).getContentValues().getAsString("name"));
		assertEquals("0532-80000000", rows.get(2).getContentValues().getAsString("number"));
		assertEquals(c.getString(R.string.addSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
	}

	@Test
	public void j28BookmarkedListingShowsBookmarkedAfterTheAppStartsAgain() throws Exception {
		ShowResultActivity a = tapRow(tap(estate("ha1001"), "查询本小区二手房", R.id.btn_moresale), 0);
		// On a listing detail, the title bar's right button is the bookmark toggle.
		ToggleButton toggle = a.findViewById(R.id.btn_right);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(toggle.isChecked());
		// Pausing and stopping the screen is what writes bookmark.dat, so the file check comes
		// after them.
		shown.pause().stop();
		assertTrue(new File(a.getFilesDir(), "bookmark.dat").exists());

		// After the cold start, the checked state below can only come from the bookmark file that
		// was written.
		AppHost.coldStart();
		a = tapRow(tap(estate("ha1001"), "查询本小区二手房", R.id.btn_moresale), 0);
		assertTrue(((ToggleButton) a.findViewById(R.id.btn_right)).isChecked());
		a.findViewById(R.id.btn_right).performClick();
		// Tapping the toggle again removes the bookmark and says so in a toast.
		assertEquals("已从收藏删除", ShadowToast.getTextOfLatestToast());
	}

	static ShowResultActivity menuConditions(ShowResultActivity a) {
		// Runs options-menu item 1 as a menu press would. That item starts the condition editor
		// for a result, and true means it was handled.
		assertTrue(a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0));
		return a;
	}

	/** The child finishes with its result and the system hands it to the activity that asked. */
	static void returnResult(Activity child, Activity parent) {
		// receiveResult needs the intent the parent sent with startActivityForResult, taken from
		// the parent's record.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static Dialog dialogOf(View button) {
		button.performClick();
		// getLatestDialog is the last dialog created, which is the one this click opens.
		return ShadowDialog.getLatestDialog();
	}

	static void ok(Dialog d) {
		d.findViewById(R.id.btn_ok).performClick();
		// Idling runs the work the OK click posted before the test reads the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void fill(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	@Test
	public void j34SearchWithConditionsFromTheEditor() throws Exception {
		Bundle b = new Bundle();
		b.putInt("SearchType", 1);
		b.putBoolean("SearchDetail", false);
		ShowResultActivity a = open(b);
		assertEquals("二手房", title(a));
		// With no conditions set, the condition line shows only the property type.
		assertEquals("住宅", AppHost.texts(a.findViewById(R.id.txt_condition)).trim());
		assertEquals(20, list(a).getAdapter().getCount());
		assertTrue(asked("GET http://qd.realty.example/webservice/fytsalelist.html?page=1&percount=40&proptype=11&sn=" + sn()));

		menuConditions(a);
		// peek leaves the editor's intent recorded, so returnResult can later find it.
		ConditionSet2Activity c = (ConditionSet2Activity) AppHost.start(shadowOf(a).peekNextStartedActivityForResult().intent);
		Dialog area = dialogOf(c.findViewById(R.id.btn_area));
		((Spinner) area.findViewById(R.id.cbo_district)).setSelection(1);
		ok(area);
		assertEquals("市南区", ((android.widget.Button) c.findViewById(R.id.btn_area)).getText().toString());

		area = dialogOf(c.findViewById(R.id.btn_area));
		// Switching the area type brings up the estate-name field; tapping it starts the name
		// picker for a result.
		area.findViewById(R.id.btn_switchareatype).performClick();
		area.findViewById(R.id.edit_haname).performClick();
		ChooseHANameActivity ch = (ChooseHANameActivity) AppHost.start(shadowOf(c).peekNextStartedActivityForResult().intent);
		((EditText) ch.findViewById(R.id.edit_haname)).setText("海景");
		assertTrue(AppHost.waitFor(() -> ch.lstsuggest.getAdapter() instanceof ChooseHANameActivity.SuggestHAAdapter, 5000));
		ch.lstsuggest.performItemClick(row(ch.lstsuggest, 0), 0, 0);
		returnResult(ch, c);
		((Spinner) area.findViewById(R.id.cbo_range)).setSelection(1);
		ok(area);

		Dialog price = dialogOf(c.findViewById(R.id.btn_price));
		// A lower bound of 200 above an upper bound of 100 is refused: the dialog stays open and
		// an alert says the value is invalid.
		fill(price, R.id.edit_1, "200");
		fill(price, R.id.edit_2, "100");
		ok(price);
		assertTrue(price.isShowing());
		assertTrue(AppHost.texts(alert().getWindow().getDecorView()).contains("您输入的值无效"));
		fill(price, R.id.edit_1, "100");
		fill(price, R.id.edit_2, "200");
		ok(price);
		assertFalse(price.isShowing());

		c.findViewById(R.id.btn_search).performClick();
		// Searching saves the conditions to finders.dat before the editor returns.
		assertTrue(new File(c.getFilesDir(), "finders.dat").exists());
		returnResult(c, a);
		settle(a);
		assertEquals("海景花园(500M)/住宅/100-200万", AppHost.texts(a.findViewById(R.id.txt_condition)).trim());
		// %7C is the encoded |, so location is estate id|range in metres, and the prices are sent
		// as typed.
		assertTrue(asked("GET http://qd.realty.example/webservice/fytsalelist.html?page=1&percount=40&location=ha1001%7C500"
				+ "&proptype=11&price1=100&price2=200&sn=" + sn()));
		assertEquals(3, list(a).getAdapter().getCount());
		AppHost.coldStart();
		// After a cold start, the saved finder for search type 1 still holds 100-200 at index 10.
		assertEquals("100-200", ConfigBean.Inst().getDefaultFinder(1).get(10));
	}

	static int suggestions(ChooseHANameActivity ch, String keyword) {
		((EditText) ch.findViewById(R.id.edit_haname)).setText(keyword);
		// Waits until the suggestion adapter has replaced whatever adapter was there.
		assertTrue(AppHost.waitFor(() -> ch.lstsuggest.getAdapter() instanceof ChooseHANameActivity.SuggestHAAdapter, 5000));
		return ch.lstsuggest.getAdapter().getCount();
	}

	@Test
	public void estatePickerShowsTheAnswerOfAKeywordTypedAgain() throws Exception {
		ChooseHANameActivity ch = (ChooseHANameActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ChooseHANameActivity.class));
		// Typing 海 again after 海景 must show the 3 answers for 海, not the single answer from the
		// latest search.
		assertEquals(3, suggestions(ch, "海"));
		assertEquals(1, suggestions(ch, "海景"));
		assertEquals(3, suggestions(ch, "海"));
	}

	@Test
	public void estatePickerAsksAgainAfterAFailedSearch() throws Exception {
		ChooseHANameActivity ch = (ChooseHANameActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ChooseHANameActivity.class));
		FytApplication.app.cityCode = "zz"; // a server the device cannot reach
		((EditText) ch.findViewById(R.id.edit_haname)).setText("海");
		// The downloading adapter going away marks the end of the failed search.
		assertTrue(AppHost.waitFor(() -> !(ch.lstsuggest.getAdapter() instanceof ChooseHANameActivity.DownloadingAdapter), 5000));
		FytApplication.app.cityCode = "qd";
		((EditText) ch.findViewById(R.id.edit_haname)).setText("");
		assertEquals(3, suggestions(ch, "海"));
	}

	/** A lease search within 1 km of a point in 青岛, as the GPS analysis opens it. */
	static Bundle gpsLeaseSearch() {
		Bundle b = new Bundle();
		b.putInt("SearchType", 2);
		b.putBoolean("UseGPS", true);
		b.putFloat("lat", 36.0671f);
		b.putFloat("lon", 120.3826f);
		// range 1 is one km, which goes out as 1000 in the request.
		b.putInt("range", 1);
		return b;
	}

	@Test
	public void j34GpsSearchKeepsItsPlaceInTheEditor() throws Exception {
		ShowResultActivity a = open(gpsLeaseSearch());
		assertEquals("租房", title(a));
		assertEquals("GPS(1KM)/住宅", AppHost.texts(a.findViewById(R.id.txt_condition)).trim());

		menuConditions(a);
		ConditionSet2Activity c = (ConditionSet2Activity) AppHost.start(shadowOf(a).peekNextStartedActivityForResult().intent);
		// In a GPS search the area button is disabled; the place stays the GPS point.
		assertFalse(c.findViewById(R.id.btn_area).isEnabled());
		((Spinner) c.findViewById(R.id.cbo_sharerent)).setSelection(1);
		c.findViewById(R.id.btn_search).performClick();
		returnResult(c, a);
		settle(a);
		assertEquals("GPS(1KM)/住宅/合租", AppHost.texts(a.findViewById(R.id.txt_condition)).trim());
		// For GPS the location is lon|lat|metres: 120.3826|36.0671|1000.
		assertTrue(asked("GET http://qd.realty.example/webservice/fytleaselist.html?page=1&percount=40&location=120.3826%7C36.0671%7C1000"
				+ "&proptype=11&leasecode=1&sn=" + sn()));
		assertEquals(1, list(a).getAdapter().getCount());
	}

	@Test
	public void j34GpsEditorMadeAgainOnRotationKeepsItsConditions() throws Exception {
		ShowResultActivity a = open(gpsLeaseSearch());
		menuConditions(a);
		ActivityController<ConditionSet2Activity> c = Robolectric.buildActivity(ConditionSet2Activity.class,
				shadowOf(a).peekNextStartedActivityForResult().intent).setup();
		String area = ((android.widget.Button) c.get().findViewById(R.id.btn_area)).getText().toString();
		// recreate destroys and rebuilds the editor, as a rotation does, and the area label must
		// come back the same.
		c.recreate();
		assertEquals(area, ((android.widget.Button) c.get().findViewById(R.id.btn_area)).getText().toString());
		c.get().findViewById(R.id.btn_search).performClick();
		// Search still finishes the rebuilt editor.
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void smsAndContactFormsRefuseAnEmptyField() throws Exception {
		// Cleared so that the null check below concerns only this test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SendSmsActivity.class);
		SendSmsActivity s = (SendSmsActivity) AppHost.start(in);
		s.findViewById(R.id.btn_sendsms).performClick();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(s.getString(R.string.pleaseEnterPhoneNumberAndSmsText), ShadowToast.getTextOfLatestToast());

		// The same intent object is reused for the contact form, with a number but no name.
		in.setClass(RuntimeEnvironment.getApplication(), AddContactActivity.class).putExtra("number", "13800000000");
		AddContactActivity c = (AddContactActivity) AppHost.start(in);
		c.findViewById(R.id.btn_addcontact).performClick();
		assertTrue(shadowOf(c.getContentResolver()).getInsertStatements().isEmpty());
		assertEquals(c.getString(R.string.phoneNumAndNameNull), ShadowToast.getTextOfLatestToast());
		// A refused contact form stays open.
		assertFalse(c.isFinishing());
	}
}
