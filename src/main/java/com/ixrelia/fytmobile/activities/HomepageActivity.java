/*
 * Runs the start screen: a login form and a register page, with all page changes, dialogs and
 * shutdown driven by messages posted to one Handler. onCreate posts SHOW_FIRST_VIEW, which builds
 * the login layout and hands the handler to a login processor. The current page index is kept in
 * FytApplication under a key cut from the class name, and the back key reads it to choose between
 * asking to quit and moving to a parent page. A successful path ends in
 * HOMEPAGE_MESSAGE_DOWNLOAD_DATA or SHOW_NEXT_ACTIVITY, which finish this activity and start
 * TabFrameworkActivity. terminate and killmyself decide whether onStop posts a background
 * notification.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.processors.HomepageRegisterProcesser;
import com.ixrelia.fytmobile.processors.HomepageRootLoginProcesser;
import com.ixrelia.fytmobile.toolkit.StringToolkit;
import com.ixrelia.fytmobile.toolkit.UpdateToolkit;
import com.ixrelia.fytmobile.toolkit.WidgetTools;
import com.ixrelia.fytmobile.toolkit.XMLParser;

import java.io.IOException;
import java.io.InputStream;

public class HomepageActivity extends Activity
{
	/**
	 * Id of the only item in the options menu; onOptionsItemSelected matches on it.
	 */
	private final int MENU_ITEM_EXIT = 4097;
	/**
	 * Codes handled by the handler alongside the CommMessage codes; HOMEPAGE_MESSAGE_REGISTER_OK
	 * leads to HOMEPAGE_MESSAGE_DOWNLOAD_DATA only after its dialog is confirmed with OK.
	 */
	public static final int HOMEPAGE_MESSAGE_REGISTER_OK = 100;
	public static final int HOMEPAGE_MESSAGE_DOWNLOAD_DATA = 101;
	/**
	 * MSG_LOGIN hides the login form behind the mask, MSG_LOGIN_CANCEL shows it again, and
	 * MSG_EXIT runs the same logic as the back key.
	 */
	public static final int MSG_LOGIN = 110;
	public static final int MSG_LOGIN_CANCEL = 111;
	public static final int MSG_EXIT = 112;
	/**
	 * Assigned in onCreate before the first message is posted; the handler dereferences it on
	 * every message, so no message may be handled before onCreate has run.
	 */
	private FytApplication app = null;
	/**
	 * Null until the first SHOW_PROGRESS, which replaces it with a new dialog each time;
	 * HIDE_PROGRESS cancels whichever one it holds.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Set just before this activity finishes to open the tab screen, so onStop does not post the
	 * background notification.
	 */
	private boolean killmyself = false;
	/**
	 * Makes init act only once per activity instance, even though every SHOW_FIRST_VIEW calls it.
	 */
	private boolean isInited = false;
	private UpdateToolkit update = null;
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{		
		// onPrepareOptionsMenu runs each time the menu is shown, so clearing first keeps the Exit
		// item from being added again on every opening.
		menu.clear();		
		menu.add(0, MENU_ITEM_EXIT, 0, getString(R.string.exit));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{				
		switch(item.getItemId()) 
		{	
		case MENU_ITEM_EXIT:
			// Asks for confirmation first; OK posts SHUTDOWN to the handler rather than shutting
			// down here, and Cancel only dismisses the box.
			WidgetTools.MessageBox(this,this.getString(R.string.fyt_exit_request))
			     .setPositiveButton(this.getString(R.string.btn_OK_text),
			    		new DialogInterface.OnClickListener() 
			    		{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{																						
									      handler.sendEmptyMessage(CommMessage.SHUTDOWN);                               
								}
							})
				 .setNegativeButton(this.getString(R.string.btn_Cancel_text),
				    		new DialogInterface.OnClickListener() 
				    		{
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{																								    
									}
						  })
			     .show();
			break;
		}	
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle icicle) 
	{	
		super.onCreate(icicle);
		// This must come before any setContentView, which happens later when the handler processes
		// SHOW_FIRST_VIEW.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		app = (FytApplication)this.getApplication();
		// notice is the app-wide notification helper that onStop shows and onResume and onDestroy
		// hide.
		app.notice.setTitle(this.getString(R.string.fyt_app_name));
		// show the login page
		handler.sendEmptyMessage(CommMessage.SHOW_FIRST_VIEW);	

	}
	
	/**
	 * The first call makes the login form visible; later rebuilds of the login layout skip this
	 * and leave the views as the layout defines them.
	 */
	private void init()
	{
		if(!isInited)
		{
			isInited = true;
			showLogIn(true);
		}
	}
	
	/**
	 * true shows the login form and hides the mask over it, false does the reverse. A missing
	 * view, for example when the current layout lacks these ids, throws inside the try, and the
	 * exception is printed and swallowed.
	 */
	public void showLogIn(boolean bShow)
	{
		try
		{
			if(bShow)
			{	
				findViewById(R.id.mask).setVisibility(View.INVISIBLE);
				findViewById(R.id.layout_logininfo).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.mask).setVisibility(View.VISIBLE);
				  findViewById(R.id.layout_logininfo).setVisibility(View.INVISIBLE);
			}			
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event)
	{
		// Back is consumed here and always routed through notifyExit, so the default finish on
		// back never runs.
		if (nKeyCode == KeyEvent.KEYCODE_BACK)
		{
			notifyExit();
			return true;
		}
		return super.onKeyDown(nKeyCode, event);
	}
	
	private void notifyExit()
	{
		// Page index SHOW_FIRST_VIEW marks the login page. Back there asks to quit the app. On any
		// other page, back resets the stored page to 0, sets the logout flag and sends the handler
		// the index getParentViewIndex returns.
		if(((FytApplication)getApplication()).getPageViewIndex(getClass().getName().subSequence(0
				, getClass().getName().lastIndexOf('$') == -1?getClass().getName().length():getClass().getName().lastIndexOf('$')).toString()) == CommMessage.SHOW_FIRST_VIEW)
		{
			// Same confirmation as the menu Exit item, except that Cancel passes a null listener,
			// which only dismisses the box.
			WidgetTools.MessageBox(this,this.getString(R.string.fyt_exit_request))
		     .setPositiveButton(this.getString(R.string.btn_OK_text),
		    		new DialogInterface.OnClickListener() 
		    		{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{																						
								      handler.sendEmptyMessage(CommMessage.SHUTDOWN);                               
							}
						})
			 .setNegativeButton(this.getString(R.string.btn_Cancel_text), null)
		     .show();
		}
		else
		{		
			// The current-page value is reset and the logout flag set, and commit writes both
			// before the handler is told to switch pages.
			app.sharedPerferencesEditor.putInt(SharedPreferencesStrings.STR_HOMEPAGE_CURRENT_PAGE, 0)
			                            .putBoolean(SharedPreferencesStrings.STR_LOGOUT, true)
			                            .commit();
			// The code posted is whatever CommMessage.getParentViewIndex returns for the stored
			// index, looked up under the same key that SHOW_FIRST_VIEW and the 1000000001 case
			// store under.
			handler.sendEmptyMessage(CommMessage.getParentViewIndex(((FytApplication)getApplication()).getPageViewIndex(getClass().getName().subSequence(0
					, getClass().getName().lastIndexOf('$') == -1?getClass().getName().length():getClass().getName().lastIndexOf('$')).toString())));
		}
	}
	
	@Override
    protected void onStop()
    {
        super.onStop();
        // terminate is set when the app hands over to the tab screen and cleared in onResume; with
        // killmyself it keeps the notification from appearing when this activity stops because of
        // that hand-over.
        if(!((FytApplication)this.getApplication()).terminate 
        		&& !killmyself)
        {
            app.notice.showNotify(this, R.drawable.icon,this.getString(R.string.noticeText));
        }
    }
	
	@Override
    protected void onResume()
    {
        super.onResume();
        ((FytApplication)this.getApplication()).terminate=false;
        // Back in the foreground, together with terminate being cleared, the notification that
        // onStop may have posted is removed.
        app.notice.hideNotify();
    }
	
	 @Override
	 protected void onDestroy()
	 {
	        
	        ((FytApplication)this.getApplication()).notice.hideNotify();
	        // The notification is hidden before super.onDestroy so it does not outlive the
	        // activity.
	        super.onDestroy();
	 }		
	 
	 /**
	  * The no-argument Handler binds to the looper of the thread that builds the activity, the
	  * main thread, so every case below runs on the UI thread and may touch views. It is public
	  * and final so the processors and dialog listeners can post to it.
	  */
	 public final Handler handler = new Handler()  
	 {
			@Override
			public void handleMessage(Message msg) 
			{ 
				// While the app reports that a shutdown is in progress, every message is dropped:
				// a toast is shown and the activity finishes instead of acting on msg.what.
				if(app.isShuttingDownFyt())
				{
					Toast.makeText(app.getApplicationContext()
							     , getString(R.string.lastAppWasShuttingdown)
							     , Toast.LENGTH_LONG)
						.show();
					
					HomepageActivity.this.finish();	
					super.handleMessage(msg);
					return ;
				}
				
				
				// Message codes: SHOW_NEXT_ACTIVITY opens the tab screen without reloading the menu,
				// SHOW_FIRST_VIEW/1000000001 build the login/register pages, SHOW_MESSAGEBOX shows an
				// error box, SHOW_PROGRESS/HIDE_PROGRESS open/close the progress box, and SHUTDOWN
				// shuts the app down.
				switch(msg.what) 
				{  
				// A fixed-text confirmation box; only pressing OK moves on to loading the menu
				// data.
				case HOMEPAGE_MESSAGE_REGISTER_OK:
					                              new AlertDialog.Builder(HomepageActivity.this)
					                                         .setTitle(app.fyt_app_name)
					                                         .setMessage("\t\u606d\u559c\uff01\u6ce8\u518c\u6210\u529f\uff01")
					                                         .setPositiveButton(HomepageActivity.this.getString(R.string.btn_OK_text),
					                                        		 new DialogInterface.OnClickListener() 
					                                        		 {
					                                        			 @Override
					                                        			 public void onClick(DialogInterface dialog, int which) 
					                                        			 {
					                                        				 HomepageActivity.this.handler.sendEmptyMessage(HOMEPAGE_MESSAGE_DOWNLOAD_DATA);
					                                        			 }
					                                        		 })
					                                         .show();
					                              break;
				case HOMEPAGE_MESSAGE_DOWNLOAD_DATA:
					                                try
					                                {
					                                	// The menu comes from the bundled asset. A null
					                                	// parse result goes back to the login form through
					                                	// HIDE_PROGRESS instead of opening the tab screen.
					                                	InputStream is = HomepageActivity.this.getAssets().open("menuitems.xml");
					                                	// The whole asset is read into one string before
					                                	// parsing.
					                                	String str = StringToolkit.getStringFromInputStream(is);
					                                	app.menuitem = new XMLParser(str).parseMenuItem();
					                                	if(app.menuitem != null)
					                                	{
					                                		// Same hand-over as SHOW_NEXT_ACTIVITY plus clearing
					                                		// the GPS resources; terminate and killmyself are
					                                		// set before finish so onStop posts no notification.
					                                		app.setConfigureBean();
					                                		app.clearGPSGuidRes();
					                                		app.terminate = true;
					                                		HomepageActivity.this.killmyself = true;
					                                		HomepageActivity.this.finish();
					                                		HomepageActivity.this.startActivity(new Intent(HomepageActivity.this, TabFrameworkActivity.class));
					                                		// This break leaves the switch from inside the try
					                                		// and skips the HIDE_PROGRESS post below.
					                                		break;
					                                	}
					                                	// menu could not be parsed: close the progress box and show the login again
					                                	HomepageActivity.this.handler.sendEmptyMessage(CommMessage.HIDE_PROGRESS);
					                                }
					                                catch (IOException e)
					                                {
					                                	// When the asset cannot be read, only the trace is
					                                	// printed and no HIDE_PROGRESS is posted.
					                                	e.printStackTrace();
					                                }
					                                break;
				case MSG_LOGIN:
					           showLogIn(false);
					           break;
				case MSG_LOGIN_CANCEL:
					                  showLogIn(true);
					                  break;
				case MSG_EXIT:
					          notifyExit();
					          break;
				// Used when no menu parsing is needed, so it skips the asset load and the GPS
				// clearing done by HOMEPAGE_MESSAGE_DOWNLOAD_DATA.
				case CommMessage.SHOW_NEXT_ACTIVITY:
					       app.setConfigureBean();
					       app.terminate = true;
					       HomepageActivity.this.killmyself = true;
					       HomepageActivity.this.finish();
					       HomepageActivity.this.startActivity(new Intent(HomepageActivity.this, TabFrameworkActivity.class));
					       break;
			    case CommMessage.SHOW_FIRST_VIEW:
			    	                                                 // setContentView replaces every view, so the version
			    	                                                 // label, the login processor and its listeners are
			    	                                                 // set up again each time this case runs.
			    	                                                 setContentView(R.layout.homepage);
			    	                                                  ((TextView)findViewById(R.id.versionText)).setText((new StringBuilder(getString(R.string.version))).append(": ").append(FytApplication.apkVersion).toString());
			    	                                                 init();
								                                     // The processor gets this activity, the handler and
								                                     // the root view group of the login page;
								                                     // InitPageControl offers shutdown if it cannot wire
								                                     // the controls.
								                                     InitPageControl(new HomepageRootLoginProcesser(HomepageActivity.this, HomepageActivity.this.handler,(ViewGroup)findViewById(R.id.page_view_homepage)));         
								                                     
								                                     // Inside the handler, getClass() is the anonymous
								                                     // Handler subclass, such as HomepageActivity$n.
								                                     // Cutting at the last '$' gives the same key as
								                                     // notifyExit uses from the activity,
								                                     // "com.ixrelia.fytmobile.activities.HomepageActivity".
								                                     app.putPageViewIndex(getClass().getName().subSequence(0
																    		, getClass().getName().lastIndexOf('$') == -1?getClass().getName().length():getClass().getName().lastIndexOf('$')).toString(), CommMessage.SHOW_FIRST_VIEW);
								                                     // Only staged on the shared editor here; it is
								                                     // written when a later commit, such as the one in
								                                     // notifyExit, runs.
								                                     app.sharedPerferencesEditor.putInt(SharedPreferencesStrings.STR_HOMEPAGE_CURRENT_PAGE, 0);
								                                     String uid = app.sharedPreferences.getString("uid", "");
								                                     String pwd = app.sharedPreferences.getString("pwd", "");
								                                     
								                                     // When both a saved uid and a saved pwd are
								                                     // non-empty, the fields are filled and the login
								                                     // button is clicked in code to log in automatically;
								                                     // if either is empty, the user types them in.
								                                     if (uid.length() > 0
								                                    		 && pwd.length() > 0)
							                                 		 {
								                                    		 EditText tf_uid = (EditText)findViewById(R.id.edit_userid);
							                                 		         EditText tf_pwd = (EditText)findViewById(R.id.edit_pwd);
							                                 		         
							                                 		        tf_uid.setText(uid);
							                                 		        tf_pwd.setText(pwd);

							                                 		        Button btnlogin = (Button)findViewById(R.id.btn_homepage_login);
							                                 		        btnlogin.performClick();
							                                 		 }
								                                     break;
			    // Loads the register layout, clears isLoging before its processor is set up, and
			    // records 1000000001 as the current page under the shared key that notifyExit
			    // reads.
			    case 1000000001:
			    	                                                    setContentView(R.layout.homepage_register_page);
			    	                                                    ((FytApplication)getApplication()).isLoging = false;
			    	                                                    InitPageControl(new HomepageRegisterProcesser(HomepageActivity.this,HomepageActivity.this.handler,(ViewGroup)findViewById(R.id.page_view_homepage_register)));
			    	                                                    app.putPageViewIndex(getClass().getName().subSequence(0
														    		, getClass().getName().lastIndexOf('$') == -1?getClass().getName().length():getClass().getName().lastIndexOf('$')).toString(), 1000000001);
							    	                                     break;
				case CommMessage.SHOW_MESSAGEBOX:
					                                          {
						                                                  // msg.obj must be a String or null, since the cast
						                                                  // fails on anything else; null or empty falls back
						                                                  // to the server-busy text.
						                                                  String strMessage = (String)msg.obj;
									                                      new AlertDialog.Builder(HomepageActivity.this)
									                                                 .setTitle(app.fyt_app_name)
									                                                 .setMessage(strMessage == null || strMessage.length() <= 0?HomepageActivity.this.getString(R.string.fyt_server_busy):strMessage)
									                                                 .setPositiveButton(HomepageActivity.this.getString(R.string.btn_OK_text), null)
									                                                 .show();
					                                          }
					                                          break;
				case CommMessage.SHOW_PROGRESS:
					                                            {
					                                            	  String strMessage = (String)msg.obj;
					                                            	 
					                                            	  progressDialog = new ProgressDialog(HomepageActivity.this);
					                                            	  
					                                            	  if(!progressDialog.isShowing())
					                                                   {
				
							                                        	   progressDialog.setTitle(HomepageActivity.this.getString(R.string.fyt_app_name));
							                                        	   // A missing or empty msg.obj uses the common
							                                        	   // progress text instead.
							                                        	   if(strMessage != null && strMessage.length() > 0)
							                                        	     progressDialog.setMessage(strMessage);
							                                        	   else
							                                        		 progressDialog.setMessage(HomepageActivity.this.getString(R.string.fyt_common_progress_message));							                                        	   
							                                               // The only button is labelled exit and posts
							                                               // SHUTDOWN rather than just closing the box.
							                                               progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, HomepageActivity.this.getString(R.string.exit), new DialogInterface.OnClickListener() 
							                                                                       {
							                                                                          @Override
							                                                                          public void onClick(
							                                                                            DialogInterface dialog,
							                                                                            int which) 
							                                                                          {
								                                                                         // sendEmptyMessage here resolves to the enclosing
								                                                                         // handler's own method.
								                                                                         sendEmptyMessage(CommMessage.SHUTDOWN);											                                                                          
							                                                                          }
							                                                                        });
							                                               // Not cancelable, so the box only goes away through
							                                               // its Exit button, which shuts the app down, or
							                                               // through a HIDE_PROGRESS message.
							                                               progressDialog.setCancelable(false);							      
							                                               progressDialog.show();					                                            	  
					                                                   }
					                                            }
					                                            break;	
				case CommMessage.HIDE_PROGRESS:	
                                                                    {
					                                                     // HIDE_PROGRESS can arrive before any SHOW_PROGRESS, so
					                                                     // progressDialog may still be null here.
					                                                     if (progressDialog != null 
					                                                    		 && progressDialog.isShowing())
					                                                    {
					                                                    	 progressDialog.cancel();
					                                                    } 
					                                                     
					                                                     // The login form is shown again whether or not a
					                                                     // progress box was open.
					                                                     showLogIn(true);
                                                                    }
                                                                    break;
				case CommMessage.SHUTDOWN:
					                                  {								                                
														((FytApplication)HomepageActivity.this.getApplication()).ShutdownFyt(HomepageActivity.this);
					                                  }
					                                  break;
			     }
			} 
							
	};
	
	/**
	 * Listeners are wired first and the display changed second; the || short-circuits, so
	 * changeControlDisplay is skipped when wiring fails. Either failure opens a box that cannot be
	 * cancelled, and its OK button shuts the app down.
	 */
	private void InitPageControl(ViewControlInterface ViewControl)
	{
		if(!ViewControl.setViewControlListener()  
	       || !ViewControl.changeControlDisplay())
		{
	        WidgetTools.MessageBox(HomepageActivity.this,HomepageActivity.this.getString(R.string.fyt_init_control_fail))
			   .setCancelable(false)
			   .setPositiveButton(this.getString(R.string.btn_OK_text),
			    		new DialogInterface.OnClickListener() 
			    		{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{																						
								      handler.sendEmptyMessage(CommMessage.SHUTDOWN);                               
							}
						})
			   .show();
		}
	}
	     
	
	@Override                               
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
             
        // Result codes 1 (registered) and 2 (registration updated) reload the saved credentials into
        // the login fields and log in again. It assumes the login layout is the current content view.
        if(resultCode==1 || resultCode==2)
        {
        	
        	String uid = app.sharedPreferences.getString("uid", "");
        	String pwd = app.sharedPreferences.getString("pwd", "");
        	
        	  // Same auto-login as in SHOW_FIRST_VIEW, but here it runs even when the stored uid
        	  // or pwd is empty.
        	  EditText tf_uid = (EditText)findViewById(R.id.edit_userid);
    		        EditText tf_pwd = (EditText)findViewById(R.id.edit_pwd);
    		        
    		        tf_uid.setText(uid);
    		        tf_pwd.setText(pwd);

    		        Button btnlogin = (Button)findViewById(R.id.btn_homepage_login);
    		        btnlogin.performClick();
        }
        // The superclass call runs after the fields are refilled and for every result code.
        super.onActivityResult(requestCode, resultCode, data);
	}
}
