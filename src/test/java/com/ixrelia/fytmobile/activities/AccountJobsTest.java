/*
 * Drives the account screens end to end in the host runner. Each test installs the app with
 * AppHost.install, launches or starts an activity and acts on its views. It then checks the
 * dialogs shown, the activity started next, the shared preferences and the requests StubServer
 * recorded. logInAs marks today's update check as done, types the credentials and presses login.
 * dialog waits for a box that is not a progress dialog, and press clicks a button and then clears
 * the record of alerts. opened waits until the given activity starts another and then moves to it
 * through AppHost.follow.
 */
package com.ixrelia.fytmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/** J1–J5 from the launcher, against the stub server; then the login answers and the registration form's checks. */
@RunWith(HostRunner.class)
public class AccountJobsTest {
	/**
	 * Opens the preference file the app writes, in private mode (0). Tests use it to seed and
	 * inspect uid, pwd and the per-user registration keys such as uid + "sex".
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("fyt_settings", 0);
	}

	/** The box on screen now (progress boxes aside), waiting for it up to 10 s. */
	static AlertDialog dialog() {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded here. Otherwise a spinner
		// shown during a request would be returned in place of the answer box. On timeout the
		// latest alert is returned as it is, possibly null.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		// String.valueOf turns a null message into the text "null", so a box with no message fails
		// the assertion instead of throwing.
		return String.valueOf(shadowOf(d).getMessage());
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Clearing the alert record means the next dialog() call waits for a new box and cannot
		// return the one just pressed.
		ShadowAlertDialog.reset();
		AppHost.waitFor(() -> true, 0);
	}

	/** The activity the given one starts next, once it starts it (10 s at most), or null. */
	static Activity opened(Activity from) throws Exception {
		// peekNextStartedActivity only looks and does not remove the intent, so AppHost.follow can
		// still take it.
		AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
		return AppHost.follow(from);
	}

