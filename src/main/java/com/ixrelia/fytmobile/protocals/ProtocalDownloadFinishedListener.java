/*
 * Callback that Protocal_BaseClass invokes with itself once a matching HTTP response has been
 * parsed.
 */
package com.ixrelia.fytmobile.protocals;

public interface ProtocalDownloadFinishedListener {
	public void onProtocalDownloadFinished(Protocal_BaseClass protocal);
}
