/*
 * Finds the device position once per refresh, then turns it into an address and two sets of nearby
 * supply figures (business and rent), reporting each stage to registered listeners. refresh clears
 * all results, raises executeIndex and starts a locator. The first accepted fix stops the locator
 * and starts a background address lookup, and a usable city code then starts both supply queries.
 * Each background task carries the executeIndex it started with and publishes results only while
 * that value is still current. The isGetting flags show which stages are pending, and the getters
 * return null until their stage has finished.
 */
package com.ixrelia.fytmobile.beans;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.ixrelia.android.data.AddressInfo;

import com.ixrelia.fytmobile.fytproperties.ConditionSettings;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;
import com.ixrelia.fytmobile.protocals.Protocal_GpsPointSupplyValue;
import com.ixrelia.fytmobile.toolkit.GPSToolkit;
import com.ixrelia.fytmobile.toolkit.GpsMultyTypeLocator;

import java.util.Vector;

public class GPSPositionInfoBean {
	
	private GpsMultyTypeLocator locator = null;
	/**
	 * Set by refresh; cleared by the first accepted fix, by stop, or by a finished supply query.
	 */
	private boolean isGettgpsInfo = false;
	private boolean isGettingAddress = false;
	private boolean isGettingSupply_busi = false;
	private boolean isGettingSupply_rent = false;
	/**
	 * Set by stop and cleared by refresh; while true, location fixes and address results are
	 * ignored.
	 */
	private boolean isStopted = false;
	
	private AddressInfo address = null;
	private SupplyNeedsValue[] bussSupply = null;
	private SupplyNeedsValue[] rentSupply = null;
	private Location location = null;
	private String addressString = null;
	
	/**
	 * Null is never added, but duplicates are: a listener added twice gets each callback twice,
	 * and remove drops only one copy.
	 */
	private Vector<actionLisntener> listeners = new Vector<actionLisntener>();
	
	// incremented on each refresh; results of older background tasks are ignored
	private int executeIndex = 0;
	
	/**
	 * Saved by refresh and used by the background tasks to reach the application object; null
	 * until the first refresh.
	 */
	private Context context = null;
	public void addActionListener(actionLisntener p)
	{
		if(p == null)
			return ;
		listeners.add(p);
	}
	public void removeActionListener(actionLisntener p)
	{
		if(p == null)
			return ;
		listeners.remove(p);
	}
	
