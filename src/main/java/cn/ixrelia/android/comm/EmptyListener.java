/*
 * Supplies a dialog click listener whose onClick ignores every click.
 */
package cn.ixrelia.android.comm;

import android.content.DialogInterface;

public class EmptyListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
