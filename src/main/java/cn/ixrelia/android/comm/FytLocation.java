/*
 * Tracks the device position through a map SDK location proxy and turns fixes into city and
 * address text for registered listeners. startGPS and stopGPS are reference counted: only the
 * first start registers the provider listeners, and only the matching last stop removes them and
 * clears all listeners. Each accepted fix updates the shared GPSInfo, notifies position listeners,
 * and may launch a GeoCodeTask. That task's result comes back through onAddress on the main
 * thread. Network fixes are ignored while GPS fixes are fresh. An address is dropped if the device
 * has moved 500 m or more since its lookup began.
 */
package cn.ixrelia.android.comm;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.ixrelia.fytmobile.R;
import com.mapabc.mapapi.Geocoder;
import com.mapabc.mapapi.LocationManagerProxy;

import java.util.List;
import java.util.Vector;

public class FytLocation {
	/**
	 * Bit flags kept in info.flag record which providers startGPS registered, so stopGPS removes
	 * only those.
	 */
	public static final int USEGPS = 1;
	public static final int USENETWORK = 2;
	public static final int USEAUTONAVICELL = 4;
	public float curSpeed = 0;
	public GPSInfo info=new GPSInfo();
	Context context = null;
	LocationManagerProxy lmanager = null;
	
	Vector<PositionUpdateListener> positionListeners=new Vector<PositionUpdateListener>();
	Vector<AddressChangeListener> addressListners=new Vector<AddressChangeListener>();
	
	public boolean isValid()
	{
		return info.bStarted&&info.bValid;
	}
	public boolean isStarted()
	{
		return info.bStarted;
	}
	public boolean isSatellite()
	{
		return info.bUseSatellite;
	}
	public float getLat()
	{
		return info.lat;
	}
	public float getLon()
	{
		return info.lon;
	}

	public void addPositionListener(PositionUpdateListener l)
	{
		// Adding a listener that is already present does nothing, because indexOf compares with
		// equals.
		if(positionListeners.indexOf(l)==-1)
			positionListeners.add(l);
	}
	public void removePositionListener(PositionUpdateListener l)
	{
		positionListeners.remove(l);
	}
	public void addAddressListener(AddressChangeListener l)
	{
		if(addressListners.indexOf(l)==-1)
			addressListners.add(l);
		
	}
	public void removeAddressListener(AddressChangeListener l)
	{
		addressListners.remove(l);
	}
	public interface PositionUpdateListener
	{
		void onPositionUpdate(float lat,float lon);
	}
	public interface AddressChangeListener
	{
		void onAddressChange(String city,String address);
	}
	/**
	 * Reverse-geocodes one Location off the main thread. The caller must set context and bean
	 * before execute, because doInBackground uses context and onPostExecute calls back into bean.
	 */
	public class GeoCodeTask extends AsyncTask<Location, Integer, Integer> {
		float lat=0;
		float lon=0;
		String address = null;
		String city=null;
		Context context = null;
		FytLocation bean=null;
		
