/*
 * Runs as a single JUnit test under HostRunner: install, then either a launch or a login, then a
 * timed location fix and a wait for the position line before printing and saving the screen.
 */
package com.ixrelia.fytmobile.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric as Android starts it (FytApplication, then the launcher
 * activity of the manifest), with the stand-in servers up and a location fix given as the device
 * gives one (青岛 unless -Dstart.lat/-Dstart.lon say otherwise). With -Dstart.uid and -Dstart.pwd it
 * logs in on the login page. It prints the texts on the screen and saves a picture of it to
 * target/screen.png. Not part of the test suite:
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.uid=demo -Dstart.pwd=demo123]
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHost.install();
		String uid = System.getProperty("start.uid");
		// Without start.uid the launcher activity itself is what gets inspected.
		Activity a = uid == null ? AppHost.launch() : AppHost.login(uid, System.getProperty("start.pwd", ""));
		// the tab frame starts its locator 1.5 s after it opens; its merger reports a fix some seconds later
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// idleFor advances the looper's clock, so the locator's delayed start runs without waiting
		// in real time.
		main.idleFor(Duration.ofMillis(1500));
		AppHost.giveFix(Double.parseDouble(System.getProperty("start.lat", "36.0671")),
				Double.parseDouble(System.getProperty("start.lon", "120.3826")));
		// The login path gets 15 s because the fix must pass through the tab frame's locator; the
		// result of the wait is not checked, so the screen is printed either way.
		AppHost.waitFor(() -> AppHost.texts(a.getWindow().getDecorView()).contains("当前位置："), uid == null ? 2000 : 15000);
		main.idleFor(Duration.ofMillis(200));
		System.out.println("== " + a.getClass().getSimpleName());
		System.out.print(AppHost.texts(a.getWindow().getDecorView()));
		// The path is relative to the working directory, normally the project root under Maven.
		AppHost.savePng(a, new File("target/screen.png"));
	}
}
