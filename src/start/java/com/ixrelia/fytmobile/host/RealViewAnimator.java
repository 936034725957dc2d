package com.ixrelia.fytmobile.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric host setting: replaces Robolectric's fake ViewAnimator (no slides, no animation ends) so the real one runs. */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