		@Override
		protected Integer doInBackground(Location... params) {
			try {
				if(params!=null&&params.length>0)
				{
					lat=(float)params[0].getLatitude();
					lon=(float)params[0].getLongitude();

					Geocoder gc = new Geocoder(context,context.getString(R.string.mapabccode));
					java.util.List<Address> addresses = gc.getFromRawGpsLocation(
							lat, lon, 1);
					if (addresses != null && !addresses.isEmpty()) {
						Address a = addresses.get(0);
						city=a.getLocality();
						// lastString holds the last appended part, so a component equal to the one
						// before it is not repeated. For example, locality A, sublocality A and
						// thoroughfare B give "AB".
						String lastString = city;
						StringBuilder sb = new StringBuilder().append(city);
						if (a.getSubLocality() != null
								&& !a.getSubLocality().equals(lastString)) {
							sb.append(a.getSubLocality());
							lastString = a.getSubLocality();
						}
						if (a.getThoroughfare() != null
								&& !a.getThoroughfare().equals(lastString)) {
							sb.append(a.getThoroughfare());
							lastString = a.getThoroughfare();
						}
						if (a.getFeatureName() != null
								&& !a.getFeatureName().equals(lastString)) {
							sb.append(a.getFeatureName());
						}
						// Strips that character from the city name only; the address keeps it.
						if (city != null)
							city = city.replaceAll("市", "");
						// StringBuilder appends the text "null" for a null locality, and this
						// removes it.
						address = sb.toString().replace("null", "");					
					}
					// Returns 1 even when no address was found; address then stays null, so
					// onPostExecute does nothing.
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("FytLocation", "failed to geocode: "
						+ params[0].getLatitude() + " " + params[0].getLongitude());
				// On failure, address becomes a fixed prefix plus the exception message, and
				// onPostExecute still delivers it.
				address="无法解析地址:"+e.getLocalizedMessage();
			}
			return null;
		}

		
		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread. A null or empty address means nothing is reported.
			if(address!=null&&address.length()>0)
			{
				bean.onAddress(lat, lon, city, address);
				bean.info.geoCoding=false;				
			}
		}
			
	}
	/**
	 * Accepts a result only while tracking is valid and the current position is within 500 m of
	 * the looked-up point; a result for a point 600 m behind is discarded. The stored city and
	 * address change only when a city was resolved, but listeners are told either way.
	 */
	void onAddress(float lat,float lon,String city,String addr)
	{
		if(info.bStarted&&info.bValid)
		{
			float[] dista=new float[1];
			android.location.Location.distanceBetween(info.lat, info.lon, lat, lon, dista);
			if(dista[0]<500)
			{
				if(city!=null&&city.length()>0)
				{
					info.curCity=city;
					info.curAddress=addr;
				}
				for(int i=0;i<addressListners.size();i++)
				{
					addressListners.get(i).onAddressChange(city, addr);
				}				
			}
		}
	}	
	
