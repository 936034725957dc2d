/*
 * Wires up the house price ranking page of the rent section. It attaches click listeners to the
 * return, refresh and four column-header buttons. It binds one of the two shared PriceListBean
 * objects held by FytApplication, sale or lease, to the chart view and requests data through
 * HttpHolder when that bean is empty. The bean is chosen by the type field of RentpageActivity, so
 * the activity passed in must be a RentpageActivity or the casts throw. A header click sorts the
 * chart view by column 0 to 3, and changeSortImage then redraws the header icons from the view's
 * SortInfo.
 */
package com.ixrelia.fytmobile.processors;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.ixrelia.android.httpholder.HttpHolder;

import com.ixrelia.fytmobile.BusinesspagePriceChartView;
import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.activities.RentpageActivity;
import com.ixrelia.fytmobile.beans.PriceListBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;

public class RentpageHousePriceChartProcessor implements ViewControlInterface  {

	private Activity activity = null;
	private Handler  handler = null;
	private ViewGroup page_view = null;
	/**
	 * The Application cast to FytApplication; it holds salePriceListBean and leasePriceListBean,
	 * so a list filled on an earlier call is reused instead of being requested again (see the
	 * isEmpty checks below).
	 */
	private FytApplication app = null;
	
    
	/**
	 * Stores the arguments without checking them; a null activity already fails here at
	 * getApplication, while a null handler or page_view is caught later by each method's guard.
	 */
	public RentpageHousePriceChartProcessor(Activity activity,Handler handler,ViewGroup page_view)
	{
		this.activity = activity;
		this.page_view = page_view;
		this.handler = handler;
		app = (FytApplication)activity.getApplication();
	}

	
	