	/**
	 * Callbacks come in stage order: onAboutToStart from refresh, then onGetLocation,
	 * onGetAddress, and onGetSupply once per kind; address and supply arguments may be null.
	 */
	public static interface actionLisntener
	{
		public void onAboutToStart();
		public void onGetLocation(Location l);
		public void onGetAddress(AddressInfo address,String Addr);
		public void onGetSupply(SupplyNeedsValue[] params,boolean bBusiness);
	}
	
	
	public boolean isGettingLocation()
	{
		return isGettgpsInfo;
	}
	public boolean isGettingAddress()
	{
		return isGettingAddress;
	}
	public AddressInfo getAddressInfo()
	{
		return address;
	}
	public String getAddressString()
	{
		return addressString;
	}
	public boolean isGettingSupplyInfo(boolean isRent)
	{
		return isRent ? isGettingSupply_rent : isGettingSupply_busi;
	}
	/**
	 * Returns the array copied by the supply task, or null while that query is pending or after a
	 * refresh.
	 */
	public SupplyNeedsValue[] getSupply(boolean isRent)
	{
		return isRent ? rentSupply : bussSupply;
	}
	/**
	 * Raising executeIndex before stop makes every task still running from the last refresh stale,
	 * so its results cannot overwrite the ones about to be fetched.
	 */
	public synchronized void refresh(Context context) {
		this.context = context;
		executeIndex++;
		stop();
		
		location = null;
		address = null;
		addressString = null;
		bussSupply = null;
		rentSupply = null;
		
		isGettgpsInfo = true;
		isGettingAddress = true;
		isGettingSupply_busi = isGettingSupply_rent = true;
		
		System.gc();
		
		// stop has just set locator to null, so this block runs on each refresh; isStopted must be
		// reset here or onLocationChanged would drop every fix.
		if (locator == null) {
			isStopted = false;
			for (actionLisntener p : listeners) {
				if (p != null) {
					try {
						p.onAboutToStart();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			locator = GpsMultyTypeLocator.createInstance(context);
			locator.setLocationListener(locationListener);
			locator.start(GpsMultyTypeLocator.GpsServiceType.ALL, 30 * 1000L, 100.0F);
		}
	}
	/**
	 * The listener is detached before stopping so a late fix cannot reach this bean; unlike stop,
	 * the isGetting flags are left as they are.
	 */
	private void stopLocator()
	{
		if(locator != null)
		{
			locator.setLocationListener(null);
			locator.stop();
			locator = null;
		}
	}
	/**
	 * Marks every stage as no longer pending but keeps stored results, so the getters still return
	 * what was fetched before.
	 */
	public void stop()
	{
		stopLocator();
		isGettgpsInfo = false;
		isGettingAddress= false;
		isGettingSupply_busi = isGettingSupply_rent = false;
		isStopted = true;
	}
	private GpsMultyTypeLocator.LocationListener locationListener = new GpsMultyTypeLocator.LocationListener()
	{
		
		@Override
		public void onStatusChanged(GpsMultyTypeLocator.LocatorType type, String provider, int status,
				Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider,
				com.ixrelia.fytmobile.toolkit.GpsMultyTypeLocator.LocatorType type) {
		}
		
		@Override
		public void onProviderDisabled(String provider,
				com.ixrelia.fytmobile.toolkit.GpsMultyTypeLocator.LocatorType type) {
		}
		
		@Override
		public void onLocationChanged(Location location, GpsMultyTypeLocator.LocatorType type) {
			// The first accepted fix ends locating for this refresh, because stopLocator runs
			// below.
			if(location != null && !isStopted)
			{
				GPSPositionInfoBean.this.location = location;
				isGettgpsInfo = false;
				if(listeners != null && !listeners.isEmpty())
				{
					// The background step is empty; it exists only so onPostExecute delivers
					// onGetLocation on the main thread.
					new AsyncTask<Void, Void, Void>()
					{
						@Override
						protected Void doInBackground(Void... params) {
							return null;
						}
						protected void onPostExecute(Void result) {
							for (actionLisntener p : listeners) {
								if (p != null) {
									try {
										p.onGetLocation(GPSPositionInfoBean.this.location);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							super.onPostExecute(result);
						}
						
					}.execute((Void[]) null);
				}
				
				// The task is tagged with executeIndex through its execute argument, saved in
				// index in doInBackground, and compared in onPostExecute.
				AsyncTask<Integer, Void, AddressInfo> t = new AsyncTask<Integer, Void, AddressInfo>() {
					private int index = 0;
					@Override
					protected AddressInfo doInBackground(Integer... params) {
						index = params[0];
						AddressInfo info = null;
						if (GPSPositionInfoBean.this.location != null) {
							info = GPSToolkit.getAddress(context,GPSPositionInfoBean.this.location);
						}
						return info;
					}

					@Override
					protected void onPostExecute(AddressInfo result) {
						try
						{
							// The city name is persisted for any non-null result, even when index
							// no longer matches: a non-empty name is stored and mapped to
							// app.cityCode; otherwise the stored name is removed and cityCode
							// becomes an empty string.
							if(result != null)
							{
								final FytApplication app = ((FytApplication)context.getApplicationContext());
								if (result != null && result.cityName != null
										&& result.cityName.length() != 0) {
									SharedPreferences.Editor editor = app.sharedPreferences.edit();
									editor.remove(SharedPreferencesStrings.STR_CITY_NAME);
									editor.putString(SharedPreferencesStrings.STR_CITY_NAME, result.cityName);
									editor.commit();
									app.cityCode = app.citylist.getCityCode(result.cityName);
								}
								else
								{
									SharedPreferences.Editor editor = app.sharedPreferences.edit();
									editor.remove(SharedPreferencesStrings.STR_CITY_NAME);
									editor.commit();
									app.cityCode = "";
								}
							}
							// Only the current, unstopped refresh publishes the address; a stale
							// result stops after the shared-preference update above.
							if(index == executeIndex && !isStopted)
							{
								isGettingAddress = false;
								if(result != null)
								{
									addressString = result.address;
									FytApplication app = ((FytApplication)context.getApplicationContext());
									// The city code is set on the result itself because both
									// supply queries read address.cityCode.
									result.cityCode = app.citylist.getCityCode(result.cityName);
								}
								address = result;
								for(actionLisntener p : listeners)
								{
									if(p != null)
									{
										try {
											p.onGetAddress(result,addressString);
										}catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								// Both supply queries need a non-empty city name and city code.
								// Without them the refresh ends, and listeners get null supply for
								// business (true) and for rent (false).
								if (result != null && result.cityName != null
										&& result.cityName.length() != 0 && result.cityCode != null
										&& result.cityCode.length() != 0) {
									getSupplyValueBusi();
									getSupplyValueRent();
								} else {
									stop();
									for (actionLisntener p : listeners) {
										if (p != null) {
											try {
												p.onGetSupply(null, true);
												p.onGetSupply(null, false);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						super.onPostExecute(result);
					}
				};
				t.execute(executeIndex);
				stopLocator();
			}
		}
	};
	/**
	 * Reads location and address from a background thread, so it relies on the address stage
	 * having set both. An exception inside the try, including a null field, makes the task return
	 * an array of six nulls.
	 */
	public void getSupplyValueBusi()
	{
		new AsyncTask<Integer, Void, SupplyNeedsValue[]>()
				{
					private int index = 0;
					@Override
					protected SupplyNeedsValue[] doInBackground(Integer... params) {
						index = params[0];
						final FytApplication app = ((FytApplication)context.getApplicationContext());
						final ConditionSettings.Type t = ConditionSettings.Type.BusinessNav;
						final ConditionSettings.UIData data = app.getConditionSetting().getUIData(t);
						Protocal_GpsPointSupplyValue v = new Protocal_GpsPointSupplyValue();
						SupplyNeedsValue [] supp = new SupplyNeedsValue[3];
						try {
							float lon = (float) location.getLongitude();
							float lat = (float) location.getLatitude();
							
							// The three queries share city code, float-narrowed coordinates and
							// the BusinessNav distance; only the last argument differs.
							supp[0] = v.get(address.cityCode, lon, lat, data.Distance, true,11);
							supp[1] = v.get(address.cityCode, lon, lat, data.Distance, true,22);
							supp[2] = v.get(address.cityCode, lon, lat, data.Distance, true,21);
						
						} catch (Exception e) {
							e.printStackTrace();
							supp = new SupplyNeedsValue[6];
						}
						return supp;
					}

					@Override
					protected void onPostExecute(SupplyNeedsValue[] result) {
						// Only the newest refresh stores a result. The first three entries are
						// copied, so bussSupply has length three even for the six-null fallback,
						// while listeners get result as returned.
						if (index == executeIndex) {
							bussSupply = new SupplyNeedsValue[3];
							bussSupply[0] = result[0];
							bussSupply[1] = result[1];
							bussSupply[2] = result[2];
							// Completing the business query also drops the locator and clears the
							// location and address flags, leaving isGettingSupply_rent to the rent
							// task.
							stopLocator();
							isGettgpsInfo = false;
							isGettingAddress = false;
							isGettingSupply_busi = false;
							for(actionLisntener p : listeners)
							{
								if(p != null)
								{
									try {
										p.onGetSupply(result, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						super.onPostExecute(result);
					}
					
				}.execute(executeIndex);
	}
	/**
	 * Same flow as the business query, but with the RentNav distance and false as the fifth
	 * argument. Here the settings lookup is inside the try, so its failure also yields the
	 * six-null fallback; the locator is not touched on completion.
	 */
	public void getSupplyValueRent()
	{
		new AsyncTask<Integer, Void, SupplyNeedsValue[]>()
				{
					private int index = 0;
					@Override
					protected SupplyNeedsValue[] doInBackground(Integer... params) {
						index = params[0];
						final FytApplication app = ((FytApplication)context.getApplicationContext());
						Protocal_GpsPointSupplyValue v = new Protocal_GpsPointSupplyValue();
						SupplyNeedsValue [] supp = new SupplyNeedsValue[3];
						try {
							float lon = (float) location.getLongitude();
							float lat = (float) location.getLatitude();
							
							final ConditionSettings.Type t = ConditionSettings.Type.RentNav;
							final ConditionSettings.UIData data = app.getConditionSetting().getUIData(t);
							
							supp[0] = v.get(address.cityCode, lon, lat, data.Distance, false,11);
							supp[1] = v.get(address.cityCode, lon, lat, data.Distance, false,22);
							supp[2] = v.get(address.cityCode, lon, lat, data.Distance, false,21);
						
						} catch (Exception e) {
							e.printStackTrace();
							supp = new SupplyNeedsValue[6];
						}
						return supp;
					}

					@Override
					protected void onPostExecute(SupplyNeedsValue[] result) {
						if(index == executeIndex)
						{
							rentSupply = new SupplyNeedsValue[3];
							rentSupply[0] = result[0];
							rentSupply[1] = result[1];
							rentSupply[2] = result[2];
							isGettgpsInfo = false;
							isGettingAddress = false;
							isGettingSupply_rent= false;
							for(actionLisntener p : listeners)
							{
								if(p != null)
								{
									try {
										p.onGetSupply(result, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						super.onPostExecute(result);
					}
					
				}.execute(executeIndex);
			
	}
}
