/*
 * Registers a device user with the stats service through a single HTTP GET and returns the raw
 * reply.
 */
package com.ixrelia.fytmobile.protocals;

import com.ixrelia.fytmobile.toolkit.NetworkTools;

import java.net.URLEncoder;

public class Protocal_regist {
	/**
	 * imei或用户名为空时返回"0"，否则返回服务器的响应
	 */
	public String regist(String imei, String name, String sex,
			String phoneNumber, String company) {
		String result = "0";
		if (imei == null)
			return result;
		if (name == null)
			return result;

		// Name, sex, phone number and company are URL-encoded with the platform default charset,
		// while the IMEI is inserted as is.
		String strRegisterInfo = "http://stats.housing.example:8081/fyt/webservice/fytuseradd.php?sn="
				+ imei + "&username=" + URLEncoder.encode(name) + "&sex="
				+ URLEncoder.encode(sex) + "&tel=" + URLEncoder.encode(phoneNumber) + "&company="
				+ URLEncoder.encode(company);

		result = NetworkTools.HttpGet(strRegisterInfo);

		return result;
	}
}
