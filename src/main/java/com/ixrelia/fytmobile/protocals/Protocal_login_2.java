/*
 * Starts an asynchronous member login through Protocal_BaseClass. The outcome arrives later in
 * resultCode and resultMessage, and through the registered listener.
 */
package com.ixrelia.fytmobile.protocals;

import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.toolkit.StringToolkit;

public class Protocal_login_2 extends Protocal_BaseClass {
	public int logInWithUID(String uid, String pwd, String citycode) {
		int id = 0;

		// Returns 0 without a request when uid or pwd is null. Otherwise it returns the HttpHolder
		// request ID.
		if (uid == null || pwd == null) {
			return id;
		}

		String http_url = "http://members.housing.example/webservice/muserlogin_fyt.html?matchrand=YOUR_MATCHRAND";

		StringBuilder sb = new StringBuilder(http_url);
		// The base URL already contains '?', so this check always takes the '&' branch.
		if (http_url.indexOf("?") != -1) {
			sb.append("&uid=").append(uid);
		} else {
			sb.append("?uid=").append(uid);
		}
		
		// The password is sent as StringToolkit.getMD5String output rather than as typed. citycode
		// is appended as given, so a null becomes the text "null".
		sb.append("&pwd=").append(StringToolkit.getMD5String(pwd))
		.append("&city=").append(citycode)
		.append("&flag=2").append("&versionname=android").append("&version=").append(FytApplication.apkVersion);
		
		id = performHttpDownload(sb.toString());

		return id;
	}
}
