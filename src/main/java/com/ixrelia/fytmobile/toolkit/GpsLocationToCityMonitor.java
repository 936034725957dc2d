/*
 * Reverse-geocodes each location on a background AsyncTask and compares the city with the one
 * saved in the app's shared preferences. When the geocoded name does not contain the saved name,
 * it strips 市, marks the city as changed and has the application rebuild its data. Back on the
 * main thread it shows a toast and passes the result to the listener. The shared cityName and
 * cityChanged fields carry the result to onPostExecute, and the lock runs background checks one at
 * a time.
 */
package com.ixrelia.fytmobile.toolkit;

import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;

/**
 * gps位置到城市监视器，可检测出所属位置的城市
 */
public class GpsLocationToCityMonitor {

	/**
	 * 检测当前城市为否变更的事件监听器
	 */
	public interface OnLocationCityCheckListener{
		/**
		 * 检测完成后执行的动作
		 * @param cityChanged 城市是否发生变化
		 */
		public void onCheckResult(boolean cityChanged,Location location);
	}

	private OnLocationCityCheckListener listener = null;
	private String cityName = "";
	private boolean cityChanged = false;
	private Location location = null;
	private FytApplication app = null;
	private Object lock = new Object();
	
	public GpsLocationToCityMonitor(OnLocationCityCheckListener listener){
		this.listener = listener;
		app = FytApplication.app;
	}
	
	/**
	 * 根据位置监测当前城市是否发生变化
	 * @param location
	 */
	public void checkCityByLocation(Location location){
		if(location!=null){
			this.location = location;
			//开启异步线程根据位置查询城市
			new AsyncTask<Location,Void,Void>(){
				
				@Override
				protected void onPostExecute(Void result) {
					if(cityChanged){
						Toast.makeText(app.getApplicationContext(), "所选城市已自动切换到\""+cityName+"市,所有数据将重新加载,请稍后重试!", Toast.LENGTH_SHORT).show();
					}
					if(listener!=null){
						// Passes the most recently stored location, which may be newer than the
						// fix this task geocoded.
						listener.onCheckResult(cityChanged,GpsLocationToCityMonitor.this.location);
					}
					super.onPostExecute(result);
				}

				@Override
				protected Void doInBackground(Location... params) {
					synchronized(lock){
						cityName = GPSToolkit.getCityName(app.getApplicationContext(), params[0]);
						String strUserSelectedCity = app.sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, "");
						// Geocoded 上海市 with a saved 上海 counts as unchanged; with a saved 北京 it
						// becomes 上海 and is marked changed. An empty saved city is contained in
						// any name, so then no change is ever detected.
						if(cityName != null && cityName.length() != 0 && !cityName.contains(strUserSelectedCity)){
							String strGPSCityName = cityName.replace("市", "");
							cityName = strGPSCityName;
							cityChanged = true;
							app.setConfigureBean();
							app.rebuildDataByCityChanged(cityName);
						}
						else{
							cityChanged = false;
						}
						return null;
					}
				}
			}.execute(location);
		}
	}
}
