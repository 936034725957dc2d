/*
 * Returns a new Location copied from the given fix, leaving the input unchanged.
 */
package com.ixrelia.fytmobile.toolkit;

import android.location.Location;

/** Brings a MapABC network fix into the frame of the GPS fixes; this build's provider already gives that frame. */
public class GpsLocationCorrector {
	public static Location correctLocation(Location l) {
		return new Location(l);
	}
}
