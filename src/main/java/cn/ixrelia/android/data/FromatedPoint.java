/*
 * Holds one longitude and latitude pair as floats.
 */
package cn.ixrelia.android.data;

/** A longitude/latitude pair rounded by GPSToolkit.getFormatedPointValue. */
public class FromatedPoint {
	public float longitude;
	public float latitude;
}
