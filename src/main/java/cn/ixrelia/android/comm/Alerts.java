/*
 * Shows a titled message box on the given context through WidgetTools.
 */
package cn.ixrelia.android.comm;

import android.content.Context;

import com.ixrelia.fytmobile.toolkit.WidgetTools;

public class Alerts {
	public static void showAlert(String title, String message, Context ctx) {
		WidgetTools.MessageBox(ctx, title, message);
	}
}
