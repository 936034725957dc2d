/* Stand-in for the MapABC map SDK (not available here): the activity that hosts a MapView. */
package com.mapabc.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
