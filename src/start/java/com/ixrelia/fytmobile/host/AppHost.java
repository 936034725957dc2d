/*
 * Static helpers that drive the app in Robolectric as a device would. install grants permissions
 * and sets the device id and storage before anything starts; coldStart resets statics between
 * tests; launch, start and follow bring up activities from Intents; waitFor pumps the main looper
 * until a condition holds. giveFix feeds location, and texts and savePng read back the screen.
 */
package com.ixrelia.fytmobile.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.ConfigBean;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.processors.CollectionpageRootProcessor;
import com.ixrelia.fytmobile.toolkit.GpsLocationLocator;
import com.ixrelia.fytmobile.toolkit.NetworkLocationLocator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What a device does around the app: install-time permissions, a device id, location fixes, the screen. */
public final class AppHost {
	/**
	 * Returned by the TelephonyManager that install sets up.
	 */
	public static final String DEVICE_ID = "860000000000001";

	private AppHost() {
	}

	/** Grants the requested permissions as a device does at install for targetSdk below 23; a device id, external storage. */
	public static Application install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// From API 23 permissions are granted at run time instead, so they are left alone there.
		if (pi.applicationInfo.targetSdkVersion < 23 && pi.requestedPermissions != null)
			shadowOf(app).grantPermissions(pi.requestedPermissions);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return app;
	}

	/**
	 * The app's static state as a new process has it: Robolectric keeps the app's classes, and so
	 * their statics, from one test to the next.
	 */
	public static void coldStart() throws Exception {
		// Each row is owning class, static field name and the value a fresh process has.
		Object[][] initial = {
			{FytApplication.class, "hasInitBookMark", false}, {FytApplication.class, "business_adapter", null},
			{FytApplication.class, "rent_adapter", null}, {CollectionpageRootProcessor.class, "isBusiness", true},
			{GpsLocationLocator.class, "instance", null}, {NetworkLocationLocator.class, "instance", null},
			{ConfigBean.class, "inst", null}, {ConditionSettings.class, "hasSaved", false}};
		for (Object[] s : initial) {
			// getDeclaredField reaches private fields and setAccessible lifts the access check;
			// set with a null target writes the static.
			Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
			f.setAccessible(true);
			f.set(null, s[2]);
		}
	}

	/** Starts the launcher activity named by the manifest. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launch);
	}

	/** Starts the activity an Intent names, as the system does. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// The Intent must name a component explicitly; setup runs the activity through create,
		// start and resume.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one asked for last, or returns null. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Null also covers an Intent that names no component, which this method cannot resolve to
		// a class.
		return next == null || next.getComponent() == null ? null : start(next);
	}

	/** Logs in on the launcher's login page as a user does; returns the tab frame that the login opens, or null. */
	public static Activity login(String uid, String pwd) throws Exception {
		Activity home = launch();
		waitFor(() -> home.findViewById(R.id.btn_homepage_login) != null, 5000);
		((EditText) home.findViewById(R.id.edit_userid)).setText(uid);
		((EditText) home.findViewById(R.id.edit_pwd)).setText(pwd);
		home.findViewById(R.id.btn_homepage_login).performClick();
		// peek leaves the Intent queued so follow can take it with getNextStartedActivity.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
		return follow(home);
	}

	/** Runs the main looper (and lets background tasks run) until the condition holds or ms pass. */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		// The condition is checked at least once even when ms is 0; the 20 ms sleep gives
		// background threads real time between looper passes.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** A location fix from the gps and network providers, as the device gives one. */
	public static void giveFix(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers report the same coordinates and accuracy, so a listener on either one
		// gets the fix.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setAccuracy(10);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
		// Idling delivers the queued listener callbacks before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews (buttons and fields included), one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the activity's window into a PNG file. */
	public static void savePng(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero size, which an unlaid-out window would give, so each
		// side is at least 1.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
