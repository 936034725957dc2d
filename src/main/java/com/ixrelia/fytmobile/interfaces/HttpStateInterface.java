package com.ixrelia.fytmobile.interfaces;

/**
 *意义： 
 * 该接口类用于子线程通知UI主线程 当前http协议执行的状态！ 
 **/
public interface HttpStateInterface {

	/**
	 * <b>setHttpState</b>
	 *	
	 * 设置Http通信的状态 
	 * <br>
	 * 描述： 由于是子线程驱动，UI线程一般不能保证实时性 
	 * <br>
	 * @param
	 * httpstate
	 */
	public void setHttpState(int httpstate);
	
	/**
	 * <b>setErrorInfo</b>
	 * 	
	 * 设置错误描述信息
	 * @param
	 * errorInfo
	 */
	public void setErrorInfo(String errorInfo);
	
}
