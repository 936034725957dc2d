/*
 * Downloads the province and city list XML and parses it with XMLParser.parseCityList. The bean
 * goes both to an optional listener and to the caller. The call blocks, and the listener runs on
 * the calling thread before getCityList returns.
 */
package com.ixrelia.fytmobile.protocals;

import com.ixrelia.fytmobile.beans.CityListBean;
import com.ixrelia.fytmobile.toolkit.NetworkTools;
import com.ixrelia.fytmobile.toolkit.XMLParser;

public class	Protocal_provCityList{
	private onProvCityListListener	listener  = null;

	public interface onProvCityListListener {
		public void onGetCityList(CityListBean info);
	}

	public Protocal_provCityList() {

	}

	public Protocal_provCityList(onProvCityListListener listener) {
		this.listener = listener;
	}

	public void setOnProvCityListListener(onProvCityListListener listener) {
		this.listener = listener;
	}

	public CityListBean	getCityList(){
		CityListBean bean = null;
		
		String url = "http://stats.housing.example:8081/citylist/citylist.xml";
		String xml = NetworkTools.HttpGet(url);
		
		XMLParser parser = new XMLParser(xml);
		bean = parser.parseCityList();
		
		// The listener may be unset. The same bean, possibly null, is also returned.
		if (listener != null) {
			listener.onGetCityList(bean);
		}
		
		return bean;
	}
}