	/** The login page with uid and pwd typed in and the login button pressed (the daily update check ran today). */
	static Activity logInAs(String uid, String pwd) throws Exception {
		// Written with commit before launch, so the value is already stored when the page reads it
		// at start-up.
		prefs().edit().putLong(SharedPreferencesStrings.STR_LAST_CHECK_UPDATE_TIME, System.currentTimeMillis()).commit();
		Activity home = AppHost.launch();
		AppHost.waitFor(() -> true, 0);
		type(home, R.id.edit_userid, uid);
		type(home, R.id.edit_pwd, pwd);
		home.findViewById(R.id.btn_homepage_login).performClick();
		return home;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens the options menu as the device does and picks its only item. */
	static void menuExit(Activity a) {
		// RoboMenu is Robolectric's in-memory menu, and onPrepareOptionsMenu fills it the way the
		// device menu would be filled. The title check makes sure item 0 is the exit item before
		// it is selected.
		Menu m = new RoboMenu(a);
		a.onPrepareOptionsMenu(m);
		assertEquals("退出", m.getItem(0).getTitle());
		a.onOptionsItemSelected(m.getItem(0));
	}

	static Activity systemTab(ActivityGroup tabs) {
		// Clicks the system tab's indicator and returns the activity that the tab group's
		// LocalActivityManager is showing now.
		tabs.findViewById(R.id.system).performClick();
		AppHost.waitFor(() -> true, 0);
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void logInSavesTheAccountAndTheNextStartLogsInByItself() throws Exception {
		// Every test here calls AppHost.install before anything else.
		AppHost.install();
		Activity home = logInAs("demo", "demo123");
		Activity tabs = opened(home);
		assertTrue(tabs instanceof TabFrameworkActivity);
		// Once the tab frame opens, the login page has finished itself.
		assertTrue(home.isFinishing());
		assertEquals(4, ((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
		// The password goes out as the encoded value shown, not as the typed text, and the city is
		// qd.
		assertTrue(StubServer.requests().toString().contains("uid=demo&pwd=62CC2D8B4BF2D8728120D052163A77DF&city=qd&"));
		assertEquals("demo", prefs().getString("uid", ""));
		assertEquals("demo123", prefs().getString("pwd", ""));
		// A second launch with uid and pwd already saved goes straight to the tab frame, with
		// nothing typed.
		assertTrue(opened(AppHost.launch()) instanceof TabFrameworkActivity);
	}

	@Test
	public void registerAndLogInWithTheNewAccount() throws Exception {
		AppHost.install();
		Activity home = AppHost.launch();
		AppHost.waitFor(() -> true, 0);
		home.findViewById(R.id.btn_homepage_registe).performClick();
		Activity reg = AppHost.follow(home);
		// The time modulo 100000000 keeps the name to at most eight digits after u. For example,
		// 1700012345678 gives u12345678, nine characters, which fits the 4-16 rule the form
		// checks.
		String uid = "u" + System.currentTimeMillis() % 100000000;
		fillForm(reg, uid);
		((Spinner) reg.findViewById(R.id.cbo_Sex)).setSelection(1);
		reg.findViewById(R.id.btn_registe_ok).performClick();
		AlertDialog ok = dialog();
		assertEquals("恭喜！注册成功！", shadowOf(ok).getTitle());
		// State 0 is one of the two answers that let the user in (see
		// onlyAnswers0And1LetTheUserIn).
		assertEquals(0, StubServer.accountState(uid));
		press(ok, AlertDialog.BUTTON_POSITIVE);
		assertTrue(reg.isFinishing());
		assertEquals("女士", prefs().getString(uid + "sex", ""));
		// Robolectric only records started activities, so the registration page's result code is
		// handed back to the login page by hand. That result is what leads it on to the tab frame.
		shadowOf(home).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), null);
		assertTrue(opened(home) instanceof TabFrameworkActivity);
		assertEquals(uid, prefs().getString("uid", ""));
	}

	private static void fillForm(Activity reg, String uid) {
		type(reg, R.id.edit_UserID, uid);
		type(reg, R.id.edit_PWD1, "secret1");
		type(reg, R.id.edit_PWD2, "secret1");
		type(reg, R.id.edit_Name, "张三");
		type(reg, R.id.edit_Email, "zs@mail.example");
		type(reg, R.id.edit_Phone, "13900001234");
	}

	@Test
	public void updateARejectedRegistrationThenLogIn() throws Exception {
		AppHost.install();
		StubServer.addAccount("rej5", "rej5pwd");
		// The account exists, but the server answers 3006 with a reason. The registration fields
		// saved under keys prefixed with the uid are what the form reads back.
		StubServer.setAccountState("rej5", 3006, "电话号码无效");
		prefs().edit().putString("rej5name", "赵强").putString("rej5email", "zq@mail.example").putString("rej5phone", "12345")
				.putString("rej5sex", "女士").putString("rej5work", "银行").commit();
		Activity home = logInAs("rej5", "rej5pwd");
		AlertDialog rejected = dialog();
		assertTrue(message(rejected).contains("电话号码无效"));
		// OK on the rejection box opens the registration form filled from those keys. The
		// login-info part is hidden, because only the details are edited.
		press(rejected, AlertDialog.BUTTON_POSITIVE);
		Activity reg = AppHost.follow(home);
		assertEquals("赵强", ((TextView) reg.findViewById(R.id.edit_Name)).getText().toString());
		assertEquals("银行", ((Spinner) reg.findViewById(R.id.cbo_Work)).getSelectedItem());
		assertFalse(reg.findViewById(R.id.page_logininfo).isShown());
		type(reg, R.id.edit_Phone, "13900005678");
		reg.findViewById(R.id.btn_registe_ok).performClick();
		AlertDialog ok = dialog();
		assertEquals("恭喜！修改成功！", shadowOf(ok).getTitle());
		// Changing details sends userupdate_fyt for this uid rather than a new registration.
		assertTrue(StubServer.requests().toString().contains("userupdate_fyt.html?matchrand=YOUR_MATCHRAND&uid=rej5&"));
		press(ok, AlertDialog.BUTTON_POSITIVE);
		shadowOf(home).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), null);
		assertTrue(opened(home) instanceof TabFrameworkActivity);
	}

	@Test
	public void logOutFromTheSystemTab() throws Exception {
		AppHost.install();
		Activity system = systemTab((ActivityGroup) opened(logInAs("demo", "demo123")));
		system.findViewById(R.id.btnSystemPageLogoutButton).performClick();
		AlertDialog confirm = dialog();
		assertEquals("确实要注销登录吗？", message(confirm));
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		// Logging out writes empty strings rather than removing the keys, so the null default is
		// never returned.
		assertEquals("", prefs().getString("uid", null));
		assertEquals("", prefs().getString("pwd", null));
		assertTrue(system.isFinishing());
		Activity home = AppHost.follow(system);
		assertTrue(home instanceof HomepageActivity);
		// Nothing starts within a second: with the account cleared, the login page does not log in
		// by itself.
		assertFalse(AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 1000));
		assertEquals("", ((TextView) home.findViewById(R.id.edit_userid)).getText().toString());
	}

	@Test
	public void quitFromTheLoginPageSavesTheConditionsAndEndsTheApp() throws Exception {
		AppHost.install();
		// hasSaved is static, so it is reset before the quit path runs. That lets the
		// conditionsettings.dat check below reflect this exit.
		ConditionSettings.hasSaved = false;
		ShadowProcess.clearKilledProcesses();
		Activity home = AppHost.launch();
		AppHost.waitFor(() -> true, 0);
		menuExit(home);
		// Cancel on the exit box leaves the page running; Back then asks again, and OK in
		// assertQuits ends the app.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertQuits(home, home);
		assertTrue(new File(home.getFilesDir(), "conditionsettings.dat").exists());
	}

