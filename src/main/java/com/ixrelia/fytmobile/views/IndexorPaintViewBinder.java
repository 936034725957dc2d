/*
 * Connects a BusinesspagePriceResultView to an IndexorPaintView, so each draw-index change it
 * reports updates the indicator's position and count through setInfo.
 */
package com.ixrelia.fytmobile.views;

import com.ixrelia.fytmobile.BusinesspagePriceResultView;

public class IndexorPaintViewBinder {
	private IndexorPaintView index = null;

	/**
	 * Returns the registered listener, or null if either argument is null. The index field is
	 * stored even then, and the listener reads it at call time, so a later bind redirects earlier
	 * listeners too.
	 */
	public BusinesspagePriceResultView.OnDrawIndexChangedListener bindIndexorAndPriceResult(
			BusinesspagePriceResultView bus, IndexorPaintView index) {
		BusinesspagePriceResultView.OnDrawIndexChangedListener result = null;
		this.index = index;
		if (bus != null && index != null) {
			bus.setOnDrawIndexChangedListener(result = new BusinesspagePriceResultView.OnDrawIndexChangedListener() {

				@Override
				public void onDrawIndexChanged(int curIndex, int totleCount) {
					IndexorPaintViewBinder.this.index.setInfo(curIndex, totleCount);
				}
			});
		}

		return result;
	}
}
