/*
 * Binds the title bar buttons of a business page. The return button asks the activity's handler to
 * go back one page through CommMessage.BACK_LAST_PAGE, and the refresh button only shows a short
 * toast. Each of the three interface methods first requires the activity, handler, page view and
 * application to be non-null, and returns the result of that check.
 */
package com.ixrelia.fytmobile.processors;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;

public class BusinesspageGPSPriceNavigateProcessor implements ViewControlInterface
{
	private	Activity			activity		= null;
	private 	Handler 			handler 		= null;
	private ViewGroup	page_view 	= null;
	private FytApplication app = null;

	public BusinesspageGPSPriceNavigateProcessor(Activity activity, Handler handler, ViewGroup view) 
	{
		this.activity		= activity;
		this.page_view 		= view;
		this.handler		= handler;
		// The cast requires the activity's Application to be a FytApplication, or it throws
		// ClassCastException.
		app = (FytApplication)activity.getApplication();
	}

	// 设置此页面的按钮监听事件
	@Override
	public boolean setViewControlListener() 
	{
		boolean bReadState = false;
		if (	app != null
			&&	activity != null
			&& 	handler != null
			&& 	page_view != null )
		{
			bReadState = true;
		}
		else
		{
			bReadState = false;
		}

		// 如果检测全部通过
		if( bReadState ){
			// 通用控件
			Button 	btn_title_return_button		= (Button)page_view.findViewById( R.id.id_businesspage_title_return_button);
			Button 	btn_title_refresh_button 	= (Button)page_view.findViewById( R.id.id_businesspage_title_refresh_button);
			// If either title button is missing from the page view, no listener is set and false
			// is returned.
			if(		(null == btn_title_return_button)
				|| 	(null == btn_title_refresh_button))
			{
				bReadState = false;
			}
			else
			{
				// 事件监听函数
				View.OnClickListener  ButtonListener = new View.OnClickListener(){

					public void onClick(View v) {
						// One listener serves both buttons and chooses its action by the clicked
						// view's id; any other id does nothing.
						switch( v.getId() ){
							case R.id.id_businesspage_title_return_button:
								handler.sendEmptyMessage(CommMessage.BACK_LAST_PAGE);
								break;
								
							case R.id.id_businesspage_title_refresh_button:
								Toast.makeText(activity.getApplicationContext(), "页面刷新按键被点击!", Toast.LENGTH_SHORT).show();
								break;
							default:break;
						}
					}
					
				};
				btn_title_return_button.setOnClickListener(ButtonListener);
				btn_title_refresh_button.setOnClickListener(ButtonListener);	
			}
		}		
	
		return bReadState;
	}

	// 加载控件是的初始化内容，比如默认文字，图片。
	@Override
	public boolean changeControlDisplay() 
	{
		// No display work is done here; the result only reflects the null check.
		boolean bReadState = false;
		if (	app != null
			&&	activity != null
			&& 	handler != null
			&& 	page_view != null )
		{
			bReadState = true;
		}
		else
		{
			bReadState = false;
		}		
		
		return bReadState;
	}
	
	// 加载子块中比较耗时的控件内容。
	@Override
	public boolean loadDelayControlData() 
	{
		// Nothing is loaded; as in changeControlDisplay, the result is only the null check.
		boolean bReadState = false;
		if (	app != null
			&&	activity != null
			&& 	handler != null
			&& 	page_view != null )
		{
			bReadState = true;
		}
		else
		{
			bReadState = false;
		}		
		
		return bReadState;
	}		
}
