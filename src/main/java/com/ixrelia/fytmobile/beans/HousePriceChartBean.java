/*
 * Plain holder of display strings: static fields shared by all instances plus per-instance ones,
 * every field starting as an empty string rather than null.
 */
package com.ixrelia.fytmobile.beans;

public class HousePriceChartBean {

	public static String strCityName_s = "";
	public static String strUnitpPrice_s = "";
	public static String strMothRise_s = "";
	public static String strYearRise_s = "";
	public static String strUnit_s = "";

	public String strCityName = "";
	public String strUnitpPrice = "";
	public String strMothRise = "";
	public String strYearRise = "";

}
