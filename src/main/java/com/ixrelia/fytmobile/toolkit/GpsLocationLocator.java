/*
 * Keeps one shared locator that turns raw fixes into filtered movement events. Fixes from a
 * GpsMultyTypeLocator go to a GpsLocationToCityMonitor, which reverse-geocodes them off the main
 * thread and then calls back with the result. That callback measures the distance from a stored
 * anchor point and notifies every registered OnLocationChangedListener. start must be called with
 * an Activity before any fixes arrive, and stop releases the locator. The anchor moves only when
 * movement reaches the configured distance, so reported distances build up from the last anchor
 * rather than from the previous fix.
 */
package com.ixrelia.fytmobile.toolkit;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import cn.ixrelia.android.data.FromatedPoint;

import java.util.Vector;

/**
 * 自动GPS定位器,可定位到城市级别详细位置
 */
public class GpsLocationLocator {

	/**
	 * GPS位置定位器监听器，监听定位器监听到新位置时产生的事件
	 */
	public interface OnLocationChangedListener{
		/**
		 * gps位置发生变化时产生的事件
		 * @param newLocation 新的位置信息
		 * @param distanceWithOld 与前一个位置的距离
		 */
		public void onLocationChanged(Location newLocation,float distanceWithOld);
	}

	private static GpsLocationLocator instance = null;  //单实例
	
	public static final int DEFAULT_DISTANCE = 500;   //默认约束距离
	
	private GpsLocationToCityMonitor locationCityMonitor = null; //gps位置到城市变换监视器
	
	private GpsMultyTypeLocator locator = null;       //定位器
	private GpsMultyTypeLocator.LocationListener listner = null; //定位监听器
	
	private Vector<OnLocationChangedListener> listeners = new Vector<GpsLocationLocator.OnLocationChangedListener>();
	
	public static final long default_timeDistance = 1000 * 60 * 5; //搜索间隔时间
	public static final int default_rangeDistance = 100;           //搜索位移间距
	
	private FromatedPoint lastPoint = null; //格式化过的字实例经纬度
	
	private int userfulDistance = DEFAULT_DISTANCE;
	private Activity act = null;           //上下文
	private Object lock = new Object();
	
	/**
	 * 监听实例
	 * @param distance 位移距离预变化量
	 * @return
	 */
	public static GpsLocationLocator getInstance(int... distance){
		// Only the first call creates the instance, and a distance passed on later calls is
		// ignored; -1 selects the default of 500 m.
		if(instance == null){
			if(distance !=null && distance.length > 0){
				instance = new GpsLocationLocator(distance[0]);
			}
			else{
				instance = new GpsLocationLocator(-1);
			}
		}
		return instance;
	}
	
	/**
	 * 设置约束的位移距离
	 * @param distance
	 */
	public void setDistance(int distance){
		// Negative values fall back to DEFAULT_DISTANCE, while zero is accepted and makes every
		// fix move the anchor.
		if(distance >= 0){
			userfulDistance = distance;
		}
		else{
			userfulDistance = DEFAULT_DISTANCE;
		}
	}
	private GpsLocationLocator(int checkDistance){
		setDistance(checkDistance);
		
		//城识监测器
		locationCityMonitor = new GpsLocationToCityMonitor(new GpsLocationToCityMonitor.OnLocationCityCheckListener() {
			
			@Override
			public void onCheckResult(boolean cityChanged,Location location) {
				// The lock makes the read and update of lastPoint one step for each callback.
				synchronized(lock){
					if(lastPoint !=null){
						FromatedPoint point = GPSToolkit.getFormatedPointValue((float)location.getLongitude(),(float)location.getLatitude());
						float distance = GPSToolkit.getGpsPointDistance(lastPoint, point);
						// Worked example with the default 500 m: from anchor A, a fix 300 m away
						// reports 300 and keeps A; a later fix 520 m from A reports 520 and moves
						// the anchor there.
						if(distance >= userfulDistance){
							lastPoint.latitude = point.latitude;
							lastPoint.longitude = point.longitude;
						}
						
						// Listeners hear about every fix, not only those that moved the anchor, so
						// they compare the distance themselves.
						for(OnLocationChangedListener listener:listeners){
							listener.onLocationChanged(location, distance);
						}
					}
					else{
						lastPoint = GPSToolkit.getFormatedPointValue((float)location.getLongitude(),(float)location.getLatitude());
						
						for(OnLocationChangedListener listener:listeners){
							// The first fix has no earlier point, so it reports the threshold
							// itself as its distance, letting listeners treat it as a significant
							// move.
							listener.onLocationChanged(location, userfulDistance);
						}
					}
				}
			}
		});
		
		//定位监听器
		listner = new GpsMultyTypeLocator.LocationListener() {
			
			@Override
			public void onStatusChanged(GpsMultyTypeLocator.LocatorType type,
					String provider, int status, Bundle extras) {
			}
			
			@Override
			public void onProviderEnabled(String provider, GpsMultyTypeLocator.LocatorType type) {
			}
			
			@Override
			public void onProviderDisabled(String provider, GpsMultyTypeLocator.LocatorType type) {
			}
			
			@Override
			public void onLocationChanged(Location location, GpsMultyTypeLocator.LocatorType type) {
				// The result comes back later through onCheckResult above, once the asynchronous
				// city check finishes.
				locationCityMonitor.checkCityByLocation(location);
			}
		};
	}

	/**
	 * 开始gps位置监听
	 * @param activity 监听绑定的上下文
	 */
	public boolean start(Activity activity,int timeDistance,int rangeDistance){
		if(activity == null){return false;}
		Log.v("location", "start gpsLocationLocator: ");
		this.act = activity;
		
		// stop always clears locator first, so each start builds a fresh locator with the new
		// interval and distance.
		stop();
		//若当前不存在 locator
		if(locator == null){
			locator = GpsMultyTypeLocator.createInstance(activity);
			locator.setLocationListener(listner);
			locator.start(GpsMultyTypeLocator.GpsServiceType.ALL,timeDistance,rangeDistance);
		}
		return true;
	}
	
	/**
	 * 停止gps位置监听
	 */
	public void stop(){
		Log.v("location", "end gpsLocationLocator: ");
		if(locator!=null){
			locator.setLocationListener(listner);
			locator.stop();
			locator = null;
		}
	}
	
	/**
	 * 添加位置变化监听器
	 * @param listener
	 */
	public void addListener(OnLocationChangedListener listener){
		// A listener that is already present (by equals) is not added twice, so it is notified
		// once per fix.
		if(listener!=null && listeners.indexOf(listener) == -1){
			listeners.add(listener);
		}
	}
	
	/**
	 * 移除位置变化监听器
	 * @param listener
	 */
	public void removeListener(OnLocationChangedListener listener){
		if(listener !=null){
			listeners.remove(listener);
		}
	}
	
	/**
	 * 清除所有位置变化监听器
	 */
	public void clearListener(){
		listeners.clear();
	}
	
	@Override
	protected void finalize() throws Throwable {
		if(locator!=null){
			locator.setLocationListener(listner);
			locator = null;
		}
		listner = null;
		listeners.clear();
		listeners = null;
		System.gc();
		super.finalize();
	}

	public FromatedPoint getLastPoint(){
		// Returns the live anchor that the callback updates in place; it is null until the first
		// fix has been checked.
		return lastPoint;
	}
}
