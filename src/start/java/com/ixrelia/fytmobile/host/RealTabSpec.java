package com.ixrelia.fytmobile.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Robolectric host setting: replaces Robolectric's fake TabSpec so the real one runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
