/*
 * Plain holder for a location fix, kept as general position strings and as raw GPS readings, each
 * with its own validity flag.
 */
package com.ixrelia.fytmobile.fytsettings;

import android.app.Activity;

public class GPSSettings {
	public String strLatitude = "";
	public String strLongitude = "";
	public String strSpeed = "";
	public boolean isValid = false;
	
	public Double numLatitude = 0.0;
	public Double numLongitude = 0.0;
	
	public String strGPSLatitude = "";
	public String strGPSLongitude = "";
	public String strGPSSpeed = "";
	public boolean isGPSDataValid = false;
	
	public Activity activity = null;
}
