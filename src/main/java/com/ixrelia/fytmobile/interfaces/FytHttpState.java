package com.ixrelia.fytmobile.interfaces;

/**
 *意义： 
 * 该接口类用于子线程通知UI主线程 当前http协议执行的状态！ 
 **/
public class FytHttpState implements HttpStateInterface {
	
	/**
	 * http通信的状态
	 * 为public，可被直接读取和修改
	 * **/
	public int httpstate 	=-1;
	/**
	 * 错误信息描述
	 * 可被直接修改和读取
	 *  **/
	public String strErrorInfo = "";
	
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
	@Override
	public void setHttpState(int httpstate)
	{
		// httpstate stays -1 until the first call. The write is unsynchronized, so a reader on
		// another thread gets no ordering guarantee.
		this.httpstate = httpstate;
	}
	
	/**
	 * <b>setErrorInfo</b>
	 * 	
	 * 设置错误描述信息
	 * @param
	 * errorInfo
	 */
	@Override
	public void setErrorInfo(String errorInfo)
	{
		strErrorInfo = errorInfo;
	}
}
