/*
 * Checks that a launch lands on the login page with its entry widgets and version label, and that
 * a saved city list file that cannot be read as one is fetched again from the server before login.
 */
package com.ixrelia.fytmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileWriter;

import stubserver.StubServer;

@RunWith(HostRunner.class)
public class LaunchTest {
	@Test
	public void appStartsOnTheLoginPage() throws Exception {
		AppHost.install();
		Activity a = AppHost.launch();
		// The login page may build after launch returns, so the test waits up to 5 s for its
		// button before asserting.
		AppHost.waitFor(() -> a.findViewById(R.id.btn_homepage_login) != null, 5000);
		assertTrue(a instanceof HomepageActivity);
		assertTrue(a.getApplication() instanceof FytApplication);
		// User id, password, login and register must all be visible.
		for (int id : new int[] {R.id.edit_userid, R.id.edit_pwd, R.id.btn_homepage_login, R.id.btn_homepage_registe})
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		assertTrue(a.findViewById(R.id.edit_pwd) instanceof EditText);
		// AppHost.texts gathers the texts under the decor view. The version label must appear
		// among them.
		assertTrue(AppHost.texts(a.getWindow().getDecorView()).contains("版本: 1.0"));
	}

	/** A kept city list that is not one (a network's sign-in page saved by an earlier start): the list comes from the server. */
	@Test
	public void aKeptCityListThatIsNoListIsTakenFromTheServer() throws Exception {
		Application app = AppHost.install();
		// The file goes into the installed app's files dir before launch, so the app finds it at
		// start.
		try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "citylist.xml"))) {
			w.write("<html><body>请先登录<br></body></html>");
		}
		Activity a = AppHost.launch();
		assertTrue(AppHost.waitFor(() -> a.findViewById(R.id.btn_homepage_login) != null, 5000));
		// The app must request the list from the server rather than keep the unreadable file, and
		// the result must map 青岛 to "qd".
		assertTrue(StubServer.requests().contains("GET http://stats.housing.example:8081/citylist/citylist.xml"));
		assertEquals("qd", ((FytApplication) app).citylist.getCityCode("青岛"));
	}
}
