/*
 * Wires the system settings page. Five buttons share one click listener that runs an update check,
 * posts a message for the About page, opens a web page in the browser, asks to confirm shutdown,
 * or asks to confirm logout. Shutdown and logout both go through an AlertDialog, and only the
 * dialog's positive button acts. Logout overwrites the saved credentials in the application's
 * SharedPreferences and returns to HomepageActivity. The UpdateToolkit is created on the first
 * update click and kept in a field, so later clicks reuse it with the same callback.
 */
package com.ixrelia.fytmobile.processors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.activities.HomepageActivity;
import com.ixrelia.fytmobile.beans.FytUpdateBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.toolkit.UpdateToolkit;
import com.ixrelia.fytmobile.toolkit.WidgetTools;

public class SystempageRootProcessor implements ViewControlInterface  {

	private Activity activity = null;
	private Handler  handler = null;
	private ViewGroup page_view = null;
	private FytApplication app = null;
	/**
	 * Null until the first update click; kept so the toolkit and its listener are built once per
	 * processor.
	 */
	private UpdateToolkit update = null;

	public SystempageRootProcessor(Activity activity,Handler handler,ViewGroup page_view)
	{
		this.activity = activity;
		this.page_view = page_view;
		this.handler = handler;
		// Unlike the other fields, app is derived from the activity, so a null activity fails
		// here.
		this.app = (FytApplication)activity.getApplication();
	}

	@Override
	public boolean setViewControlListener() {
		
		boolean ret_value = true;


		// app is checked too because the logout dialog writes through app.sharedPreferences.
		if(app == null || activity == null || handler == null || page_view == null) return false;
		
		final Button btn_SystemPageUpdateButton = (Button)page_view.findViewById(R.id.btnSystemPageUpdateButton);
		final Button btn_SystemPageAboutButton = (Button)page_view.findViewById(R.id.btnSystemPageAboutButton);
		final Button btn_SystemPageMoreButton = (Button)page_view.findViewById(R.id.btnSystemPageMoreButton);
		final Button btn_SystemPageShutdownButton = (Button)page_view.findViewById(R.id.btnSystemPageShutdownButton);
		final Button btn_logout = (Button)page_view.findViewById(R.id.btnSystemPageLogoutButton);
		
		// If any of these five buttons is missing, the method returns before attaching any
		// listener.
		if(btn_SystemPageUpdateButton == null || btn_SystemPageAboutButton == null || btn_SystemPageMoreButton== null || btn_SystemPageShutdownButton == null || btn_logout == null) 	
		   return false;
		
		View.OnClickListener ButtonListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
					switch(v.getId())
					{
					case R.id.btnSystemPageUpdateButton:
						{
							// the button stays disabled until the update check answers
							btn_SystemPageUpdateButton.setClickable(false);

							// Built once. The inner listener re-enables the captured button, which
							// is why the buttons are final locals: anonymous classes can only
							// capture final variables.
							if(update == null) {
								update = UpdateToolkit.createInstance(activity, new UpdateToolkit.OnCheckResponseListener(){
									
									@Override
									public void onGetUpdateInfo(FytUpdateBean result) {
										
										// Re-enabled for any result, since the FytUpdateBean is
										// never inspected.
										btn_SystemPageUpdateButton.setClickable(true);
									}
									
								});
							}
							update.checkUpdate(true,false);							
						
							break;
						}
					case R.id.btnSystemPageAboutButton:
						{
							
 							// Posts a fixed code to the handler; the activity decides what opens.
 							handler.sendEmptyMessage(1000000002);
  
							break;
						}
					case R.id.btnSystemPageMoreButton:
					{
						
						// Disabled and re-enabled within the same call around startActivity, which
						// returns without waiting for the browser, so the button is off only for
						// that moment.
						btn_SystemPageMoreButton.setClickable(false);
					    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.realtyweb.example/"));
					    activity.startActivity(intent);
					    btn_SystemPageMoreButton.setClickable(true);
						break;
					}
					
					case R.id.btnSystemPageShutdownButton:
					{
							
						// The button stays disabled while the dialog is open. Cancel re-enables
						// it, and OK sends SHUTDOWN to the handler instead.
						btn_SystemPageShutdownButton.setClickable(false);
						 AlertDialog.Builder msgDialog =
						            WidgetTools.MessageBox(activity, activity.getString(R.string.fyt_exit_request))
						            .setPositiveButton(activity.getString(R.string.btn_OK_text), new DialogInterface.OnClickListener() {
						                public void onClick(final DialogInterface dialog, final int which) {
						                    handler.sendEmptyMessage(CommMessage.SHUTDOWN);
						                }
						            }).setNegativeButton(activity.getString(R.string.btn_Cancel_text), new DialogInterface.OnClickListener() {
						                public void onClick(final DialogInterface dialog, final int which) {
						                    btn_SystemPageShutdownButton.setClickable(true);
						                }
						            });
						    msgDialog.show();
						
						break;
					}
					
					case R.id.btnSystemPageLogoutButton:
					{
						// Unlike shutdown, this button stays clickable while the dialog is open,
						// and the negative button has no listener, so cancelling only closes the
						// dialog.
						AlertDialog.Builder build = new AlertDialog.Builder(activity);
						build.setTitle("注销登录");
						build.setMessage("确实要注销登录吗？");
						build.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// uid and pwd are overwritten, not removed, and commit writes them
								// synchronously before HomepageActivity is started.
								SharedPreferences.Editor e = app.sharedPreferences.edit();
								e.putString("uid", "");
								e.putString("pwd", "");
								e.commit();
								
								Intent intent = new Intent(activity, HomepageActivity.class);
								// If a HomepageActivity is already in the task, the activities
								// above it are finished; finish() closes this one in either case.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								activity.startActivity(intent);
								activity.finish();
							}
						});
						build.setNegativeButton("取消", null);
						build.show();
						break;
					}
						
					default:
		                break;
                
					}

			}
		};

		btn_SystemPageUpdateButton.setOnClickListener(ButtonListener);
		btn_SystemPageAboutButton.setOnClickListener(ButtonListener);
		btn_SystemPageMoreButton.setOnClickListener(ButtonListener);
		btn_SystemPageShutdownButton.setOnClickListener(ButtonListener);
		btn_logout.setOnClickListener(ButtonListener);
		
		return ret_value;
	}

	/**
	 * Only checks the four references; nothing on this page is redrawn.
	 */
	@Override
	public boolean changeControlDisplay() {
		
		if(app == null || activity == null || handler == null || page_view == null) return false;
		
		return true;
	}

	@Override
	public boolean loadDelayControlData() {
		
		if(app == null || activity == null || handler == null || page_view == null) return false;
		return true;
	}

}
