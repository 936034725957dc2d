/*
 * Makes Robolectric's SdkSandboxActivityAuthority treat every Intent as ordinary, for API levels
 * 34 and above.
 */
package com.ixrelia.fytmobile.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric host setting: LocalActivityManager's activities are never SDK-sandbox activities. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class NoSdkSandbox {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so activity starts never take the SDK-sandbox path.
		return false;
	}
}
