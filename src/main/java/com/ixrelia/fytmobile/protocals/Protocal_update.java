/*
 * Fetches the update descriptor XML and parses it into a FytUpdateBean. It then records on
 * FytApplication whether a newer version exists and where to get it.
 */
package com.ixrelia.fytmobile.protocals;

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
		// A null bean counts as no update. A failed fetch therefore clears hasNewVersion and
		// strUpdateURL rather than leaving earlier values.
		hasNewVersion = updateBean != null && updateBean.hasNewVersion(app);
		
		if (hasNewVersion) {
			app.hasNewVersion = true;
			app.strUpdateURL = updateBean.updateurl;
		}
		else {
			app.hasNewVersion = false;
			app.strUpdateURL = null;
		}
	}
}
