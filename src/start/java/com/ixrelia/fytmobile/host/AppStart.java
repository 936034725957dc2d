package com.ixrelia.fytmobile.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app in Robolectric as Android starts it (FytApplication, then the launcher
 * activity of the manifest), with the stand-in servers up, prints the texts on the screen and
 * saves a picture of it to target/screen.png. Not part of the test suite:
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHost.install();
		Activity a = AppHost.launch();
		AppHost.waitFor(() -> false, 2000);
		System.out.println("== " + a.getClass().getSimpleName());
		System.out.print(AppHost.texts(a.getWindow().getDecorView()));
		AppHost.savePng(a, new File("target/screen.png"));
	}
}
