package com.ixrelia.fytmobile.protocals;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixrelia.fytmobile.beans.FytUpdateBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.toolkit.NetworkTools;
import com.ixrelia.fytmobile.toolkit.XMLParser;

public class Protocal_update {
	public FytUpdateBean getUpdateInfo() {
		String strXML = null;
		XMLParser xmlParser = null;
		FytUpdateBean updateBean = null;
		
		strXML = NetworkTools.MutilHttpGet("http://stats.housing.example:8081/update/fytmobile_android.xml");
		xmlParser = new XMLParser(strXML);
		updateBean = xmlParser.parseUpdateInfo();
		
		return updateBean;
	}
	
	public void refreshUpdateInfo(FytApplication app) {
		boolean hasNewVersion = false;
		
		if (app == null) 
			return;
		
		FytUpdateBean updateBean = getUpdateInfo();
		
		PackageInfo packInfo = null;
		try {
			PackageManager packageManager = app.getPackageManager();
			packInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			if (updateBean != null) {
				int newVersionCode = Integer.parseInt(updateBean.build);
				if(newVersionCode > packInfo.versionCode) {
					hasNewVersion = true;
				}	
			}
		} catch (Exception e) {
			hasNewVersion = false;
			e.printStackTrace();
		}
		
		if (hasNewVersion && updateBean.updateurl != null && updateBean.updateurl.length() > 0) {
			app.hasNewVersion = true;
			app.strUpdateURL = updateBean.updateurl;
		}
		else {
			app.hasNewVersion = false;
			app.strUpdateURL = null;
		}
	}
}
