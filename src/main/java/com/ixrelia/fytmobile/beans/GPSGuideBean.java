/*
 * Tracks the device position during guiding and, each time it moves far enough or an update is
 * forced, records a sample point and sends two HTTP requests for it: one returns a pipe-separated
 * supply/demand price pair, the other an XML item list parsed by HAListProcessor. StartGuide
 * registers a position listener on a GPSBean, and its callbacks feed onPositionChange, which
 * decides whether reqeustData takes a new point. Responses come back through onHttpResponse, which
 * matches the request id against the stored points, updates the matching point and notifies
 * dataListener. On the first start, the app's selected city may be switched to the GPS city,
 * either at once or when an address callback arrives. Points can be saved to, reloaded from or
 * cleared in a named SharedPreferences file, and StopGuide detaches the listeners.
 */
package com.ixrelia.fytmobile.beans;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.ixrelia.android.httpholder.HttpHolder;
import cn.ixrelia.android.httpholder.HttpResponseEvent;
import cn.ixrelia.android.resultitem.HAItem;
import cn.ixrelia.android.resultitem.ResultItem;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GPSGuideBean implements HttpResponseEvent{
	/**
	 * One sampled position plus its request state. httpReq and httpReq_HaList hold HttpHolder
	 * request ids while responses are pending and are reset to 0 when answered, which is how
	 * onHttpResponse tells which of a point's two requests arrived.
	 */
	public class PointValue{
		public float lat = 0.0f;
		public float lon = 0.0f;
		public float range = 0.0f;
		public float dist = 0.0f;
		/**
		 * -10 marks a price not yet received; it stays if the response fails or cannot be parsed,
		 * and is saved as is.
		 */
		public float supplyPrice = -10.0f;
		public float demandPrice = -10.0f;
		public Vector<ResultItem> lstHAItems;
		
		public boolean isEmpty(){
			// True only once the item-list request has finished (id back to 0) and produced no
			// items; a pending request counts as not empty.
			return httpReq_HaList == 0 && (lstHAItems == null || lstHAItems.isEmpty());
		}
		
		Integer httpReq = 0;
		Integer httpReq_HaList = 0;
		/**
		 * 1-based index in vtValues at the time the point was created.
		 */
		public int id = 0;
	}
	
	/**
	 * Chooses the flag sent with the price request (1 for Sale, 2 for Lease) and is persisted as
	 * the isSale boolean.
	 */
	public enum emPriceType{
		Sale,
		Lease
	}
		
	/**
	 * onDataUpdate fires whenever a point is added or a response or load changes data;
	 * onNotSupportCity fires when the selected city has no code, so no request was made.
	 */
	public interface DataUpdate{
		public void onDataUpdate();
		
		public void onNotSupportCity(float lat, float lon);
	}
	
	public interface GuideUpdate{
		public void onUpdate(float lat,float lon);
	}
	
	private FytApplication app = null;
	private String strLocationCity = "";
	
	public GPSGuideBean(FytApplication app){
		this.app = app;
	}
	
	float curSpeed = 0;
	
	public float speed(){
		return curSpeed;
	}
	
	public emPriceType type = emPriceType.Sale;
		
	/**
	 * Updates arriving after StopGuide has cleared bean are ignored; otherwise speed is copied
	 * from the GPS bean and onPositionChange applies the distance threshold without forcing.
	 */
	GPSBean.PositionUpdateListener positionListener = new GPSBean.PositionUpdateListener() {
		
		@Override
		public void onPositionUpdate(float lat, float lon) {
		    if(bean != null){
		       curSpeed = bean.curSpeed;
		       onPositionChange(lat, lon, false);
		    }
		}
	};
	
	/**
	 * Distance from the last sampled point that must be exceeded before a new point is taken.
	 */
	public final float DIST_INTERVAL = 500;    //500 metres
	public final long TIME_INTERVAL = 1 * 1000 * 60; //1 min
	/**
	 * Sent as an integer range in the location parameter of both request URLs.
	 */
	public final float RANGE = 1000;
	public int TermRange = (int) RANGE;
	
	
	/**
	 * Points in the order taken, newest last; onHttpResponse scans backwards to find the latest
	 * match first.
	 */
	public Vector<PointValue> vtValues = new Vector<PointValue>();
	
	boolean bGuiding = false;
	GPSBean bean = null;
	
	public float curLat = 0;
	public float curLon = 0;
	public long curTime = 0;
	/**
	 * False until the first point of a guide session, so the first position after StartGuide is
	 * always sampled.
	 */
	boolean bvalid = false;	
	/**
	 * curDist is the distance from the last sampled point; totalDist adds it each time a new point
	 * is taken, e.g. moving 600 then another 550 gives totalDist 1150.
	 */
	public float curDist = 0;
	public float totalDist = 0;
	public GuideUpdate guideListener = null;
	public  DataUpdate dataListener = null;
	
	GPSBean.AddressChangeListener addressChangeListener = null; 
	
	
	/**
	 * Resets the session counters and subscribes to positions. With a fix already available, it
	 * samples immediately and may switch city from the GPS info; without one, it defers the city
	 * check to an address listener.
	 */
	public void StartGuide(GPSBean b){
		bean = b;
		if(bean != null){
			bvalid = false;
			curDist = 0;
			totalDist = 0;
			bGuiding = true;	
			bean.addPositionListener(positionListener);
			if(bean.isValid()){
				 
				onPositionChange(bean.getLat(), bean.getLon(), false);
				
				//auto change city.
				if (strLocationCity == null || strLocationCity.length() <= 0){
					//get user selected city.
					String strUserSelectedCity = this.app.sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, "");
	                
					//get gps city.
					String strGPSCityName = this.app.gpsBean.info.curCity;
					if (strGPSCityName.length() > 0){
						// A GPS name that already contains the selected name counts as the same
						// city; with no selected city the empty string is always contained, so no
						// switch happens.
						if (!strGPSCityName.contains(strUserSelectedCity)){
							// The GPS city must have a code and appear in some province list of
							// CityListMap before the switch is made.
							String strCityCode = this.app.citylist.getCityCode(strGPSCityName);
							if (strCityCode!= null && strCityCode.length() > 0){
								String[] provinces = app.citylist.CityListMap.keySet().toArray(new String[0]);
								for(String province : provinces){
									ArrayList<String> strCities = app.citylist.CityListMap.get(province);
									if (strCities.contains(strGPSCityName)){
										//rebuild data
										app.rebuildDataByCityChanged(strGPSCityName);
										Toast.makeText(app.getApplicationContext(), 
												"所选城市已自动切换到\"" + strGPSCityName + "市" + ",所有数据将重新加载", Toast.LENGTH_LONG).show();
										
										app.setConfigureBean();
										strLocationCity = strGPSCityName;
										break;
									}
								}//~for
							}
							
						}
					}
									
					
				}
				
								
				
			}else{
				// No fix yet: city switching waits until GPSBean reports an address.
				addressChangeListener = new GPSBean.AddressChangeListener(){
				
					@Override
					public void onAddressChange(String city, String address) {
						Log.v("mylog", "address changed: " + city + " , " + address + " , " + strLocationCity);
						
						if (strLocationCity == null || strLocationCity.length() <= 0){
							
							//auto change city.
							//get user selected city.
							String strUserSelectedCity = app.sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, "");
			                
							//get gps city.
							String strGPSCityName = city;
							if (strGPSCityName != null && strGPSCityName.length() > 0){
								if (!strGPSCityName.contains(strUserSelectedCity)){
									
									// The city suffix character is stripped before the code lookup
									// on this path only.
									strGPSCityName = strGPSCityName.replace("市", "");
									String strCityCode = app.citylist.getCityCode(strGPSCityName);
									if (strCityCode!= null && strCityCode.length() > 0){
										String[] provinces = app.citylist.CityListMap.keySet().toArray(new String[0]);
										for(String province : provinces){
											ArrayList<String> strCities = app.citylist.CityListMap.get(province);
											if (strCities.contains(strGPSCityName)){
												
												strLocationCity = strGPSCityName;
																								
												Toast.makeText(app.getApplicationContext(), 
														"所选城市已自动切换到\"" + strGPSCityName + "市" + ",所有数据将重新加载", Toast.LENGTH_LONG).show();
												
												app.setConfigureBean();
												
												//rebuild data
												app.rebuildDataByCityChanged(strGPSCityName);
												
												break;
											}
										}//~for
									}
									
									// Forces a new sample whenever the reported city differs from
									// the selection, whether or not the switch succeeded.
									onPositionChange(bean.getLat(), bean.getLon(), true);
								
								}
							}
							
						}
						
						
					}
					
				};
				if (addressChangeListener != null){
					bean.addAddressListener(addressChangeListener);
				}
			}
		}
		
	}
	
	/**
	 * Detaches both listeners; points and totals are kept.
	 */
	public void StopGuide(){
		if(bean != null){
			bGuiding = false;
			bean.removePositionListener(positionListener);
			bean.removeAddressListener(addressChangeListener);
			bean = null;
		}
	}
	
	/**
	 * Takes a new point at the current fix regardless of distance moved.
	 */
	public void UpdateCurrent(){
		if(bGuiding && bean!= null && bean.isValid()){
			 onPositionChange(bean.getLat(), bean.getLon(), true);
		}
	}
	
	/**
	 * Builds a point, measures its distance to the previous point and looks up the code of the
	 * selected city. Without a code it reports onNotSupportCity and returns without storing the
	 * point; otherwise it sends both requests with a lon|lat|range location parameter and appends
	 * the point.
	 */
	void reqeustData(float lat, float lon){
		// create point value and request http data
		
		PointValue pv = new PointValue();
		pv.lat = lat;
		pv.lon = lon;
		pv.range = RANGE;
		pv.id = vtValues.size() + 1;
		
		if(!vtValues.isEmpty()){
			float dist[] = new float[2];
			Location.distanceBetween(lat, lon, vtValues.lastElement().lat, vtValues.lastElement().lon, dist);
			pv.dist = dist[0];
		}
		
		// Keeps at most four decimals, e.g. 116.40739 becomes "116.4074".
		DecimalFormat df = new DecimalFormat("###.####");
		String cityname = app.sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, "");
		String cityjm =  app.citylist.CityCodeMap.get(cityname);
		if(cityjm == null || cityjm.length() == 0){
			if(dataListener != null){
				dataListener.onNotSupportCity(lat, lon);
			}
			return;
		}
		// The separator is URL-encoded because it is placed into the query string.
		String ssep = Uri.encode("|");
		
		String strurl = "http://stats.fangdata.example:8081/fytstat/fst_idata_price.php?city=" + cityjm  +"&location=";
		strurl += df.format(lon);
		strurl += ssep;
		
		strurl += df.format(lat);
		strurl += ssep;
		
		strurl += (int)(pv.range);
		strurl += (type == emPriceType.Sale) ? "&flag=1" : "&flag=2";
		// The returned id is stored so onHttpResponse can match the price response to this point.
		pv.httpReq = HttpHolder.getInstance().get(strurl, this,false);
				
		
		String strhaurl = "http://" + cityjm +".fangdata.example/webservice/fythalist.html?page=1&percount=100&haclcode=pa&ob=d1&location=";
		strhaurl += df.format(lon);
		strhaurl += ssep;
		
		strhaurl += df.format(lat);
		strhaurl += ssep;
		
		strhaurl += (int)(pv.range);
		// The processor parses the body; onHttpHAlist later reads its list back through the
		// DownloadItem.
		pv.httpReq_HaList = HttpHolder.getInstance().get(strhaurl, this,new HAListProcessor());
		
		vtValues.add(pv);
		
		if(dataListener!=null){
			dataListener.onDataUpdate();
		}
	}
	
	/**
	 * Samples a new point on the first fix, when forced, or after moving more than DIST_INTERVAL,
	 * and reports every position to guideListener.
	 */
	void onPositionChange(float lat, float lon,boolean forceupdate){
		
		if(bGuiding){
			boolean newpoint = false;
			
			if(bvalid){
				
				float fa[] = new float[2];
				Location.distanceBetween(lat, lon, curLat, curLon, fa);
				curDist = fa[0];
				// E.g. a 300 move without force takes no point, but guideListener is still told of
				// the position.
				if(forceupdate || curDist > DIST_INTERVAL){
					newpoint = true;
				}
			}else{
				newpoint = true;
			}
			
			if(newpoint){
				bvalid = true;
				curLat = lat;
				curLon = lon;
				curTime = System.currentTimeMillis();
				totalDist += curDist;
				curDist = 0;
				reqeustData(lat,lon);
			}
			
			// Listener exceptions are caught so they cannot escape into the caller.
			try{
				if(guideListener != null){
					guideListener.onUpdate(lat, lon);
				}
			}catch( Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * Collects one HAItem for every "ha" element under the document root; a parse error is printed
	 * and leaves whatever items were already added.
	 */
	class HAListProcessor implements HttpHolder.DataProcessor{
		public Vector<ResultItem> lstItems = null; 

		@Override
		public void onProcessData(ByteArrayOutputStream baos) {
			try{
				
				ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try{
					// reject DOCTYPE declarations so the server response cannot pull in external entities
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}catch( Exception e){
					// parser does not support the feature; keep its defaults
				}
			    DocumentBuilder builder = factory.newDocumentBuilder();
			    Document dom = builder.parse(is);
			    NodeList halist = dom.getDocumentElement().getElementsByTagName("ha");
			    if(lstItems == null){
			    	lstItems = new Vector<ResultItem>();
			    }
			    for(int i = 0; i < halist.getLength();i++){
			    	Node n = halist.item(i);
			    	HAItem it = new HAItem();
			    	it.setData(n);
			    	lstItems.add(it);
			    }
			}catch( Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears the pending id first so isEmpty can report; on success it takes the processor's list.
	 * The holder slot is cleared and listeners are notified even on error.
	 */
	void onHttpHAlist(PointValue pv,Integer idx,Integer err){
		try{
			pv.httpReq_HaList = 0;
			if(err == 0){
				HttpHolder.DownloadItem di = HttpHolder.getInstance().getResult(idx);
				if(di != null){
					pv.lstHAItems = ((HAListProcessor)di.processor).lstItems;
				}
			}
			HttpHolder.getInstance().clear(idx);
		}catch( Exception e){
			
		}
		if(dataListener!=null){
			dataListener.onDataUpdate();
		}
	}
	
	
	@Override
	public void onHttpResponse(Integer idx, Integer err) {
		PointValue pv = null;
		
		for(int i = vtValues.size() - 1; i >= 0; i--){
			if(vtValues.get(i).httpReq == idx){
				pv = vtValues.get(i);
				break;
			}
			if(vtValues.get(i).httpReq_HaList == idx){
				pv = vtValues.get(i);
				this.onHttpHAlist(pv, idx, err);
				return;
			}
			
		}
		if(pv != null){
			pv.httpReq = 0;	
			boolean update = false;
			try{
				if(err == 0){
				     HttpHolder.DownloadItem di = HttpHolder.getInstance().getResult(idx);
				     if(di != null){
					 // E.g. "8500.5|9200" sets supply 8500.5 and demand 9200; fewer than two
					 // fields or a parse failure leaves -10 and sends no notification.
					 String arr[] = (new String(di.baos.toByteArray())).split("\\|");
					 if(arr != null && arr.length >= 2){
						try{
							pv.supplyPrice = Float.parseFloat(arr[0]);
							pv.demandPrice = Float.parseFloat(arr[1]);
							update = true;
						}catch (Exception e){
						 }
					}
				  }
				}
				
				// The holder slot is released after reading, whether or not err was 0.
				HttpHolder.getInstance().clear(idx);
			}catch( Exception e){
			}
			if(update){
				if(dataListener!=null){
					dataListener.onDataUpdate();
				}
			}
			
		}
		
	}
	
	/**
	 * Maps "/" in the name to "_" for the preferences file, and stores the city, speed, price type
	 * and the XML fragment from getDataString; commit writes synchronously.
	 */
	public void saveToSharedPrefrence(Context context,String fileName){
		if(context != null && fileName != null){
			SharedPreferences sp = context.getSharedPreferences(fileName.replaceAll("/", "_"), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("city", strLocationCity);
			edit.putFloat("speed", curSpeed);
			
			if(type == emPriceType.Sale){
				edit.putBoolean("isSale", true);
			}else{
				edit.putBoolean("isSale", false);
			}
			
			edit.putString("data", getDataString());
			edit.commit();
		}

	}
	
	/**
	 * Refuses, with a toast, when this bean already has a location city different from the saved
	 * one. Otherwise it adopts the saved city, the speed only if none is known, the type and the
	 * points, replacing vtValues.
	 */
	public void loadFromSharedPreference(Context context,String fileName){
	
		if(context != null && fileName!= null){
			SharedPreferences sp = context.getSharedPreferences(fileName.replaceAll("/", "_"), Context.MODE_PRIVATE);
			String city = sp.getString("city", "");
			if(strLocationCity.length() != 0 && !strLocationCity.equals(city)){
				StringBuffer text = new StringBuffer();
				text.append(context.getString(R.string.gpsLoadFailedDiffCity));
				text.append("\n");
				text.append(context.getString(R.string.currentCity) + strLocationCity);
				text.append("\n");
				text.append(context.getString(R.string.favCity) + city);
				Toast.makeText(context, text.toString(),Toast.LENGTH_LONG).show();
			}else{
				strLocationCity = sp.getString("city", "");
				
				if(curSpeed == 0){
					curSpeed = sp.getFloat("speed", 0);
				}
				
				
				boolean isSale = sp.getBoolean("isSale", true);
	
				if(isSale){
					type = emPriceType.Sale;
				}else{
					type = emPriceType.Lease;
				}
				
				String data = sp.getString("data", "");
				// The saved fragment has no root, so it is wrapped in one to form a single
				// document.
				data = "<?xml version=\"1.0\" encoding=\"UTF8\"?><data>"+data+"</data>";
				if(data.length() != 0){
					StringReader sr = new StringReader(data);
					PointValue value = null;
					int XMLParserEvent;
					vtValues.clear();
					try {
					    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
					    if(parser != null){
					    	parser.setInput(sr);
					    	XMLParserEvent = parser.getEventType();
					    	while(XMLParserEvent != XmlPullParser.END_DOCUMENT){
								switch(XMLParserEvent){
								case XmlPullParser.START_DOCUMENT:
									//document start
									break;
								case XmlPullParser.START_TAG:
									String tag = parser.getName();
									// A point is created at listitem and appended only when its
									// dist tag is read, the last field getDataString writes.
									// Loaded points have no pending requests and no items, so
									// isEmpty reports true.
									if(tag.equals("listitem")){
										value = new PointValue();
									}
									else if(tag.equals("lat")){
										// Moves to the text event that holds the value.
										parser.next();
										value.lat = Float.parseFloat(parser.getText());
									}
									
									else if(tag.equals("lon")){
										parser.next();
										value.lon = Float.parseFloat(parser.getText());
									}
									else if(tag.equals("range")){
										parser.next();
										value.range = Float.parseFloat(parser.getText());
									}
									else if(tag.equals("supply")){
										parser.next();
										value.supplyPrice = Float.parseFloat(parser.getText());
									}
									else if(tag.equals("demand")){
										parser.next();
										value.demandPrice = Float.parseFloat(parser.getText());
									}
									else if(tag.equals("dist")){
										parser.next();
										value.dist = Float.parseFloat(parser.getText());
										vtValues.add(value);
									}
									
									break;

								default:
									break;
								}
								XMLParserEvent = parser.next();	
							}
					    }
					} catch (Exception e) {
						e.printStackTrace();

					}
				}			
				if(dataListener != null){
					dataListener.onDataUpdate();
				}			
			}
		}
	}
	
	/**
	 * Writes one listitem per point, in the field order that loadFromSharedPreference expects,
	 * with no root element; an empty list gives "".
	 */
	public String getDataString(){
		if(vtValues == null){
			return null;
		}
		
		StringBuffer result = new StringBuffer("");
	    	
    	if (vtValues != null && vtValues.size() != 0){
    		for (PointValue point: vtValues){
    			result.append("<listitem>");
    			result.append("<lat>");
    			result.append(Float.toString(point.lat));
    			result.append("</lat>");
    			
    			result.append("<lon>");
    			result.append(Float.toString(point.lon));
    			result.append("</lon>");
    			
    			result.append("<range>");
    			result.append(Float.toString(point.range));
    			result.append("</range>");
    			
    			result.append("<supply>");
    			result.append(Float.toString(point.supplyPrice));
    			result.append("</supply>");
    			
    			result.append("<demand>");
    			result.append(Float.toString(point.demandPrice));
    			result.append("</demand>");
    			
    			result.append("<dist>");
    			result.append(Float.toString(point.dist));
    			result.append("</dist>");
    			
    			result.append("</listitem>");
    		}
    	}
    	
    	return result.toString();
	}
	
	/**
	 * Uses the same name mapping as save and load, and removes every key in that file.
	 */
	public void deleteSavedData(Context context, String fileName){
		if(context != null && fileName != null){
			SharedPreferences sp = context.getSharedPreferences(fileName.replaceAll("/", "_"), Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.clear();
			ed.commit();
		}

	}
	
	

}
