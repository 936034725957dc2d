/*
 * Wires the four image buttons of the business root page. Three of them only post message codes to
 * the activity's handler. The GPS rent navigation button first checks the location providers, then
 * either asks the handler to prompt for location or opens the map activity directly. The other two
 * interface methods only report whether the activity, handler and page view are non-null.
 */
package com.ixrelia.fytmobile.processors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.activities.BusinessActivity;
import com.ixrelia.fytmobile.activities.FytMapActivity;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.views.FunctionPage;
import com.ixrelia.fytmobile.views.ImageButtonItem;

public class BusinesspageRootProcessor implements ViewControlInterface
{
	private	Activity	activity		= null;
	private	Handler 		handler 	= null;
	private ViewGroup	page_view  	= null;

	public BusinesspageRootProcessor(Activity activity, Handler handler, ViewGroup view) 
	{
		this.activity 		= activity;
		this.page_view		= view;
		this.handler		= handler;
	}
	
	// 设置此页面的按钮监听事件
	@Override
	public boolean setViewControlListener() 
	{
		boolean bReadState = false;
		if (	(activity != null)
			&& 	(handler != null) 
			&&	(page_view != null))
		{
			// The page view must be a FunctionPage, or this cast throws ClassCastException.
			FunctionPage view = (FunctionPage)page_view;
			bReadState = true;
			ImageButtonItem btn_surrAnalyze = view.getButton(true, 0);				//商圈分析按钮
			ImageButtonItem btn_ConsultPriceAnalyze = view.getButton(true, 1);		//租价分析按钮
			ImageButtonItem btn_GPSPriceNavigate 	= view.getButton(true, 2);		//租价导航按钮
			ImageButtonItem btn_housePriceChart 	= view.getButton(false, 0);		//房价排行按钮
			
			// If any of these four buttons is null, no listener is set and false is returned.
			if(		(null == btn_surrAnalyze)
				||	(null == btn_ConsultPriceAnalyze)
				|| 	(null == btn_GPSPriceNavigate )
				||	(null == btn_housePriceChart))
			{
				bReadState = false;
			}
			else
			{
				View.OnClickListener  ButtonListener = new View.OnClickListener(){
					// The LocationManager is fetched once, when the listener is created, and
					// reused on every click.
					LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
					public void onClick(View v) {
						// Actions are chosen by view id, so the buttons from getButton must carry
						// these ids; any other id does nothing.
						switch( v.getId() ){
						case R.id.btn_BusinessRent_surroundAnalyze:		//商圈分析按钮
							// These codes equal CommMessage.SHOW_FIRST_VIEW plus 5, 1 and 3; the
							// handler decides what each one does.
							handler.sendEmptyMessage(1000000005);
							break;
							
						case R.id.btn_BusinessRent_ConsultPriceAnalyze:	//租价分析按钮
							handler.sendEmptyMessage(1000000001);
							
							break;
						// The map opens when at least one of the GPS and network providers is
						// enabled. With both off, the handler gets BUSSINESSPAGE_MESSAGE_OPENGPS
						// and no activity starts.
						case R.id.btn_BusinessRent_GPSPriceNavigate:	//租价导航按钮
							//判断定位服务是否可用
							if (!this.locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
									&& !this.locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) 
							{
								handler.sendEmptyMessage(BusinessActivity.BUSSINESSPAGE_MESSAGE_OPENGPS);
								break;
							}						
							FytApplication app = (FytApplication)activity.getApplication();
							// terminate is set on the shared application object before the map
							// activity starts, and IsBusinessMap true is passed as an extra.
							app.terminate = true;						
							Intent intent = new Intent(activity,FytMapActivity.class);
							intent.putExtra("IsBusinessMap", true);
							activity.startActivity(intent);
							break;					
						case R.id.btn_BusinessRent_housePriceChart: //房价排行按钮
							handler.sendEmptyMessage(1000000003);
							break;				
						default:
							break;
						}
					}
				};

				btn_surrAnalyze.setOnClickListener(ButtonListener);
				btn_ConsultPriceAnalyze.setOnClickListener(ButtonListener);
				btn_GPSPriceNavigate.setOnClickListener(ButtonListener);
				btn_housePriceChart.setOnClickListener(ButtonListener);
			}
		}
		else
		{
			bReadState = false;
		}
		
		return bReadState;
	}

	@Override
	public boolean changeControlDisplay() 
	{
		// No display work is done; as in loadDelayControlData below, the result is only the null
		// check.
		boolean bReadState = false;
		if (	(activity != null)
			&& 	(handler != null)
			&&	(page_view != null))
		{
			bReadState = true;
		}
		else
		{
			bReadState = false;
		}
		
		return bReadState;
	}
	
	@Override
	public boolean loadDelayControlData()
	{
		boolean bReadState = false;
		if (	(activity != null)
			&& 	(handler != null)
			&&	(page_view != null))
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
