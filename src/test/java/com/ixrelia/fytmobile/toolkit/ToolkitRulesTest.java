/*
 * Checks four rules the toolkit classes rest on. NetworkLocationLocator keeps a platform
 * registration while any listener remains, and a listener may stop itself from within its own fix.
 * PaintToolkit finishes laying out text in a rect one pixel wide. NetworkTools reports a network
 * type the device lacks as not connected. NotifictionService keeps its notification ongoing after
 * its text changes. Each test starts from AppHost.coldStart.
 */
package com.ixrelia.fytmobile.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The rules the locators, the text painter, the network check and the notification rest on. */
@RunWith(HostRunner.class)
public class ToolkitRulesTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of this manager delivers simulated fixes and counts the registrations the locator
	 * holds with it.
	 */
	private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void freshProcess() throws Exception {
		AppHost.coldStart();
	}

	/** A listener named by its key in the shared locator, which calls back on each fix. */
	static LocationListener listener(String name, Consumer<Location> onFix) {
		// Only onLocationChanged acts; the provider and status callbacks are ignored.
		return new LocationListener() {
			public void onLocationChanged(Location location) {
				onFix.accept(location);
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public String toString() {
				return name;
			}
		};
	}

	@Test
	public void theNetworkRegistrationEndsWithTheLastListenerAndOneMayStopFromItsFix() {
		NetworkLocationLocator shared = NetworkLocationLocator.getInstance();
		List<Location> got = new ArrayList<>();
		// The one-element array lets the lambda reach the listener it belongs to, since a local
		// variable cannot be read in its own initializer.
		LocationListener[] self = new LocationListener[1];
		self[0] = listener("a", l -> shared.stopListen(app, self[0]));
		LocationListener other = listener("b", got::add);
		shared.startListen(app, self[0], 1000, 0);
		shared.startListen(app, other, 1000, 0);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(36.0671);
		fix.setLongitude(120.3826);
		// Listener a stops itself while the fix is being delivered. The listener b must still get
		// the fix, and one platform registration must remain for it.
		shadowOf(lm).simulateLocation(fix);
		// The condition never holds, so this is a fixed 500 ms wait for delivery to settle.
		AppHost.waitFor(() -> false, 500);
		assertEquals(1, got.size());
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

		LocationListener third = listener("c", l -> {});
		// Adding c and then removing b and c removes the last listeners, which must end the
		// platform registration.
		shared.startListen(app, third, 1000, 0);
		shared.stopListen(app, other);
		shared.stopListen(app, third);
		AppHost.waitFor(() -> false, 500);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textInARectNarrowerThanAGlyphIsStillLaidOut() throws Exception {
		Paint p = new Paint();
		p.setTextSize(20);
		Rect out = new Rect();
		// Layout runs on a daemon thread joined for at most 5 s. A layout that never ends leaves
		// the thread alive, which fails the test without hanging the JVM.
		Thread t = new Thread(() -> {
			// A rect 1 px wide is narrower than any glyph at text size 20.
			new PaintToolkit().drawText(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), p, "正在下载数据...", new Rect(0, 0, 1, 100), 0);
			new PaintToolkit().getTextBound("正在下载数据...", p, out, 1);
		});
		t.setDaemon(true);
		t.start();
		t.join(5000);
		assertFalse(t.isAlive());
		// A positive height shows getTextBound filled out even at width 1.
		assertTrue(out.height() > 0);
	}

	@Test
	public void aNetworkTypeTheDeviceLacksIsNotConnected() {
		assertFalse(NetworkTools.checkNetworkState(app, ConnectivityManager.TYPE_BLUETOOTH));
	}

	@Test
	public void theNotificationStaysOngoingWhenItsTextChanges() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		NotifictionService notice = new NotifictionService();
		// showNotify needs an Activity; the one built here exists only to serve as that context.
		notice.showNotify(act, R.drawable.icon, "房价", "青岛");
		// Only the text changes; null is passed in the first argument.
		notice.setNotifyInfo(null, "济南");
		// The notification is looked up under NotifictionService.getId(), the id it was posted
		// with.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotifictionService.getId());
		assertEquals("济南", shown.tickerText.toString());
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}
}
