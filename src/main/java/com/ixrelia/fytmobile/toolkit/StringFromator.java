/*
 * Formats prices with comma-grouped thousands, either truncated to an integer or with at most two
 * decimals.
 */
package com.ixrelia.fytmobile.toolkit;

import java.text.DecimalFormat;

public class StringFromator {
	
	public StringFromator() {

	}

	public String formatPriceInt(float price) {

		DecimalFormat format = new DecimalFormat("####,###,###");
		// The cast truncates toward zero: 1234.99 prints as 1,234.
		return format.format((int) price);
	}

	//保留小数点后两位，且不补零
	public String formatPriceFloat(float price) {
		DecimalFormat format = new DecimalFormat("####,###,###.##");
		return format.format(price);
	}

}
