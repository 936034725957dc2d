package com.ixrelia.fytmobile.interfaces;

/**
 * <b>SynchronizeControlData</b> 
 * 
 * Other threads synchronize the control data with application global data. <br>
 *
 **/
public interface SynchronizeControlData { 
	/**
	 * <b>refreshControlData</b>
	 *	
	 * Other threads synchronize the data acquired with application global data <br>
	 */
	 public void refreshControlData();
}
