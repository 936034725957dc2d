/*
 * A string map that starts with six display titles, for either sale or rent, and joins looked-up
 * values into title and subtitle strings. Callers may also store filter values under the key*
 * constants, which getSubTitle() reads to build a district/product/area line. A missing key turns
 * into the text "null" while joining, and every join then strips that text out.
 */
package com.ixrelia.fytmobile.fytclasses;

import java.util.HashMap;

public class TitleMap extends HashMap<String, String> {

	private static final long serialVersionUID = -5274508501083354958L;

	public enum Type {
		BUSINESS, //买卖
		RENT, //租赁
	}
	
	/**
	 * Keys under which callers store filter values. getSubTitle() reads keyDistrictOrGPS,
	 * keyProductType and the two area keys.
	 */
	public static String keyType = "type";
	public static String keySubType = "subtype";
	public static String keyDistrictOrGPS = "districtorgps";
	public static String keyProductType = "producttype";
	public static String keyAreaSizeLow = "areasizelow";
	public static String keyAreaSizeHigh = "areasizehigh";
	
	/**
	 * Any type other than BUSINESS, including null, gets the rent titles.
	 */
	public TitleMap(Type type) {
		if (type == Type.BUSINESS) {
			put("总价", "买卖-总价");
			put("单价", "买卖-单价");
			put("户型面积", "买卖-户型面积");
			put("产品类型", "买卖-产品类型");
			put("区域", "买卖-区域");
			put("供给量", "买卖-供给量");
		} else {
			put("总价", "租赁-总价");
			put("单价", "租赁-单价");
			put("户型面积", "租赁-户型面积");
			put("产品类型", "租赁-产品类型");
			put("区域", "租赁-区域");
			put("供给量", "租赁-供给量");
		}
	}
	
	/**
	 * Joins each key's value with '-', drops the trailing '-' and removes every "null" substring.
	 * A missing key therefore leaves an empty slot: getTitle("总价", "x") on a BUSINESS map gives
	 * "买卖-总价-". Passing no keys gives "".
	 */
	public String getTitle(String... keys) {
		StringBuilder stringBuilder = new StringBuilder();
		for (String key : keys) {
			stringBuilder.append(get(key)).append("-");
		}
		return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1).replace("null", "") : "";
	}
	
	/**
	 * Turns product codes 11, 21 and 22 into their names and passes other codes through unchanged.
	 * The area range is added only when both bounds are present. For example, district "A", type
	 * "11" and area 50 to 90 give "A/住宅/50~90㎡".
	 */
	public String getSubTitle() {
		String strKeyProductType = get(keyProductType);
		if (strKeyProductType != null) {
			if (strKeyProductType.equals("11")) {
				strKeyProductType = "住宅";
			} else if (strKeyProductType.equals("21")) {
				strKeyProductType = "写字楼";
			} else if (strKeyProductType.equals("22")) {
				strKeyProductType = "商铺";
			}
		} else {
			strKeyProductType = "";
		}
		String low = get(keyAreaSizeLow);
		String high = get(keyAreaSizeHigh);
		
		if (low != null && high != null) {
			return (get(keyDistrictOrGPS) + "/" + strKeyProductType + "/" + low + "~" + high + "㎡").replace("null", "");
		} else {
			return (get(keyDistrictOrGPS) + "/" + strKeyProductType).replace("null", "");
		}
	}
	
	/**
	 * Same joining as getTitle, but with '/' as the separator.
	 */
	public String getSubTitle(String... keys) {
		StringBuilder stringBuilder = new StringBuilder();
		for (String key : keys) {
			stringBuilder.append(get(key)).append("/");
		}
		return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1).replace("null", "") : "";
	}
}
