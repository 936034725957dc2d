/*
 * Drives the house price ranking page. It binds a price chart view to a sale or lease
 * PriceListBean kept on the FytApplication, and asks HttpHolder for the ranking when that bean is
 * empty or when refresh is pressed. Four header buttons sort the chart by column, and after each
 * sort or refresh changeSortImage redraws the header arrows from the chart's current sort info.
 * The choice between sale and lease comes from the type field of BusinessActivity, so the activity
 * must be a BusinessActivity.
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
import com.ixrelia.fytmobile.activities.BusinessActivity;
import com.ixrelia.fytmobile.beans.PriceListBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;

public class BusinesspageHousePriceChartProcessor implements ViewControlInterface {

	private	Activity			activity		= null;
	private 	Handler 			handler 		= null;
	private ViewGroup	page_view 	= null;
	private FytApplication app = null;

	public BusinesspageHousePriceChartProcessor(Activity activity, Handler handler, ViewGroup view) 
	{
		this.activity		= activity;
		this.page_view 		= view;
		this.handler		= handler;
		// Requires the Application to be a FytApplication. The beans are stored on the application
		// object, not on this processor, so a later processor instance sees the same beans.
		app = (FytApplication)activity.getApplication();
	}

	// 设置此页面的按钮监听事件
	@Override
	public boolean setViewControlListener() 
	{
		boolean bReadState = false;
		if (	(activity != null)
			&& (handler != null)
			&& (page_view != null) )
		{
			bReadState = true;
		}
		else
		{
			bReadState = false;
		}

		// 如果检测全部通过
		if( bReadState ){
			Button 	btn_title_return_button		= (Button)page_view.findViewById( R.id.id_housepricecharttitle_return_button);
			// Only the return button is checked; if it is missing, nothing is bound and false is
			// returned.
			if(	(null == btn_title_return_button)
				)
			{
				bReadState = false;
			}
			else
			{
				// 刷新
				Button btnRefresh = (Button)page_view.findViewById( R.id.refresh_button);
				// Refresh clears and requests the list of the type the page shows: sale (flag=1) or
				// lease (flag=2).
				btnRefresh.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						BusinesspagePriceChartView pricelistview = (BusinesspagePriceChartView)page_view.findViewById( R.id.id_businesspage_pricelistview);
						boolean bSale = ((BusinessActivity)activity).type == BusinessActivity.emPriceType.Sale;
						PriceListBean bean = bSale ? app.salePriceListBean : app.leasePriceListBean;
						bean.clear();
						HttpHolder.getInstance().get("http://qd.housing.example/webservice/fytallcityrank.html?flag=" + (bSale ? 1 : 2),
								bean, false);
						changeSortImage();						
					}});
				
				// Only the Sale type selects the sale bean; any other type takes the lease branch.
				if(((BusinessActivity)activity).type == BusinessActivity.emPriceType.Sale)
				{
					// The bean is created on the first visit and then kept on the application.
					if(app.salePriceListBean == null)
					{
						app.salePriceListBean = new PriceListBean();
					}
					BusinesspagePriceChartView pricelistview = (BusinesspagePriceChartView)page_view.findViewById( R.id.id_businesspage_pricelistview);
					if(pricelistview != null)
					{
						app.salePriceListBean.setView(pricelistview, PriceListBean.emPriceType.Sale);
						// A request is made only when the bean holds no data, so data already
						// loaded is shown without a new request.
						if(app.salePriceListBean.isEmpty())
						{
							HttpHolder.getInstance().get("http://qd.housing.example/webservice/fytallcityrank.html?flag=1",
									app.salePriceListBean, false);
						}
					}
				}
				else
				{
					// The lease branch does the same as the sale branch, using flag=2 and passing
					// the Lease type to setView.
					if(app.leasePriceListBean == null)
					{
						app.leasePriceListBean = new PriceListBean();
					}
					BusinesspagePriceChartView pricelistview = (BusinesspagePriceChartView)page_view.findViewById( R.id.id_businesspage_pricelistview);
					if(pricelistview != null)
					{
						app.leasePriceListBean.setView(pricelistview, PriceListBean.emPriceType.Lease);
						if(app.leasePriceListBean.isEmpty())
						{
							HttpHolder.getInstance().get("http://qd.housing.example/webservice/fytallcityrank.html?flag=2",
									app.leasePriceListBean, false);
						}
					}
				}
			    // The header buttons are looked up without null checks, so the layout must contain
			    // all four or setOnClickListener below throws.
			    final Button   btn_HousePriceChart_Name     = (Button)page_view.findViewById(R.id.ID_HousePriceChart_Name);	
			    final Button   btn_HousePriceChart_UnitpPrice    = (Button)page_view.findViewById(R.id.ID_HousePriceChart_UnitpPrice);
			    final Button   btn_HousePriceChart_MothRise       = (Button)page_view.findViewById(R.id.ID_HousePriceChart_MothRise);
			    final Button   btn_HousePriceChart_YearRise       = (Button)page_view.findViewById(R.id.ID_HousePriceChart_YearRise);
				View.OnClickListener  ButtonListener = new View.OnClickListener(){

					public void onClick(View v) {
						// Each header passes a column index to SortByCol (name 0, unit price 1,
						// month rise 2, year rise 3), and changeSortImage then reads the result
						// back through getSortInfo.
						switch( v.getId() ){
							case R.id.ID_HousePriceChart_Name:
								{
									BusinesspagePriceChartView pricelistview = (BusinesspagePriceChartView)page_view.findViewById( R.id.id_businesspage_pricelistview);
									if(pricelistview != null)
									{
										pricelistview.SortByCol(0);
										changeSortImage();
									}
								}
								break;
							case R.id.ID_HousePriceChart_UnitpPrice:
								{
									BusinesspagePriceChartView pricelistview = (BusinesspagePriceChartView)page_view.findViewById( R.id.id_businesspage_pricelistview);
									if(pricelistview != null)
									{
										pricelistview.SortByCol(1);
										changeSortImage();
									}								
								}
								break;
							case R.id.ID_HousePriceChart_MothRise:
								{
									BusinesspagePriceChartView pricelistview = (BusinesspagePriceChartView)page_view.findViewById( R.id.id_businesspage_pricelistview);
									if(pricelistview != null)
									{
										pricelistview.SortByCol(2);
										changeSortImage();
									}									
								}
								break;
							case R.id.ID_HousePriceChart_YearRise:
								{
									BusinesspagePriceChartView pricelistview = (BusinesspagePriceChartView)page_view.findViewById( R.id.id_businesspage_pricelistview);
									if(pricelistview != null)
									{
										pricelistview.SortByCol(3);
										changeSortImage();
									}									
								}
								break;								
							// The return button shares this listener and asks the handler to go
							// back one page.
							case R.id.id_housepricecharttitle_return_button:
								{
									handler.sendEmptyMessage(CommMessage.BACK_LAST_PAGE);
									break;
								}
							}
					}
					
				};
				btn_title_return_button.setOnClickListener(ButtonListener);
				btn_HousePriceChart_Name.setOnClickListener(ButtonListener);
				btn_HousePriceChart_UnitpPrice.setOnClickListener(ButtonListener);
				btn_HousePriceChart_MothRise.setOnClickListener(ButtonListener);
				btn_HousePriceChart_YearRise.setOnClickListener(ButtonListener);
				// Called once here so the arrows match any sort the chart already holds when the
				// page opens.
				changeSortImage();				
			}
		}		
	
		return bReadState;
	}

	/**
	 * Shows one arrow per header: the sorted column gets the up or down icon by sort direction,
	 * and the other three get the neutral icon.
	 */
	private void changeSortImage()
	{
		BusinesspagePriceChartView pricelistview = (BusinesspagePriceChartView)page_view.findViewById( R.id.id_businesspage_pricelistview);
		if(pricelistview != null)
		{
			// New drawables are loaded from resources on each call.
			Drawable none = activity.getResources().getDrawable(R.drawable.sortnone);
			Drawable up = activity.getResources().getDrawable(R.drawable.sortup);
			Drawable down = activity.getResources().getDrawable(R.drawable.sortdown);
			Button btn1 = (Button)page_view.findViewById(R.id.ID_HousePriceChart_Name);
			Button btn2 = (Button)page_view.findViewById(R.id.ID_HousePriceChart_UnitpPrice);
			Button btn3 = (Button)page_view.findViewById(R.id.ID_HousePriceChart_MothRise);
			Button btn4 = (Button)page_view.findViewById(R.id.ID_HousePriceChart_YearRise);
			// Index 2 of getCompoundDrawables is the right-hand drawable, and its bounds are
			// copied to all three icons because setCompoundDrawables draws each drawable at the
			// bounds it already has. This needs the name button to carry a right-hand drawable
			// from the layout.
			Rect rect =new Rect(btn1.getCompoundDrawables()[2].getBounds());
			none.setBounds(rect);
			up.setBounds(rect);
			down.setBounds(rect);
			PriceListBean.SortInfo info = pricelistview.getSortInfo();
			if(info != null)
			{
				// For example, index 2 with isAsc false gives the month rise button the down icon
				// and the other three the neutral icon; an index outside 0 to 3 leaves every icon
				// as it was.
				switch(info.index)
				{
					case 0://name
					{
						if(info.isAsc)
						{
							btn1.setCompoundDrawables(null, null, up, null);
						}
						else
						{
							btn1.setCompoundDrawables(null, null, down, null);
						}
						btn2.setCompoundDrawables(null, null, none, null);
						btn3.setCompoundDrawables(null, null, none, null);
						btn4.setCompoundDrawables(null, null, none, null);
					}
						break;
					case 1://priceavg
					{
						if(info.isAsc)
						{
							btn2.setCompoundDrawables(null, null, up, null);
						}
						else
						{
							btn2.setCompoundDrawables(null, null, down, null);
						}
						btn1.setCompoundDrawables(null, null, none, null);
						btn3.setCompoundDrawables(null, null, none, null);
						btn4.setCompoundDrawables(null, null, none, null);
					}
						break;
					case 2://premonrate
					{
						if(info.isAsc)
						{
							btn3.setCompoundDrawables(null, null, up, null);
						}
						else
						{
							btn3.setCompoundDrawables(null, null, down, null);
						}
						btn1.setCompoundDrawables(null, null, none, null);
						btn2.setCompoundDrawables(null, null, none, null);
						btn4.setCompoundDrawables(null, null, none, null);
					}
						break;
					case 3://preyearrate
					{
						if(info.isAsc)
						{
							btn4.setCompoundDrawables(null, null, up, null);
						}
						else
						{
							btn4.setCompoundDrawables(null, null, down, null);
						}
						btn1.setCompoundDrawables(null, null, none, null);
						btn2.setCompoundDrawables(null, null, none, null);
						btn3.setCompoundDrawables(null, null, none, null);	
					}
						break;
				}
			}
			else
			{
				// With no sort info, every header shows the neutral icon.
				btn1.setCompoundDrawables(null, null, none, null);
				btn2.setCompoundDrawables(null, null, none, null);
				btn3.setCompoundDrawables(null, null, none, null);
				btn4.setCompoundDrawables(null, null, none, null);
			}
		}
	}
	
	// 加载控件是的初始化内容，比如默认文字，图片。
	@Override
	public boolean changeControlDisplay() 
	{
		boolean bReadState = false;
		if (	(activity != null)
			&& 	(handler != null)
			&& 	(page_view != null) )
		{
			bReadState = true;
		}
		else
		{
			bReadState = false;
		}		
		
		// 如果检测全部通过
		if( bReadState )
		{
			// Runs loadDelayControlData on a new thread and returns without waiting; the thread's
			// result is discarded.
			new Thread(new Runnable(){

				@Override
				public void run() {
					loadDelayControlData();
				}}).start();
		}
		
		return bReadState;
	}
	
	// 加载子块中比较耗时的控件内容。
	@Override
	public boolean loadDelayControlData() 
	{
		// Only repeats the null check; no data is loaded here.
		boolean bReadState = false;
		if (	(activity != null)
			&& 	(handler != null)
			&& 	(page_view != null) )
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
