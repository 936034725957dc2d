/*
 * Replaces SmsManager.divideMessage in Robolectric so splitting a long text goes straight to
 * SmsMessage.fragmentText and does not need a subscription from an SMS service.
 */
package com.ixrelia.fytmobile.host;

import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Robolectric host setting: the host has no SMS service, so SmsManager.divideMessage, which asks it for the
 * subscription, divides the text as the platform does for the default one. Sending stays Robolectric's record.
 */
@Implements(SmsManager.class)
public class DeviceSmsManager extends ShadowSmsManager {
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		// Other SmsManager calls keep ShadowSmsManager's behaviour.
		return SmsMessage.fragmentText(text);
	}
}
