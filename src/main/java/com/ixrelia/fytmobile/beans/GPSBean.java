package com.ixrelia.fytmobile.beans;

import cn.ixrelia.android.comm.FytLocation;

/** The app's location source: FytLocation under the name the beans and activities use. */
public class GPSBean extends FytLocation {
}
