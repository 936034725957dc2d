package com.ixrelia.fytmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class LaunchTest {
	@Test
	public void appStartsOnTheLoginPage() throws Exception {
		AppHost.install();
		Activity a = AppHost.launch();
		AppHost.waitFor(() -> a.findViewById(R.id.btn_homepage_login) != null, 5000);
		assertTrue(a instanceof HomepageActivity);
		assertTrue(a.getApplication() instanceof FytApplication);
		for (int id : new int[] {R.id.edit_userid, R.id.edit_pwd, R.id.btn_homepage_login, R.id.btn_homepage_registe})
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		assertTrue(a.findViewById(R.id.edit_pwd) instanceof EditText);
		assertTrue(AppHost.texts(a.getWindow().getDecorView()).contains("版本: 1.0"));
	}
}
