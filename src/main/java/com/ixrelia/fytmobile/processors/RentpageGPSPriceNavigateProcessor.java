/*
 * Handles the title bar of the GPS rent page: the return button sends BACK_LAST_PAGE to the
 * handler, and the refresh button only shows a short toast. changeControlDisplay and
 * loadDelayControlData do no work beyond checking that the four references are set. Call
 * setViewControlListener after the page view is inflated, since it looks the buttons up in
 * page_view.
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

/**  
 * GPS租房导航页面业务处理类
 */
public class RentpageGPSPriceNavigateProcessor implements ViewControlInterface {
	//当前Activity对象  
    private Activity activity = null;
    //UI线程的消息管理对象
    private Handler handler = null;
    //当前页面ViewGroup对象
    private ViewGroup page_view = null;
    //应用程序单体对象
    private FytApplication app = null;
    
	/**
	 * Stores the application object cast to FytApplication; each method returns false if any
	 * reference is null.
	 */
	public RentpageGPSPriceNavigateProcessor(Activity activity,
			Handler handler, ViewGroup page_view) {
		this.activity = activity;
		this.page_view = page_view;
		this.handler = handler;

		this.app = (FytApplication) activity.getApplication();
	}

	public boolean setViewControlListener() {
		boolean result = false;		
		
		if(app != null && activity != null && handler != null && page_view != null) {
			//1.获取界面上的各种组件对象
			Button btn_title_return_button = (Button)page_view.findViewById(R.id.id_businesspage_title_return_button);
			Button btn_title_refresh_button = (Button)page_view.findViewById(R.id.id_businesspage_title_refresh_button);
			//2.进行进阶判断
			if(btn_title_return_button != null && btn_title_refresh_button != null) {
				//3.1创建组件监听器
				View.OnClickListener ButtonListener = new View.OnClickListener() {
					
					public void onClick(View v) {
						switch(v.getId()) {
						//3.1.1返回按钮
						case R.id.id_businesspage_title_return_button : {							
							// Leaves the page navigation to whoever handles the handler's message.
							handler.sendEmptyMessage(CommMessage.BACK_LAST_PAGE);
						}
							break;
						//3.1.2页面刷新
						case R.id.id_businesspage_title_refresh_button : {
							// Uses the application context, so the toast does not hold the
							// activity.
							Toast.makeText(activity.getApplicationContext(), "页面刷新按键被点击!", Toast.LENGTH_SHORT).show();						
						}
							break;
						}	
					}
				};
				//3.2向各个组件设置监听器
				btn_title_return_button.setOnClickListener(ButtonListener);
				btn_title_refresh_button.setOnClickListener(ButtonListener);

				result = true;
			}
		}
		
		return result;
	}

	public boolean changeControlDisplay() {
		boolean result = false;
		
		if(app != null && activity != null && handler != null && page_view != null) {
			result = true;
		}
		
		return result;
	}

	public boolean loadDelayControlData() {
		boolean result = false;
		
		if(app != null && activity != null && handler != null && page_view != null) {
			result = true;
		}
		
		return result;
	}
}
