/*
 * hasNewVersion is true only when build is a number above the installed version code and the
 * update URL is non-empty; these cases show that the installed version code is 1.
 */
package com.ixrelia.fytmobile.beans;

import static org.junit.Assert.assertEquals;

import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class FytUpdateBeanTest {
	static boolean newer(String build, String url) {
		// Fields are set directly, so only hasNewVersion's own parsing is exercised.
		FytUpdateBean b = new FytUpdateBean();
		b.build = build;
		b.updateurl = url;
		return b.hasNewVersion(RuntimeEnvironment.getApplication());
	}

	@Test
	public void onlyABuildAboveTheVersionCodeWithAnApkUrlIsNew() {
		String apk = "http://app.realty.example:8081/update/fytmobile.apk";
		assertEquals(true, newer("2", apk));
		assertEquals(false, newer("1", apk));
		assertEquals(false, newer("0", apk));
		// A build that is not a plain number, or null, never counts as new.
		assertEquals(false, newer("2b", apk));
		assertEquals(false, newer(null, apk));
		assertEquals(false, newer("2", ""));
		assertEquals(false, newer("2", null));
	}
}
