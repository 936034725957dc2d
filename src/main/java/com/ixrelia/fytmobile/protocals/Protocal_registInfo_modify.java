/*
 * Submits a member profile update through Protocal_BaseClass. registe returns only the request ID,
 * and the server's code=message answer later reaches resultCode, resultMessage and the listener.
 */
package com.ixrelia.fytmobile.protocals;

import com.ixrelia.fytmobile.toolkit.StringToolkit;

import java.net.URLEncoder;

public class Protocal_registInfo_modify extends Protocal_BaseClass {
	/**
	 * 修改用户信息
	 */
	public int registe(String uid, String pwd, String name, String phone, String email, String company, String sex) {
		String http_url = "http://members.housing.example/webservice/userupdate_fyt.html?matchrand=YOUR_MATCHRAND";
		
		StringBuilder sb = new StringBuilder(http_url);
		// The base URL already holds '?', so parameters are always joined with '&'.
		if (http_url.indexOf("?") != -1) {
			sb.append("&uid=").append(uid);
		}
		else {
			sb.append("?uid=").append(uid);
		}
		// The password is sent as StringToolkit.getMD5String output. The remaining text fields are
		// URL-encoded with the default charset.
		sb.append("&pwd=").append(StringToolkit.getMD5String(pwd));
		sb.append("&username=").append(URLEncoder.encode(name));
		sb.append("&phone=").append(URLEncoder.encode(phone));
		sb.append("&email=").append(URLEncoder.encode(email));
		sb.append("&company=").append(URLEncoder.encode(company));
		sb.append("&sex=").append(URLEncoder.encode(sex));
		
		int id = performHttpDownload(sb.toString());
		
		return id;
	}
}