	/**
	 * Nested calls only increase refCount, and useSatellite is not read. The first call stores the
	 * context and resets state. It registers GPS updates at 500 ms and 50 m, plus one network
	 * source at 20 s, preferring MapABCNetwork over the platform network provider.
	 */
	public void startGPS(boolean useSatellite,Context c) {
		if (info.bStarted) {
			info.refCount++;
		}
		else {
			context = c;
			info.flag=0;
			info.bStarted = true;
			info.refCount = 1;
			info.bValid = false;
			info.geoCoding=false;
			lmanager = new LocationManagerProxy(c,c.getString(R.string.mapabccode));
			List<String> lst = lmanager.getProviders(true);
			// Listeners are created once and reused across restarts, so stopGPS always removes the
			// same instances that were registered.
			if(locationListener==null)
				locationListener=new FytLocationListener(true);
			if(networkListener==null)
				networkListener=new FytLocationListener(false);
			if (lst.indexOf(LocationManager.GPS_PROVIDER) != -1) {
				lmanager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 500L, 50.0f, locationListener);
				Log.i("FytLocation", "GPS_PROVIDER Enabled");
				info.flag|=USEGPS;
			}
			if (lst.indexOf("MapABCNetwork") != -1) {
				lmanager.requestLocationUpdates(
						"MapABCNetwork", 20000L,
						0f, networkListener);
				Log.i("FytLocation", "AutonaviCellProvider Enabled");
				info.flag|=USEAUTONAVICELL;
			} else if (lst.indexOf(LocationManager.NETWORK_PROVIDER) != -1) {
				lmanager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 20000L, 0f,
						networkListener);
				Log.i("FytLocation", "NETWORK_PROVIDER Enabled");
				info.flag|=USENETWORK;
			}
			Log.i("FytLocation", "Location Started");
		}
	}
	/**
	 * Each call undoes one startGPS, and the whole setup is torn down when the count reaches zero.
	 * If the count is already 0, the call only clamps it back to 0.
	 */
	public void stopGPS()
	{
		info.refCount--;
		if(info.refCount<0)
			info.refCount=0;
		else if(info.refCount<=0)
		{
			info.refCount=0;
			info.bValid=false;
			info.bStarted=false;
			info.bUseSatellite=false;

			addressListners.clear();
			positionListeners.clear();
			
			if(lmanager!=null)
			{
				// Both network flags map to networkListener, because startGPS sets at most one of
				// them.
				if((info.flag&USEGPS)!=0)
					lmanager.removeUpdates(locationListener);
				if((info.flag&USENETWORK)!=0)
					lmanager.removeUpdates(networkListener);
				if((info.flag&USEAUTONAVICELL)!=0)
					lmanager.removeUpdates(networkListener);
				info.flag=0;			
			}
			Log.i("FytLocation", "Location stopped");
		}
	}
	/**
	 * Ignores null fixes and fixes that arrive after stopGPS.
	 */
	private void updateWithNewLocation(Location location,boolean bsatellite) {
		if(location!=null && isStarted())
		{
			
			if(location.hasSpeed())
				curSpeed=location.getSpeed();

			boolean revaddress=true;
			// The skip test applies only when a previous valid position exists. For example, an 80
			// m move with a known city keeps the old address.
			if(info.bValid)
			{
				float[] adist=new float[1];
				Location.distanceBetween(info.lat, info.lon, location.getLatitude(), location.getLongitude(), adist);
				// skip reverse geocoding for small moves when an address is known or pending
				if(adist[0]<100&&((info.curCity!=null&&info.curCity.length()>0)||info.geoCoding))
					revaddress=false;
			}
			
			info.bValid = true;
			info.lat =(float) location.getLatitude();
			info.lon =(float) location.getLongitude();
			// bUseSatellite stays true after any GPS fix and is cleared only by stopGPS.
			if(bsatellite)
				info.bUseSatellite=true;

			for(int i=0;i<positionListeners.size();i++)
			{
				positionListeners.get(i).onPositionUpdate(info.lat, info.lon);
			}
			if(revaddress)
			{
				GeoCodeTask task=new GeoCodeTask();
				task.context=context;
				task.bean = this;
				task.execute(location);			
			}
		}
	}
	class FytLocationListener implements LocationListener{
		
		boolean useSatellite = false;
		FytLocationListener(boolean satellite)
		{
			useSatellite = satellite;
		}
		@Override
		public void onLocationChanged(Location location) {
			// A network fix is used only when no position is valid yet or the last GPS fix is over
			// 30 s old. A GPS fix 40 s ago lets it through; one 10 s ago does not.
			if (useSatellite==false) {
				info.networktime = System.currentTimeMillis();				
				if(info.bValid==false || (info.networktime-info.gpstime)>30000)
					updateWithNewLocation(location,false);				
			} else {
				info.gpstime = System.currentTimeMillis();				
				updateWithNewLocation(location,true);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Reports stale only while stopped: it returns true when the newest fix of either kind is over
	 * 60 s old, or when no fix was ever received. While running it always returns false.
	 */
	public boolean isOutDate()
	{
		if(isStarted()==false)
		{
			long lastupdate=Math.max(info.networktime, info.gpstime);
			if(System.currentTimeMillis()-lastupdate>60*1000)
			{
				Log.i("FytLocation", "location out date");
				return true;
			}
		}
		return false;
	}
	FytLocationListener locationListener = null;
	FytLocationListener networkListener = null;
	
	/**
	 * Holds shared mutable state for the tracker, written by the provider callbacks, the geocode
	 * callback and start/stop.
	 */
	public class GPSInfo
	{
		float lat=0;
		float lon=0;
		public String curCity="";
		public String curAddress="";
		boolean bValid=false;
		boolean bUseSatellite=false;
		boolean bStarted=false;
		int refCount=0;
		long gpstime=0;
		long networktime=0;
		/**
		 * Holds the USE bits for the providers registered by the current start.
		 */
		int flag=0;
		boolean geoCoding=false;
	}
}
