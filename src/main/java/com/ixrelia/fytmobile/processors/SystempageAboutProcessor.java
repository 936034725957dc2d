/*
 * Handles the system section's About page, whose only control is the title return button; a click
 * on it posts BACK_LAST_PAGE to the handler. The other two interface methods only confirm that the
 * constructor arguments were non-null.
 */
package com.ixrelia.fytmobile.processors;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;

public class SystempageAboutProcessor implements ViewControlInterface  {

	private Activity activity = null;
	private Handler  handler = null;
	private ViewGroup page_view = null;

	
	public SystempageAboutProcessor(Activity activity,Handler handler,ViewGroup page_view)
	{
		this.activity = activity;
		this.page_view = page_view;
		this.handler = handler;
	}

	@Override
	public boolean setViewControlListener() {
		
		boolean ret_value = true;

		
		if(activity == null || handler == null || page_view == null) return false;


		Button btn_title_return_button = (Button)page_view.findViewById(R.id.id_title_return_button);
		// Without the return button nothing is attached and false is returned, so the caller can
		// tell the page was not wired.
		if(btn_title_return_button == null) return false;
		View.OnClickListener ButtonListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
					switch(v.getId())
					{
					case R.id.id_title_return_button:
						{
							// ask the owning activity to close this page
							handler.sendEmptyMessage(CommMessage.BACK_LAST_PAGE);
							break;
						}
				
					default:
		                break;
                
					}

			}
		};
			

		btn_title_return_button.setOnClickListener(ButtonListener);
		
		return ret_value;
	}

	/**
	 * Nothing is redrawn or loaded for this page; true only means all three arguments were given.
	 */
	@Override
	public boolean changeControlDisplay() {
		
		if(activity == null || handler == null || page_view == null) return false;
		return true;
	}

	@Override
	public boolean loadDelayControlData() {
		
		if(activity == null || handler == null || page_view == null) return false;
		return true;
	}

}
