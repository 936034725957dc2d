/*
 * Sets up the registration page: a register click checks the name and phone on the UI thread, then
 * runs loadDelayControlData on a new thread. That method shows a progress window, calls the
 * registration protocol with the device identifier and the form values, and reports the outcome to
 * the activity's handler as messages. A skip click asks the handler to move on to the data
 * download. changeControlDisplay only checks that the four references are set. Each button is
 * disabled while its action runs, and the register button is enabled again when checks fail or
 * registration returns false.
 */
package com.ixrelia.fytmobile.processors;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.activities.HomepageActivity;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.protocals.Protocal_regist;

public class HomepageRegisterProcesser implements ViewControlInterface{
    //当前Activity对象  
    private Activity activity = null;
    //UI线程的消息管理对象
    private Handler handler = null;
    //当前页面ViewGroup对象
    private ViewGroup page_view = null;
    //应用程序单体对象
    private FytApplication app = null;
    
    //消息发送状态控制变量
    public boolean isRegediting = true;
    
	/**
	 * Stores the application object cast to FytApplication; every method below returns false when
	 * any of the four references is null.
	 */
	public HomepageRegisterProcesser(Activity activity, Handler handler,
			ViewGroup page_view) {
		this.activity = activity;  
		this.page_view = page_view;
		this.handler = handler;
	
		this.app = (FytApplication)activity.getApplication();
	}

