/*
 * Hosts the system root page and the about page in one activity, switching between them through
 * Handler messages instead of starting activities. Each page message sets a layout, binds its
 * controls through a ViewControlInterface processor in InitPageControl, and records its message id
 * in FytApplication under this class's name. The back key reads that record: away from the first
 * view it sends the parent page's id, and on the first view it asks before sending SHUTDOWN.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.SynchronizeControlData;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.processors.SystempageAboutProcessor;
import com.ixrelia.fytmobile.processors.SystempageRootProcessor;
import com.ixrelia.fytmobile.toolkit.WidgetTools;

public class SystemActivity extends Activity implements SynchronizeControlData{
	public static String strHomepageFlag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.systempage);

		// The first page is built through the handler, the same path later page switches take.
		handler.sendEmptyMessage(CommMessage.SHOW_FIRST_VIEW);
	}

	/* 按键处理 */
	@Override
    public boolean onKeyDown(int nKeyCode,KeyEvent msg)
    {
        if(nKeyCode == KeyEvent.KEYCODE_BACK)         /* Back */
        {
        	// The key is the class name cut before its last '$', matching the key the handler
        	// stores under.
        	if(((FytApplication)getApplication()).getPageViewIndex(this.getClass().getName().subSequence(0, this.getClass().getName().lastIndexOf('$')!=-1?this.getClass().getName().lastIndexOf('$'):this.getClass().getName().length()).toString())!=CommMessage.SHOW_FIRST_VIEW)
        	{
        		handler.sendEmptyMessage(CommMessage.getParentViewIndex(((FytApplication)getApplication()).getPageViewIndex(this.getClass().getName().subSequence(0, this.getClass().getName().lastIndexOf('$')!=-1?this.getClass().getName().lastIndexOf('$'):this.getClass().getName().length()).toString())));
        	}
        	else
        	{
                // OK sends SHUTDOWN through the handler; Cancel only closes the dialog.
                WidgetTools.MessageBox(this,getString(R.string.fyt_exit_request)).setPositiveButton(getString(R.string.btn_OK_text),new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog,int which) { handler.sendEmptyMessage(CommMessage.SHUTDOWN); } }).setNegativeButton(getString(R.string.btn_Cancel_text),null).show();
        	}
        	// Back is always consumed here, so the default back handling never runs.
        	return true;
        }
        else
        {
            return super.onKeyDown(nKeyCode,msg);
        }
    }

	/* 消息句柄 */
	public final Handler handler = new Handler()
	{ 
		@Override 
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case CommMessage.BACK_LAST_PAGE:			/* 返回上一级页面 */
				{
					// Inside the handler getClass() is the anonymous Handler class, named like
					// "...SystemActivity$1"; cutting at the last '$' yields "...SystemActivity",
					// the same key onKeyDown uses.
					handler.sendEmptyMessage(CommMessage.getParentViewIndex(((FytApplication)getApplication()).getPageViewIndex(this.getClass().getName().subSequence(0, this.getClass().getName().lastIndexOf('$')!=-1?this.getClass().getName().lastIndexOf('$'):this.getClass().getName().length()).toString())));

					break;
				}

				case CommMessage.SHOW_FIRST_VIEW:			/* 设置系统页面 */
				{
					// The layout is set again so that coming back from the about page rebuilds the
					// root page's views.
					setContentView(R.layout.systempage);
					
					InitPageControl(new SystempageRootProcessor(SystemActivity.this,handler,(ViewGroup)findViewById(R.id.page_view_systempage_root)));

					((FytApplication)getApplication()).putPageViewIndex(this.getClass().getName().subSequence(0, this.getClass().getName().lastIndexOf('$')!=-1?this.getClass().getName().lastIndexOf('$'):this.getClass().getName().length()).toString(),CommMessage.SHOW_FIRST_VIEW);

					break;
				}

				// The about text is the first resource part, then apkVersion, then the second
				// part.
				case 1000000002:
				{
					setContentView(R.layout.systempage_about_page);
					
					StringBuffer infoText = new StringBuffer();
					
					infoText.append(getString(R.string.SystemPage_About_InfoTextPart1));
					infoText.append(FytApplication.apkVersion);
					infoText.append(getString(R.string.SystemPage_About_InfoTextPart2));
					
					((TextView)findViewById(R.id.infoText)).setText(infoText.toString());
					
					InitPageControl(new SystempageAboutProcessor(SystemActivity.this,handler,(ViewGroup)findViewById(R.id.page_view_systempage_about)));

					((FytApplication)getApplication()).putPageViewIndex(this.getClass().getName().subSequence(0, this.getClass().getName().lastIndexOf('$')!=-1?this.getClass().getName().lastIndexOf('$'):this.getClass().getName().length()).toString(),1000000002);
					
					break;
				}
				
				case CommMessage.SHUTDOWN:
				{
					/* 退出应用程序 */
					((FytApplication)getApplication()).ShutdownFyt(getParent());
					
					break;
				}
			}
		}
	 };

	/* 初始化控件 */
	private void InitPageControl(ViewControlInterface ViewControl)
	{		
		/* 绑定控件监听器 */
		boolean boolIsSucceed = ViewControl.setViewControlListener();

		/* 刷新界面显示 */
		if(boolIsSucceed == true)
		{
			// Display is refreshed only if binding listeners succeeded; a failure at either step
			// shows a non-cancelable box whose OK shuts the app down.
			boolIsSucceed = ViewControl.changeControlDisplay();
		}

		/* 初始化控件失败，提示并退出应用程序 */
		if(boolIsSucceed == false)
		{
			WidgetTools.MessageBox(this,getString(R.string.fyt_init_control_fail)).setCancelable(false).setPositiveButton(getString(R.string.btn_OK_text),new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog,int which) { handler.sendEmptyMessage(CommMessage.SHUTDOWN); } }).show();
		}
	}

	/* 同步控件数据 */
	@Override
	public void refreshControlData()
	{
	}
}
