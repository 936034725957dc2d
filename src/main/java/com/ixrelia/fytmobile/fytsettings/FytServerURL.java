/*
 * Holds the endpoint constants for the app's web services: ranking charts, community and rent
 * lists, login, registration, profile update, update checks, menu items, notices and the city
 * list. Two entries begin with a dot instead of a scheme, so they only work once joined to a host
 * prefix. FYT_PRICE_CHART and FYT_NOTICE end with an empty query parameter for a value to be
 * appended.
 */
package com.ixrelia.fytmobile.fytsettings;

public class FytServerURL {
	//日报 周报
    public static final String FYT_PRICE_CHART = "http://portal.realty.example/webservice/fytallcityrank.html?flag=";
	//小区查询
    public static final String FYT_COMMUNITY_LIST = ".realty.example/webservice/fythalist.html";
    //登陆纠正
	public static final String FYT_LOGIN_URL_2 = "http://portal.realty.example/webservice/muserlogin_fyt.html?matchrand=MATCHRAND_PLACEHOLDER";
	/**
	 * There are two login endpoints: this one on the app server and FYT_LOGIN_URL_2 on the portal.
	 */
	public static final String FYT_LOGIN_URL = "http://app.realty.example:8081/fyt/webservice/fyt_login.php";
    public static final String FYT_COMPANY_URL = "http://www.company.example/";
    //用户注册
    public static final String FYT_URL_USER_REG = "http://portal.realty.example/webservice/muserreg_fyt.html?matchrand=MATCHRAND_PLACEHOLDER";
    public static final String FYT_USER_ADD_URL = "http://app.realty.example:8081/fyt/webservice/fytuseradd.php";
    //租房列表
    public static final String FYT_RENT_LIST = ".realty.example/webservice/fytleaselist.html";
    //版本检测更新
    public static final String FYT_UPDATE_URL = "http://app.realty.example:8081/update/fytmobile_android.xml";
    //修改信息
    public static final String FYT_URL_USERINFO_MODIFY= "http://portal.realty.example/webservice/userupdate_fyt.html?matchrand=MATCHRAND_PLACEHOLDER";
    //価格分析
    public static final String FYT_PRICE_ANALYZE = "http://app.realty.example:8081/fytstat/html/fytm/menuitems.xml";
    //通知服务
    public static final String FYT_NOTICE = "http://app.realty.example:8081/fyt/webservice/fytnotice.php?client=";
    //城市列表
    public static final String FYT_CITYLIST_URL = "http://app.realty.example:8081/citylist/citylist.xml";
}
