/*
 * Holds the version record from the update file and compares its build with the installed
 * versionCode.
 */
package com.ixrelia.fytmobile.beans;

import android.content.Context;

/** Update information read from fytmobile_android.xml by XMLParser.parseUpdateInfo. */
public class FytUpdateBean {
	public String build;
	public String version;
	public String updatetime;
	public String updateurl;
	public String description = "";

	/** True when the server's build is above the installed versionCode and a download URL is given. */
	public boolean hasNewVersion(Context ctx) {
		try {
			int installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			// Build "12" against installed 11 with a non-empty URL gives true; a null or
			// non-numeric build throws in parseInt and ends as false.
			return Integer.parseInt(build) > installed && updateurl != null && updateurl.length() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