	@Override
	public boolean setViewControlListener() {
		
		boolean ret_value = true;

		// Returns false without wiring anything when any constructor argument was null.
		if(activity == null || handler == null || page_view == null) return false;

		Button btn_title_return_button = (Button)page_view.findViewById(R.id.id_housepricecharttitle_return_button);
		// If the layout lacks the return button, nothing at all is attached and false is returned.
		if(btn_title_return_button == null) return false;
		
		Button btnRefresh = (Button)page_view.findViewById(R.id.refresh_button);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				BusinesspagePriceChartView view = (BusinesspagePriceChartView)page_view.findViewById(R.id.id_businesspage_pricelistview);
				// Refresh empties the list of the type the page shows and sends the same request
				// (flag=1 sale, flag=2 lease) that the branch below sends when the list is empty.
				boolean isSale = ((RentpageActivity)activity).type == RentpageActivity.emPriceType.Sale;
				PriceListBean bean = isSale ? app.salePriceListBean : app.leasePriceListBean;
				bean.clear();
				HttpHolder.getInstance().get("http://qd.houseprices.example/webservice/fytallcityrank.html?flag=" + (isSale ? 1 : 2), bean,false);

				// Redraws the header icons from whatever SortInfo the chart view reports after the
				// list was cleared and requested again.
				changeSortImage();
			}
		});
		
		// Each branch creates its bean on first use, binds it to the chart view with the matching
		// PriceListBean type, and sends flag=1 (sale) or flag=2 (lease) only when the bean holds
		// no data; the bean itself is passed to HttpHolder's get together with the URL.
		if(((RentpageActivity)activity).type == RentpageActivity.emPriceType.Sale)
		{
			// The refresh listener reads this same field, and this line has set it before any
			// click can happen.
			if(app.salePriceListBean == null) app.salePriceListBean = new PriceListBean();
			
			BusinesspagePriceChartView view = (BusinesspagePriceChartView)page_view.findViewById(R.id.id_businesspage_pricelistview);
			// Without the chart view the bean is neither bound nor fetched, but the method still
			// goes on and returns true.
			if(view != null)
			{
				app.salePriceListBean.setView(view,PriceListBean.emPriceType.Sale);

				if(app.salePriceListBean.isEmpty())
					HttpHolder.getInstance().get("http://qd.houseprices.example/webservice/fytallcityrank.html?flag=1", app.salePriceListBean,false);
			}
		}else
		{
			if(app.leasePriceListBean == null) app.leasePriceListBean = new PriceListBean();
			
			BusinesspagePriceChartView view = (BusinesspagePriceChartView)page_view.findViewById(R.id.id_businesspage_pricelistview);
			if(view != null)
			{
				app.leasePriceListBean.setView(view,PriceListBean.emPriceType.Lease);
				
				if(app.leasePriceListBean.isEmpty())
					HttpHolder.getInstance().get("http://qd.houseprices.example/webservice/fytallcityrank.html?flag=2", app.leasePriceListBean,false);
			}
		}
		
		
		Button btn_HousePriceChart_Name = (Button)page_view.findViewById(R.id.ID_HousePriceChart_Name);
		Button btn_HousePriceChart_UnitpPrice = (Button)page_view.findViewById(R.id.ID_HousePriceChart_UnitpPrice);
		Button btn_HousePriceChart_MothRise = (Button)page_view.findViewById(R.id.ID_HousePriceChart_MothRise);
		Button btn_HousePriceChart_YearRise = (Button)page_view.findViewById(R.id.ID_HousePriceChart_YearRise);

				

		// One listener serves the return button and all four headers, dispatching on the clicked
		// view's id.
		View.OnClickListener ButtonListener = new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
					switch(v.getId())
					{
					
					case R.id.id_housepricecharttitle_return_button:
						// ask the owning activity to close this page
						handler.sendEmptyMessage(CommMessage.BACK_LAST_PAGE);
		                break;
		                
					// Each header maps to a fixed column index (name 0, unit price 1, month rise
					// 2, year rise 3). SortByCol gets that index and the icons are refreshed, and
					// both steps are skipped if the chart view is missing.
					case R.id.ID_HousePriceChart_Name:
						{

							BusinesspagePriceChartView view = (BusinesspagePriceChartView)page_view.findViewById(R.id.id_businesspage_pricelistview);
							if(view != null) 
							{
								view.SortByCol(0);
								changeSortImage();
							}
							
							break;
						}
					case R.id.ID_HousePriceChart_UnitpPrice:
					{
						BusinesspagePriceChartView view = (BusinesspagePriceChartView)page_view.findViewById(R.id.id_businesspage_pricelistview);
						if(view != null) 
						{
							view.SortByCol(1);
							changeSortImage();
						}

						break;
					}
					
					case R.id.ID_HousePriceChart_MothRise:
					{

						BusinesspagePriceChartView view = (BusinesspagePriceChartView)page_view.findViewById(R.id.id_businesspage_pricelistview);
						if(view != null)
						{
							view.SortByCol(2);
							changeSortImage();
						}

						break;
					}
					
					case R.id.ID_HousePriceChart_YearRise:
					{
						
						BusinesspagePriceChartView view = (BusinesspagePriceChartView)page_view.findViewById(R.id.id_businesspage_pricelistview);
						if(view != null)
						{ 
							view.SortByCol(3);
							changeSortImage();
						}
						
						break;
					}
						
					default:
		                break;
                
					}

			}
		};
			
		btn_title_return_button.setOnClickListener(ButtonListener);
		btn_HousePriceChart_Name.setOnClickListener(ButtonListener);
		btn_HousePriceChart_UnitpPrice.setOnClickListener(ButtonListener);
		btn_HousePriceChart_MothRise.setOnClickListener(ButtonListener);
		btn_HousePriceChart_YearRise.setOnClickListener(ButtonListener);


		// Draws the initial header icons from the chart view's current SortInfo, or the neutral
		// icon on all four when it has none.
		changeSortImage();
		return ret_value;
	}

   
	// shows the sort direction icon on the column header that is currently sorted
	private void changeSortImage()
	{
		BusinesspagePriceChartView view = (BusinesspagePriceChartView)page_view.findViewById(R.id.id_businesspage_pricelistview);
		if(view != null) 
		{
			Drawable none = activity.getResources().getDrawable(R.drawable.sortnone);
			Drawable up = activity.getResources().getDrawable(R.drawable.sortup);
			Drawable down = activity.getResources().getDrawable(R.drawable.sortdown);
			Button btn1 = (Button)page_view.findViewById(R.id.ID_HousePriceChart_Name);
			Button btn2 = (Button)page_view.findViewById(R.id.ID_HousePriceChart_UnitpPrice);
			Button btn3 = (Button)page_view.findViewById(R.id.ID_HousePriceChart_MothRise);
			Button btn4 = (Button)page_view.findViewById(R.id.ID_HousePriceChart_YearRise);
			// All three icons take the bounds of the name button's right-hand drawable (index 2 in
			// left, top, right, bottom order), so the header icons keep that size; btn1 must
			// therefore have a right drawable set in the layout.
			Rect rect = new Rect(btn1.getCompoundDrawables()[2].getBounds());
			none.setBounds(rect);
			up.setBounds(rect);
			down.setBounds(rect);
			
			// info.index picks the one header that gets up (isAsc true) or down, and the other
			// three get none. For example, index 2 with isAsc false puts down on the month rise
			// header. An index outside 0 to 3 leaves every icon unchanged.
			PriceListBean.SortInfo info = view.getSortInfo();
			if(info != null)
			{
				switch(info.index)
				{
				case 0:
				{
					if(info.isAsc)
						btn1.setCompoundDrawables(null,null,up,null);
					else
						btn1.setCompoundDrawables(null,null,down,null);
					btn2.setCompoundDrawables(null,null,none,null);
					btn3.setCompoundDrawables(null,null,none,null);
					btn4.setCompoundDrawables(null,null,none,null);
					break;
				}
				case 1:
				{
					if(info.isAsc)
						btn2.setCompoundDrawables(null,null,up,null);
					else
						btn2.setCompoundDrawables(null,null,down,null);
					btn1.setCompoundDrawables(null,null,none,null);
					btn3.setCompoundDrawables(null,null,none,null);
					btn4.setCompoundDrawables(null,null,none,null);
					break;
				}
				case 2:
				{
					if(info.isAsc)
						btn3.setCompoundDrawables(null,null,up,null);
					else
						btn3.setCompoundDrawables(null,null,down,null);
					btn1.setCompoundDrawables(null,null,none,null);
					btn2.setCompoundDrawables(null,null,none,null);
					btn4.setCompoundDrawables(null,null,none,null);
					break;
				}
				case 3:
				{
					if(info.isAsc)
						btn4.setCompoundDrawables(null,null,up,null);
					else
						btn4.setCompoundDrawables(null,null,down,null);
					btn1.setCompoundDrawables(null,null,none,null);
					btn2.setCompoundDrawables(null,null,none,null);
					btn3.setCompoundDrawables(null,null,none,null);
					break;
				}
				default:
					break;
				}
			}else
			{
				btn1.setCompoundDrawables(null,null,none,null);
				btn2.setCompoundDrawables(null,null,none,null);
				btn3.setCompoundDrawables(null,null,none,null);
				btn4.setCompoundDrawables(null,null,none,null);
			}	
		}
	}	
	
	/**
	 * Runs loadDelayControlData on a new background thread and returns true at once; the thread's
	 * result is discarded.
	 */
	@Override
	public boolean changeControlDisplay() {
		
		if(activity == null || handler == null || page_view == null) return false;

		new Thread(new Runnable(){

			@Override
			public void run() {
				loadDelayControlData();
			}
			
		}).start();
		
		return true;
	}

	@Override
	public boolean loadDelayControlData() {
		
		// Only the argument check; the list itself is fetched in setViewControlListener.
		if(activity == null || handler == null || page_view == null) return false;
		return true;
	}

}
