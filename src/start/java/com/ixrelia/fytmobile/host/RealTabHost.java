package com.ixrelia.fytmobile.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric host setting: replaces Robolectric's fake TabHost so the real one runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
