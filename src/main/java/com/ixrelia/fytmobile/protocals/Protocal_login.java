/*
 * Sends a device login record to the stats service with an HTTP GET and returns the raw reply. The
 * query carries the IMEI as sn, the current time in milliseconds, an optional city code, a fixed
 * flag and platform name, and FytApplication.apkVersion.
 */
package com.ixrelia.fytmobile.protocals;

import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.toolkit.NetworkTools;

public class Protocal_login {
	public String logIn(String imei, String citycode) {
		String result = "";

		// A null IMEI returns an empty string without contacting the server.
		if (imei == null) {
			return result;
		}

		StringBuffer sb = new StringBuffer();

		// The city parameter is left out when citycode is null or empty. Otherwise both branches
		// build the same query.
		if (citycode != null && citycode.length() != 0) {
			sb.append("http://stats.housing.example:8081/fyt/webservice/fyt_login.php?sn=").append(imei)
					.append("&logintime=").append(System.currentTimeMillis())
					.append("&city=").append(citycode)
					.append("&flag=2").append("&versionname=android").append("&version=").append(FytApplication.apkVersion);
		}
		else {
			sb.append("http://stats.housing.example:8081/fyt/webservice/fyt_login.php?sn=").append(imei)
					.append("&logintime=").append(System.currentTimeMillis())
					.append("&flag=2").append("&versionname=android").append("&version=").append(FytApplication.apkVersion);
		}
		String strLoginInfo = sb.toString();

		result = NetworkTools.HttpGet(strLoginInfo,8000);

		return result;
	}
}
