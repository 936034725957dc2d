package com.ixrelia.fytmobile.interfaces;

/**
 *外部类对于店铺租赁列表以及二手店铺列表的短时耗的 
 * 后台线程获取数据过程中的 中间过程以及最终完成通知 
 * **/
public interface OnTaskFinished { 
	/**
	 * <b>TaskFinish</b>
	 *	
	 * 多线程在子线程中运行，返回搜索的结果 
	 * 1.在调用之后，调用方，需要更改标志，表明已经执行完成 
	 * <br>
	 * 2. 无论被调用方是否实现，都需要重新保存该对象。 
	 * <br>
	 * @param
	 * messageObject - 子线程返回的值
	 */
	public void TaskFinish(Object messageObject);
	 
}
