/*
 * Plain holder for an address string with its city code and city name.
 */
package cn.ixrelia.android.data;

public class AddressInfo {
		public String address;
		public String cityCode;
		public String cityName;
	}
