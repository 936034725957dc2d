package com.ixrelia.fytmobile.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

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
		Activity a = uid == null ? AppHost.launch() : AppHost.login(uid, System.getProperty("start.pwd", ""));
		AppHost.giveFix(Double.parseDouble(System.getProperty("start.lat", "36.0671")),
				Double.parseDouble(System.getProperty("start.lon", "120.3826")));
		AppHost.waitFor(() -> false, 3000);
		System.out.println("== " + a.getClass().getSimpleName());
		System.out.print(AppHost.texts(a.getWindow().getDecorView()));
		AppHost.savePng(a, new File("target/screen.png"));
	}
}
