/*
 * Callback with one method that reports a page change, passing a boolean named next.
 */
package com.ixrelia.fytmobile.interfaces;

public interface PageChagendListener { 
	 public void onPageChanged(boolean next); 
}
