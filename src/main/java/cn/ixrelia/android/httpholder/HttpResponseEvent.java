/*
 * Callback receiving a download's id and status: 0 success, 1 error.
 */
package cn.ixrelia.android.httpholder;

public interface HttpResponseEvent
{
	void onHttpResponse(Integer id, Integer status);
}
