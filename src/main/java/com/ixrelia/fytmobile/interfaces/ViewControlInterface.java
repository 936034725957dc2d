package com.ixrelia.fytmobile.interfaces;

/**
 * <b>ViewControlInterface</b> 
 * 
 * Page control interface. <br>
 *
 **/
public interface ViewControlInterface {
	
	/**
	 * <b>setViewControlListener</b>
	 *	
	 * Set the listener of page control.
	 * 
	 * @return Initialization is successful.
	 */
	public boolean setViewControlListener();
	
	/**
	 * <b>changeControlDisplay</b>
	 *	
	 * According to application data change the control image and text.
	 * 
	 * @return Processing is successful.
	 */
	public boolean changeControlDisplay();
	
	/**
	 * <b>loadDelayControlData</b>
	 *	
	 * Load the data need long processing time in an asynchronous thread.
	 * (Make this method of implementation class be 'synchronized' )
	 * 
	 * @return Processing is successful.
	 */
	public boolean loadDelayControlData();

}
