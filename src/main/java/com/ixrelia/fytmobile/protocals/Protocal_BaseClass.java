/*
 * Base for request classes that fetch a URL through the shared HttpHolder and parse a plain-text
 * code=message reply into resultCode and resultMessage. A subclass calls performHttpDownload,
 * which records the request ID. onHttpResponse later drops replies for any other ID, fills the
 * result fields and notifies _listener.
 */
package com.ixrelia.fytmobile.protocals;

import cn.ixrelia.android.httpholder.HttpHolder;
import cn.ixrelia.android.httpholder.HttpResponseEvent;

public abstract class Protocal_BaseClass implements HttpResponseEvent {
	/**
	 * Only the most recent request ID is kept, so an earlier in-flight request on the same object
	 * is cleared and ignored when it answers.
	 */
	public int httpRequestID = 0;
	public ProtocalDownloadFinishedListener _listener = null;

	public int resultCode = -1;
	public String resultMessage = null;

	protected int performHttpDownload(String url) {
		httpRequestID = HttpHolder.getInstance().get(url, this, false);
		return httpRequestID;
	}

	public void onHttpResponse(Integer requestID, Integer result) {
		String msg = null;
		if (requestID != httpRequestID) {
			HttpHolder.getInstance().clear(requestID);
		} else {
			HttpHolder.DownloadItem item = HttpHolder.getInstance().getResult(requestID);
			// A nonzero result is a transport failure: resultCode becomes -1 and the holder's info
			// text becomes the message.
			if (result != 0) {
				resultCode = -1;
				resultMessage = item.info;
			} else {
				try {
					// response format: code=message
					String s = new String(item.baos.toByteArray(), "utf-8");
					String[] msgs = s.split("=");
					String code = null;
					if (msgs.length > 0) {
						code = msgs[0];
					}

					if (msgs.length > 1) {
						msg = msgs[1];
					}

					// Example: "0=OK" gives resultCode 0 and message "OK", and "5=Busy" gives 5.
					// "00=x" parses to 0 and is mapped to -1, so 0 is kept for the literal "0".
					// Text after a second '=' is dropped.
					if (code.compareTo("0") == 0) {
						resultCode = 0;
					} else {
						int icode = Integer.parseInt(code);
						if (icode == 0) {
							icode = -1;
						}

						resultCode = icode;
					}

					resultMessage = msg;
				} catch (Exception e) {
					resultMessage = e.getLocalizedMessage();
				}
			}

			// The listener fires on both the failure and the success path, but never for a
			// mismatched ID.
			if (_listener != null) {
				_listener.onProtocalDownloadFinished(this);
			}
		}
	}
}