	@Test
	public void theShutdownButtonAndTheTabFrameMenuAlsoAskThenEndTheApp() throws Exception {
		AppHost.install();
		ActivityGroup tabs = (ActivityGroup) opened(logInAs("demo", "demo123"));
		Activity system = systemTab(tabs);
		system.findViewById(R.id.btnSystemPageShutdownButton).performClick();
		// null here because only the process kill is checked for the shutdown button, not whether
		// its page finishes.
		assertQuits(system, null);
		menuExit(tabs);
		assertQuits(tabs, tabs);
	}

	/** The exit box is up: OK finishes the activity given (null: none here) and ends the process. */
	private static void assertQuits(Activity asked, Activity finished) {
		// Cleared before OK, so wasKilled reflects only this exit.
		ShadowProcess.clearKilledProcesses();
		AlertDialog confirm = dialog();
		assertEquals(asked.getString(R.string.fyt_exit_request), message(confirm));
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		// Runs posted and delayed main-looper work up to 1.5 s ahead before the kill is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		if (finished != null)
			assertTrue(finished.isFinishing());
	}

	@Test
	public void onlyAnswers0And1LetTheUserIn() throws Exception {
		AppHost.install();
		// Each row holds a uid, the state the server answers, and the expected box title; null
		// means the login must succeed. For 2001 the password typed is wrong.
		String[][] cases = {{"st0", "0", null}, {"st1", "1", null}, {"st4", "3004", "注册信息审核中"},
				{"st6", "3006", "注册信息被拒绝"}, {"st9", "2001", "登录错误"}};
		for (String[] c : cases) {
			StubServer.addAccount(c[0], "pw" + c[0]);
			StubServer.setAccountState(c[0], Integer.parseInt(c[1]), "原因" + c[1]);
			// Clearing every round removes the uid saved by an earlier successful case, so the
			// empty-uid check below concerns this round only.
			prefs().edit().clear().commit();
			Activity home = logInAs(c[0], c[1].equals("2001") ? "wrong" : "pw" + c[0]);
			if (c[2] == null) {
				assertTrue(c[1], opened(home) instanceof TabFrameworkActivity);
				assertEquals(c[0], prefs().getString("uid", ""));
				continue;
			}
			AlertDialog box = dialog();
			assertEquals(c[2], shadowOf(box).getTitle());
			// 3004 accepts any message. 3006 must carry the reason the server set (原因3006), and
			// 2001 must say that the name or password is wrong.
			assertTrue(c[1].equals("3004") || message(box).contains(c[1].equals("3006") ? "原因3006" : "用户名或密码错误"));
			// For 3006 the negative button is pressed, because the positive one opens the
			// registration form (see updateARejectedRegistrationThenLogIn), and this test must
			// stay on the login page.
			press(box, c[1].equals("3006") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE);
			assertTrue(home.findViewById(R.id.layout_logininfo).isShown());
			assertNull(shadowOf(home).peekNextStartedActivity());
			assertEquals("", prefs().getString("uid", ""));
		}
	}

	@Test
	public void anEmptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		AppHost.install();
		logInAs("demo", "");
		assertEquals("请输入用户名和密码", message(dialog()));
		assertFalse(StubServer.requests().toString().contains("uid=demo&pwd=D41D8CD98F00B204E9800998ECF8427E"));
	}

	@Test
	public void theRegistrationFormRefusesBadInput() throws Exception {
		AppHost.install();
		// The form is started straight from an intent, not through the login page, so only its own
		// checks run.
		Activity reg = AppHost.start(new android.content.Intent(RuntimeEnvironment.getApplication(), Homepage_Registe_Activity.class));
		// Each row makes one field wrong on an otherwise valid form and names the expected
		// message. For example, 12345 is five characters, below the 6-16 password length.
		Object[][] cases = {{R.id.edit_UserID, "1abc", "用户名4-16个字符，只能包含英文、数字、下划线。"}, {R.id.edit_PWD1, "12345", "密码6-16个字符."}, {R.id.edit_PWD2, "secret2", "两次输入密码不一致，请重新输入."},
				{R.id.edit_Name, " ", "请输入您的姓名."}, {R.id.edit_Name, "名字名字名字名字名字名字名字名字名字名字名", "姓名不超过20个字符."},
				{R.id.edit_Email, "zs.mail.example", "请输入正确格式的电子邮件."}, {R.id.edit_Phone, "139000", "请输入正确格式的联系电话.\n座机请加区号"}};
		// Counting muserreg_fyt requests before and after the loop shows that no refused form
		// reached the server.
		long sent = registrations();
		for (Object[] c : cases) {
			// fillForm rewrites every field each round, so only the field under test is wrong.
			fillForm(reg, "baduser");
			type(reg, (Integer) c[0], (String) c[1]);
			reg.findViewById(R.id.btn_registe_ok).performClick();
			AlertDialog box = dialog();
			assertEquals(c[2], message(box));
			press(box, AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals(sent, registrations());
	}

	private static long registrations() {
		return StubServer.requests().stream().filter(r -> r.contains("muserreg_fyt")).count();
	}
}
