/*
 * Holds a device identifier string, which is empty until set.
 */
package com.ixrelia.fytmobile.fytsettings;

public class PhoneSettings {
	public String strIMEI = "";
}
