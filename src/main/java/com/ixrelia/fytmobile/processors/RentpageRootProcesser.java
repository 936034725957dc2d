/*
 * Wires the rent section's root menu page. It casts the page to FunctionPage, takes four
 * ImageButtonItem entries from it and gives them one shared click listener. Three buttons only
 * post fixed message codes to the handler for the owning activity to act on. The GPS price button
 * either asks for location settings or starts FytMapActivity. The other two interface methods only
 * check the constructor arguments.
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
import com.ixrelia.fytmobile.activities.FytMapActivity;
import com.ixrelia.fytmobile.activities.RentpageActivity;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.views.FunctionPage;
import com.ixrelia.fytmobile.views.ImageButtonItem;

public class RentpageRootProcesser implements ViewControlInterface  {

	private Activity activity = null;
	private Handler  handler = null;
	private ViewGroup page_view = null;

	
	public RentpageRootProcesser(Activity activity,Handler handler,ViewGroup page_view)
	{
		this.activity = activity;
		this.page_view = page_view;
		this.handler = handler;
	}

	@Override
	public boolean setViewControlListener() {
		
		boolean ret_value = true;

		if(activity == null || handler == null || page_view == null) return false;
		
		FunctionPage view = (FunctionPage)page_view;
		
		ImageButtonItem btn_surrNavigate = view.getButton(true, 0);
		ImageButtonItem btn_GPSPriceNavigate = view.getButton(true, 1);
		ImageButtonItem btn_ConsultPriceAnalyze = view.getButton(true, 2);
		ImageButtonItem btn_housePriceChart = view.getButton(false, 0);

						
		// If any of the four buttons is missing, no listener is attached and false is returned.
		if(btn_surrNavigate == null || btn_ConsultPriceAnalyze == null || btn_GPSPriceNavigate == null || btn_housePriceChart == null)
		{
			ret_value = false;
		}else
		{

		View.OnClickListener ButtonListener = new View.OnClickListener() 
		{
			// Filled when the listener object is built, and fetched again on every GPS click
			// before use.
			LocationManager  locationManager =  (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
			@Override
			public void onClick(View v) 
			{
					switch(v.getId())
					{
					// The message codes are interpreted by the handler's owner; this class only
					// posts them.
					case R.id.btn_BusinessRent_ConsultPriceAnalyze:
							{
								handler.sendEmptyMessage(1000000001);
								break;
							}
							
					case R.id.btn_BusinessRent_surroundAnalyze:
							{
								handler.sendEmptyMessage(1000000005);
								break;
							}
					case R.id.btn_BusinessRent_housePriceChart:
						{
							handler.sendEmptyMessage(1000000003);
							break;
						}
					case R.id.btn_BusinessRent_GPSPriceNavigate:
							{
							
								// Both providers are checked anew on each click, so a provider
								// enabled in the settings takes effect on the next tap.
								locationManager =  (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
							
								// without any location provider, ask the activity to open the settings
								if(!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || 
									 locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) )
								{
									handler.sendEmptyMessage(RentpageActivity.RENTPAGE_MESSAGE_OPENGPS);						
								}else
								{
									((FytApplication)(activity.getApplication())).terminate = true;
								    Intent intent = new Intent(activity, FytMapActivity.class);
								    intent.putExtra("IsBusinessMap",false);
								    activity.startActivity(intent);
								}
								
								break;
							}

					default:
		                break;
                
					}

			}
		};
			
		btn_surrNavigate.setOnClickListener(ButtonListener);
		btn_ConsultPriceAnalyze.setOnClickListener(ButtonListener);
		btn_GPSPriceNavigate.setOnClickListener(ButtonListener);	
		btn_housePriceChart.setOnClickListener(ButtonListener);
		
		}
		
		return ret_value;
	}

	/**
	 * Nothing on this page is redrawn; only the argument check decides the result.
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
