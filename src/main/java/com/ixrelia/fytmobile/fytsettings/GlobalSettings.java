/*
 * Mutable holder for the current province, city and activity index, with their getters and
 * setters.
 */
package com.ixrelia.fytmobile.fytsettings;

import com.ixrelia.fytmobile.beans.CityListBean;

public class GlobalSettings {
	private int nCurrentActivityIndex = 0;
	private String strCurrentProvince = "";
	private String strCurrentCity = "";

	/**
	 * Created eagerly, so it is never null here; isCitylistValid tells whether it holds data yet.
	 */
	public CityListBean citylist = new CityListBean();
	public boolean isCitylistValid = false;
	
	public String getStrCurrentProvince() {
		return strCurrentProvince;
	}
	public void setStrCurrentProvince(String strCurrentProvince) {
		this.strCurrentProvince = strCurrentProvince;
	}
	public String getStrCurrentCity() {
		return strCurrentCity;
	}
	public void setStrCurrentCity(String strCurrentCity) {
		this.strCurrentCity = strCurrentCity;
	}
	public int getCurrentActivityIndex() {
		return nCurrentActivityIndex;
	}
	public void setCurrentActivityIndex(int nCurrentActivityIndex) {
		this.nCurrentActivityIndex = nCurrentActivityIndex;
	}
}