	public boolean setViewControlListener() {
		boolean result = false;
		
		if(app != null && activity != null && handler != null && page_view != null) {
			//1.获取用户注册信息页面上的用户点击按钮对象,并添加按钮监听器
			final Button btn_register = (Button)page_view.findViewById(R.id.btn_homepage_register_register);
			final Button btn_skip_register = (Button)page_view.findViewById(R.id.btn_homepage_register_skip_register);
			//2.通过判断按钮对象生成状态，判断业务操作是否可以继续进行，如果不是，返回false
			if(btn_register != null && btn_skip_register != null) {
				//3.通过判断获取各项数据输入界面对象，判断业务操作是否可以继续进行，如果不是，返回false
				//3.1获取页面相关UI组件对象
				final EditText username_edittext = (EditText)activity.findViewById(R.id.fyt_homepage_register_username_edittext);
				final Spinner appellative_spinner = (Spinner)activity.findViewById(R.id.fyt_homepage_register_appellative_spinner);
				final EditText telphone_edittext = (EditText)activity.findViewById(R.id.fyt_homepage_register_telphone_edittext);
				final Spinner vocation_spinner = (Spinner)activity.findViewById(R.id.fyt_homepage_register_vocation_spinner);
				// The listener is attached only when all four inputs exist; otherwise result stays
				// false and neither button responds.
				if(username_edittext != null && appellative_spinner != null && telphone_edittext != null && vocation_spinner != null) {
					//3.2添加组件的监听器
					View.OnClickListener buttonListener = new View.OnClickListener() {
						
						// One listener serves both buttons and branches on the clicked view's id.
						public void onClick(View v) {
							switch(v.getId()) {
							case R.id.btn_homepage_register_register :
							{
								//增加按钮不可点击
								btn_register.setClickable(false);
								
								String strUserName = username_edittext.getText().toString();
								String strTel = telphone_edittext.getText().toString();
								
								// An empty name shows a dialog and leaves the case through break,
								// so no thread is started.
								if(strUserName == null || strUserName.length() <= 0) {
									new AlertDialog.Builder(activity).setTitle(app.fyt_app_name)
									.setMessage("\t请输入姓名!")
									.setPositiveButton(activity.getString(R.string.btn_OK_text), null).show();
									btn_register.setClickable(true);
									break;
								}
								
								//判断输入的电话号码
								boolean bTelValid = true;
								// Only digits and '-' are accepted; for example "138-1234" passes,
								// while "138 1234" fails because of the space.
								for(int i=0;i<strTel.length();i++) {
									Character ch = strTel.charAt(i);
									if(!Character.isDigit(ch) && !ch.equals('-')) {
										bTelValid = false;
									}
								}
								// More than six characters are required: "123456" (6) is rejected
								// and "1234567" is accepted.
								if(strTel == null || strTel.length() <= 6 || !bTelValid) {
									new AlertDialog.Builder(activity).setTitle(app.fyt_app_name)
									.setMessage("\t请输入正确的电话号码!")
									.setPositiveButton(activity.getString(R.string.btn_OK_text), null).show();
									btn_register.setClickable(true);
									break;
								}
								
								//数据准备完毕，进行用户注册
								new Thread(new Runnable() {
									
									public void run() {
										if(!loadDelayControlData()) {
											// Views may only be touched on the UI thread, so
											// enabling the button again is posted there.
											activity.runOnUiThread(new Runnable() {
												public void run() {
													btn_register.setClickable(true);
												}
											});
										}
									}
								}).start();
							}
								break;
							case R.id.btn_homepage_register_skip_register :
							{
								//增加按钮不可点击
								btn_skip_register.setClickable(false);
								//发送跳入页面消息
								handler.sendEmptyMessage(HomepageActivity.HOMEPAGE_MESSAGE_DOWNLOAD_DATA);
							}
								break;
							}							
						}
					};
					btn_register.setOnClickListener(buttonListener);
					btn_skip_register.setOnClickListener(buttonListener);
					result = true;
				}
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

	/**
	 * Reads the inputs again instead of taking them from the click handler, and returns true only
	 * when the server answers "1".
	 */
	public boolean loadDelayControlData() {
		boolean result = false;
		
		if(app != null && activity != null && handler != null && page_view != null) {
			//通过判断获取各项数据输入界面对象，判断业务操作是否可以继续进行，如果不是，返回false
			//获取页面相关UI组件对象
			final EditText username_edittext = (EditText)activity.findViewById(R.id.fyt_homepage_register_username_edittext);
			final Spinner appellative_spinner = (Spinner)activity.findViewById(R.id.fyt_homepage_register_appellative_spinner);
			final EditText telphone_edittext = (EditText)activity.findViewById(R.id.fyt_homepage_register_telphone_edittext);
			final Spinner vocation_spinner = (Spinner)activity.findViewById(R.id.fyt_homepage_register_vocation_spinner);
			if(username_edittext != null && appellative_spinner != null && telphone_edittext != null && vocation_spinner != null) {
				//发送等待窗口显示消息
    			handler.sendEmptyMessage(CommMessage.SHOW_PROGRESS);
    			
    			//获取注册操作数据
				String strUserName = username_edittext.getText().toString();
				String strSex = appellative_spinner.getSelectedItem().toString();
				String strTel = telphone_edittext.getText().toString();
				String strVocation = vocation_spinner.getSelectedItem().toString();
				
				//2.进行用户注册操作
				Protocal_regist regist = new Protocal_regist();
				// Blocks until the protocol answers; "1" means success, and any other non-null
				// string is read as "code=text".
				String strResult = regist.regist(app.getPhoneIEMI(), strUserName, strSex, strTel, strVocation);
				if(strResult != null) {
					if(strResult.equals("1")) {
						//用户注册成功
						handler.sendEmptyMessageDelayed(HomepageActivity.HOMEPAGE_MESSAGE_REGISTER_OK, 50);
						result = true;
					} else {
						// For an answer "code=text", arrayErrorType[1] is "text", which becomes
						// the message box content.
						String[] arrayErrorType = strResult.split("=");
						
						//发送关闭等待窗口显示消息
						handler.sendEmptyMessage(CommMessage.HIDE_PROGRESS);
						
						//用户注册失败
						handler.sendMessage(handler.obtainMessage(CommMessage.SHOW_MESSAGEBOX, arrayErrorType[1]));
					}					
				} else {
					//用户注册失败
					handler.sendEmptyMessage(CommMessage.SHOW_MESSAGEBOX);
					//发送关闭等待窗口显示消息
    				handler.sendEmptyMessage(CommMessage.HIDE_PROGRESS);
				}
			}
		}
		
		return result;
	}
}
