/*
 * Static helpers around the MapABC location API and Android's Location class. They start location
 * updates, reverse-geocode a fix into a city name or an address string, round coordinates and
 * measure distances. Both startGPS overloads create a LocationManagerProxy keyed by the mapabccode
 * string resource and register one listener on GPS and on one network-style provider, and the
 * caller keeps the returned proxy. getCityName and getAddress each build a Geocoder with the same
 * key and read only the first match. getFormatedPointValue rounds coordinates into a
 * FromatedPoint, which the first getGpsPointDistance overload then measures.
 */
package com.ixrelia.fytmobile.toolkit;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import cn.ixrelia.android.data.AddressInfo;
import cn.ixrelia.android.data.FromatedPoint;

import com.ixrelia.fytmobile.R;
import com.mapabc.mapapi.Geocoder;
import com.mapabc.mapapi.LocationManagerProxy;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class GPSToolkit {

	/**
	 * 初始化并启动gps设备
	 * @param act android 的上下文Activity
	 * @param listener gps位置变化的监听器
	 * @return gps位置管理器实例
	 */
	public static LocationManagerProxy startGPS(Activity act,LocationListener listener){
		// Stays null, and nothing is registered, when the activity or listener is null, so callers
		// must check the returned proxy.
		LocationManagerProxy lmanager = null;
		if(act!=null && listener != null){
			lmanager = new LocationManagerProxy(act,act.getString(R.string.mapabccode));
			
			// Only enabled providers are listed, so a disabled GPS or network provider gets no
			// request.
			List<String> lst = lmanager.getProviders(true);
			if(lst.indexOf(LocationManager.GPS_PROVIDER)!=-1){
				// GPS reports at most once every 60 s and only after 50 m of movement.
				lmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60*1000, 50, listener);
			}
			// The standard network provider is requested every 20 s with no distance limit. The
			// MapABCNetwork provider is used only when the standard network provider is not
			// enabled, so at most one of the two is registered.
			if(lst.indexOf(LocationManager.NETWORK_PROVIDER)!=-1){
				lmanager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20*1000, 0, listener);
			}
			else if(lst.indexOf("MapABCNetwork")!=-1){
				lmanager.requestLocationUpdates("MapABCNetwork", 20*1000, 0, listener);
			}
		}
		return lmanager;
	}
	
	/**
	 * 初始化并启动gps设备
	 * @param act android 的上下文Activity
	 * @param timeDistance 监测gps信息的间隔时间(单位ms)
	 * @param rangeDistance 监测gps信息的位移距离(单位m)
	 * @param listener gps位置变化的监听器
	 * @return gps位置管理器实例
	 */
	public static LocationManagerProxy startGPS(Activity act,long timeDistance,int rangeDistance,LocationListener listener){
		LocationManagerProxy lmanager = null;
		if(act!=null && listener != null){
			lmanager = new LocationManagerProxy(act,act.getString(R.string.mapabccode));
			List<String> lst = lmanager.getProviders(true);
			if(lst.indexOf(LocationManager.GPS_PROVIDER)!=-1){
				// The caller's interval applies to every provider, but the distance limit is
				// applied only to GPS; the network-style requests always use 0 m.
				lmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, timeDistance, rangeDistance, listener);
			}
			if(lst.indexOf(LocationManager.NETWORK_PROVIDER)!=-1){
				lmanager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, timeDistance, 0, listener);
			}
			else if(lst.indexOf("MapABCNetwork")!=-1){
				lmanager.requestLocationUpdates("MapABCNetwork", timeDistance, 0, listener);
			}
		}
		return lmanager;
	}
	
	/**
	 * 获得所在城市名称
	 * @param context 上下文
	 * @param location 位置信息
	 * @return 城市名称
	 */
	public static String getCityName(Context context, Location location){
		String ret = "";
		// A null location returns the empty string without geocoding.
		if(location == null){return ret;}
		
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		Geocoder geocoder = new Geocoder(context,context.getString(R.string.mapabccode));
		List<Address> lst;
		try {
			lst = geocoder.getFromLocation(latitude,longitude, 1);
			if(lst.size()>0){
				Address adr = lst.get(0);
				// getLocality can be null, so callers may receive null as well as the empty
				// string; a geocoder exception leaves the empty string.
				ret = adr.getLocality();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	//格式化经纬度实例
	public static FromatedPoint getFormatedPointValue(float longitude,float latitude){
		FromatedPoint newPoint = new FromatedPoint();
		// Keeps at most four decimal places (about 11 m of latitude), e.g. 39.909231 becomes
		// 39.9092.
		// Formatted with a dot as the decimal separator, which Float.parseFloat reads in any locale.
		DecimalFormat myformatter = new DecimalFormat("###.####", DecimalFormatSymbols.getInstance(Locale.US));
		// The formatted string is parsed back into a float, so the stored value is the nearest
		// float to the rounded number, not exactly that number.
		newPoint.longitude = Float.parseFloat(myformatter.format(longitude));
		newPoint.latitude = Float.parseFloat(myformatter.format(latitude));
		return newPoint;
	}
	
	//计算两个格式化后的经纬度实例的间距
	public static float getGpsPointDistance(FromatedPoint point1,FromatedPoint point2){
		// A null point yields 0, the same value that two identical points give.
		if(point1!=null && point2!=null){
			float[] dista = new float[2];
			// distanceBetween writes the distance in metres to index 0 and the initial bearing to
			// index 1; only the distance is returned.
			Location.distanceBetween(point1.latitude, point1.longitude, point2.latitude, point2.longitude, dista);
			return dista[0];
		}
		return 0;
	}
	
	/**
	 * 计算经纬度距离
	 * @param gpsLatitude1
	 * @param gpsLongitude1
	 * @param gpsLatitude2
	 * @param gpsLongitude2
	 * @return
	 */
	public static float getGpsPointDistance(double gpsLatitude1,double gpsLongitude1,double gpsLatitude2,double gpsLongitude2){
		float[] dista = new float[2];
		Location.distanceBetween(gpsLatitude1, gpsLongitude1, gpsLatitude2, gpsLongitude2, dista);
		return dista[0];
	}
	
	/**
	 * 根据经纬度获取地理位置，包括城市名和详细地址
	 * @param context 上下文
	 * @param location 位置信息
	 * @return
	 */
	public static AddressInfo getAddress(Context context,Location location){
		AddressInfo ret = null;
		// Returns null for a null context or location, when the geocoder finds nothing, or when it throws.
		if(context ==null || location == null){return ret;}
		
		StringBuffer sb = new StringBuffer();
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		Geocoder geocoder = new Geocoder(context,context.getString(R.string.mapabccode));
		List<Address> lst;
		try {
			lst = geocoder.getFromLocation(latitude,longitude, 1);
			if(lst.size()>0){
				Address adr = lst.get(0);
				ret = new AddressInfo();
				String str = adr.getLocality();
				// A locality is kept only if it contains 市, e.g. 广州市. Otherwise the admin area is
				// used instead, such as a province or municipality name.
				if(str==null || str.indexOf("市")==-1){
					str = adr.getAdminArea();
				}
				if(str!=null){
					sb.append(str);
					// cityName drops every 市, so 广州市 becomes 广州, while the address text keeps the
					// full name.
					ret.cityName = str.replace("市", "");
				}
				str = adr.getSubLocality();
				if(str!=null){
					sb.append(str);
				}
				// When there is no thoroughfare, the feature name is used instead, and the
				// sub-thoroughfare is added only after a non-null feature name.
				str = adr.getThoroughfare();
				if(str!=null){
					sb.append(str);
				}else{
					str = adr.getFeatureName();
					if(str!=null){
						sb.append(str);
						str = adr.getSubThoroughfare();
						if(str!=null){
							sb.append(str);
						}
					}
				}
				// The parts are joined with no separator, e.g. 广州市 followed by 天河区 and a street
				// name. An AddressInfo is still returned when every part is null, with an empty
				// address and no cityName set.
				ret.address = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
