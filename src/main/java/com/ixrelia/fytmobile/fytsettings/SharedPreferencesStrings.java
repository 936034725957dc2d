/*
 * Holds the key names for the app's SharedPreferences, grouped by page. Each group keeps its keys
 * in a public array and exposes each key as a named constant read by index, so reordering an array
 * changes which key a constant means. city_busi and city_rent are plain literals that record which
 * city each page's stored district belongs to.
 */
package com.ixrelia.fytmobile.fytsettings;

public class SharedPreferencesStrings {

	/**
	 * 系统配置信息
	 */
	public static final String[] SystemSettings = { "LastCheckUpdateTime" };
	public static final String STR_LAST_CHECK_UPDATE_TIME = SystemSettings[0];
	
	/**
	 * 首页
	 */
	public static final String[] HomepageSharedPreferencesStrings = { "nSpinnerProvinceNameIndex", "nSpinnerCityNameIndex", "bsAutoLogin", "strCitylist_data_cache", "citylist.xml", "SpinnerProvinceName", "SpinnerCityName", "LogoutChange", "HomepageCurrentIndex" };
	/**
	 * Province and city hold spinner indexes, while STR_PROVINCE_NAME and STR_CITY_NAME hold the
	 * names; rebuildDataByCityChanged writes both pairs.
	 */
	public static final String STR_PROVINCE = HomepageSharedPreferencesStrings[0];
	public static final String STR_CITY = HomepageSharedPreferencesStrings[1];
	public static final String STR_CITY_BUSI = "city_busi";
	public static final String STR_CITY_RENT = "city_rent";

	public static final String STR_AUTOLOGIN = HomepageSharedPreferencesStrings[2];
	public static final String STR_CITYLIST_CACHE_NAME = HomepageSharedPreferencesStrings[3];
	/**
	 * Names a file, citylist.xml, rather than a preference key, though it sits in the same array.
	 */
	public static final String STR_CITYLIST_CACHE_FILE = HomepageSharedPreferencesStrings[4];
	public static final String STR_PROVINCE_NAME = HomepageSharedPreferencesStrings[5];
	public static final String STR_CITY_NAME = HomepageSharedPreferencesStrings[6];
	public static final String STR_LOGOUT = HomepageSharedPreferencesStrings[7];
	public static final String STR_HOMEPAGE_CURRENT_PAGE = HomepageSharedPreferencesStrings[8];

	/**
	 * 查房
	 */
	public static final String[] BusinesspageSharedPreferencesStrings = { "nSpinnerDistrictNameIndex", "SpinnerDistrictName", "bMenuOn", "bDistrict" };
	/**
	 * Removed together with STR_DISTRICT_NAME by rebuideCityCondition when the city differs from
	 * city_busi.
	 */
	public static final String STR_DISTRICT = BusinesspageSharedPreferencesStrings[0];
	public static final String STR_DISTRICT_NAME = BusinesspageSharedPreferencesStrings[1];
	public static final String STR_IS_MENU_ON = BusinesspageSharedPreferencesStrings[2];
	public static final String STR_IS_DISTRICK = BusinesspageSharedPreferencesStrings[3];
	
	/**
	 * 租房
	 */
	public static final String[] RentpageSharedPreferencesStrings = { "nRentSpinnerDistrictNameIndex", "RentSpinnerDistrictName", "rent_location_range" };
	/**
	 * Removed together with STR_RENT_DISTRICT_NAME by rebuideCityCondition when the city differs
	 * from city_rent.
	 */
	public static final String STR_RENT_DISTRICT = RentpageSharedPreferencesStrings[0];
	public static final String STR_RENT_DISTRICT_NAME = RentpageSharedPreferencesStrings[1];
	public static final String STR_RENT_LOCATION_RANGE = RentpageSharedPreferencesStrings[2];
	
	/**
	 * GPS设置
	 */
	public static final String[] GPSSettings = { "bFineLocation", "location_range" };
	/**
	 * GPSSettings here is the array field of this class, which takes precedence over the
	 * GPSSettings class of the same name in this expression.
	 */
	public static final String STR_FINE_LOCATION = GPSSettings[0];
	public static final String STR_LOCATION_RANGE = GPSSettings[1];
}
