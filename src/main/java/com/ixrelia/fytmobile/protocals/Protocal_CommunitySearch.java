/*
 * Builds a community listing search URL on a subdomain chosen by subSite, fetches it and parses
 * the reply into a CommunitySearchBean. isRent picks the lease list instead of the sale list, and
 * the query string comes from condition.toHtmlGetParamString.
 */
package com.ixrelia.fytmobile.protocals;

import android.util.Log;

import com.ixrelia.fytmobile.beans.CommunitySearchBean;
import com.ixrelia.fytmobile.conditions.SearchCondition;
import com.ixrelia.fytmobile.toolkit.NetworkTools;

public class Protocal_CommunitySearch {
	public CommunitySearchBean search(String subSite, SearchCondition condition, boolean isRent) {
		String strSearchUrl = "";
		StringBuffer sb = null;
		CommunitySearchBean searchBean = null;
		
		// A null condition returns null. Otherwise a bean is always returned, built from whatever
		// text the fetch yielded.
		if (condition == null) 
			return null;
		
		sb = new StringBuffer();
		sb.append("http://");
		sb.append(subSite);
		if (!isRent) {
			sb.append(".housing.example/webservice/fythalist.html?");
		}
		else {
			sb.append(".housing.example/webservice/fytleaselist.html?");
		}
		sb.append(condition.toHtmlGetParamString());
		
		strSearchUrl = sb.toString();
		Log.v("Protocal_CommunitySearch", "CommunitySearchUrl: " + strSearchUrl);

		// http请求获取返回数据
		String strSearchData = NetworkTools.HttpGet(strSearchUrl,8000);
		
		// xml数据解析
		searchBean = new CommunitySearchBean();
		searchBean.createFromXml(strSearchData);
		
		return searchBean;
	}
}
