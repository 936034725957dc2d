/*
 * Checks a remote source for a newer app version and, if one exists, asks the user whether to
 * download it. checkUpdate fetches a FytUpdateBean off the UI thread and passes it to the optional
 * listener. It then either shows the update prompt through notifyUpdate or, unless silent, a
 * "current is latest" box. Confirming the prompt starts UpdateService with the download URL. The
 * application-wide bUpdating flag stops a second check or download from starting while one is
 * running.
 */
package com.ixrelia.fytmobile.toolkit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.activities.UpdateService;
import com.ixrelia.fytmobile.beans.FytUpdateBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.protocals.Protocal_update;

public class UpdateToolkit 
{
	/**
	 * Receives the fetched update info, or null when an update is already in progress or the fetch
	 * produced nothing.
	 */
	public interface OnCheckResponseListener
	{
		public void onGetUpdateInfo(FytUpdateBean bean);
	}
	
	protected Activity 				activity = null;
	/**
	 * The OK handler in notifyUpdate reads this field and activity when the user clicks, so a
	 * later notifyUpdate call changes what an open dialog downloads.
	 */
	protected FytUpdateBean 		infomation = null;
	protected OnCheckResponseListener 	listener = null;
	
	private UpdateToolkit(Activity activity, OnCheckResponseListener listener)
	{
		this.activity = activity;
		this.listener = listener;
	}
	
	/**
	 * Returns null for a null activity, so callers must check the result before calling
	 * checkUpdate.
	 */
	public static UpdateToolkit createInstance(Activity act, OnCheckResponseListener listener)
	{
		if(act == null) 
			return null;
		return new UpdateToolkit(act, listener);
	}
	
	
	public void checkUpdate(boolean showNotice , final boolean bsilence)
	{
		FytApplication app = (FytApplication)activity.getApplication();
		if(app.bUpdating)
		{
			// The listener is still called, with null, so it hears back on every check.
			if(listener != null)
				listener.onGetUpdateInfo(null);
			Toast.makeText(activity, R.string.updating, Toast.LENGTH_SHORT).show();
		}
		else
		{
			if(showNotice)
	    		Toast.makeText(activity, R.string.checkUpgrade, Toast.LENGTH_SHORT).show();
	    	
			new AsyncTask<Boolean , Object , FytUpdateBean>()
     		{
     			private boolean bsilence = false;
				@Override
				protected FytUpdateBean doInBackground(Boolean ... params) 
				{
					// params[0] is the bsilence argument passed to execute, so this field holds
					// the same value as the outer one.
					bsilence = params[0];
					return new Protocal_update().getUpdateInfo();
				}
				@Override
				protected void onPostExecute(FytUpdateBean result) 
				{
					// Runs on the UI thread, which is why dialogs can be shown here.
					infomation = result;
					if(listener != null)
						listener.onGetUpdateInfo(result);
					
					if(infomation != null && infomation.hasNewVersion(activity))
					{
						// Exceptions from building or showing the prompt are printed and dropped,
						// and the "latest" box is not shown in that case.
						try 
	                    {
	                        notifyUpdate(activity, result);
	                    } 
	                    catch (Exception e) 
	                    {
	                        e.printStackTrace();
	                    }
					}
					else
					{
						if(!bsilence)
						{
							WidgetTools.MessageBox(activity
									, activity.getString(R.string.SystemPage_CurrentIsLastest)
									).setPositiveButton(activity.getString(R.string.btn_OK_text), null).show();
						}
					}
					super.onPostExecute(result);
				}
     		}.execute(bsilence);
		}
	};
	

	public void notifyUpdate(Activity act, FytUpdateBean info) throws Exception 
    {
        if(act != null && info != null)
        {
            activity = act;
            infomation = info;
            StringBuffer msg = new StringBuffer();
            
            msg.append(act.getString(R.string.SystemPage_wantUpdate) + "\n");
            msg.append(act.getString(R.string.lastestVersion) + info.version + "\n");
            if(info.description.length()!= 0)
            	msg.append(info.description);
            
            WidgetTools.MessageBox(act, msg.toString()
            		)
            .setPositiveButton(act.getString(R.string.btn_OK_text), new DialogInterface.OnClickListener() 
            {
                
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                	FytApplication app = (FytApplication)activity.getApplication();
                	// Checked again at click time because another prompt may have started a
                	// download since this dialog opened.
                	if(app.bUpdating)
                		return ;
                	app.bUpdating = true;
                	Intent myIntent = new Intent(activity, UpdateService.class);
                	myIntent.putExtra("url",infomation.updateurl);
                	activity.startService(myIntent);
                }
            }).setNegativeButton(act.getString(R.string.btn_Cancel_text), null).show();
            
        }
    	
    };
}
