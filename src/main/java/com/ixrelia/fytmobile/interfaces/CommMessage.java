package com.ixrelia.fytmobile.interfaces;

/**
 * <b>CommMessage</b> 
 * 
 * Message definition for inter-process communication, suggestion using application main handler process this message. <br>
 *
 **/
public class CommMessage {
	
	/**
	 * Sequence number for 1st button level
	 * <br> Note: Sequence 1-N indicate the button index from top to bottom in button list.
	 */
	public static final int  SHOW_FIRST_VIEW = 1000000000;	
	
	/**
	 * Sequence number for 2nd button level
	 * <br> Note: Sequence 1-N indicate the button index from left to right in button list.
	 */
	public static final int  SHOW_NEXT_ACTIVITY = 10000;
	
	/**
	 * Sequence number return to parent view
	 * <br> Note: Suggestion to use the @see getParentViewIndex to obtain the parent view sequence number of current view.
	 */
	public static final int  BACK_LAST_PAGE = 10001;
	
	/**
	 * Sequence number for show MessageBox
	 * <br> Note: Add custom control sequence number in Bundle of the Message object if you need.
	 */
	public static final int SHOW_MESSAGEBOX = 20000;
	
	/**
	 * Sequence number for show ProgressDialog
	 * <br> Note: Add custom control sequence number in Bundle of the Message object if you need.
	 */
	public static final int SHOW_PROGRESS = 30000;
	
	/**
	 * Sequence number for hide ProgressDialog
	 * <br> Note: Add custom control sequence number in Bundle of the Message object if you need.
	 */
	public static final int HIDE_PROGRESS = 30001;
	
	/**
	 * Sequence number for shut down current application program.
	 * <br> Note: This message will make application program shut down.
	 */
	public static final int SHUTDOWN = 40000;

	/**
	 * <b>getParentViewIndex</b>
	 * 	
	 * Obtain the sequence number of parent view by using current view sequence number.
	 * @param
	 * nIndex 顺序号
	 * The sequence number of current view.
	 * @return 
	 * 返回上一级的顺序号
	 * The sequence number of parent view.
	 */
	public static int getParentViewIndex(int nIndex)
	{
		// Drops the first and last digits and puts "10" in front, keeping the digit count:
		// 1000000005 gives "00000000", then "10" + "00000000" = 1000000000 (SHOW_FIRST_VIEW). Two
		// digits give 10. Fewer than two digits make substring throw
		// StringIndexOutOfBoundsException.
		String strIndex = String.valueOf(nIndex);
		return Integer.parseInt("10" + strIndex.substring(1, strIndex.length()-1));
	}
}
