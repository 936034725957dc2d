/*
 * Wraps ViewFlipper so callers step between its two pages by name.
 */
package com.ixrelia.fytmobile.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/** Flips between the chart page (first child) and the settings page (second child). */
public class ViewChanger extends ViewFlipper {
	public ViewChanger(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showNextItem() {
		showNext();
	}

	public void showPreviousItem() {
		showPrevious();
	}
}
