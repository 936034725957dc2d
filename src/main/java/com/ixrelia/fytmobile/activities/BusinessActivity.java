/*
 * Hosts the business-property screen as one Activity that swaps whole pages in and out by posting
 * integer codes to its Handler. Each page case sets a layout and hands it to a processor through
 * InitPageControl, and stores its code in FytApplication under className so Back and
 * BACK_LAST_PAGE can post the parent page's code. GPS position, address and supply callbacks feed
 * the shared fields gps_lat, gps_lot and distance, and setSubTitleAndSupply renders them on the
 * function page and on the GPS info widget. Listeners registered with the application and the GPS
 * singletons are removed in onDestroy.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixrelia.android.data.AddressInfo;
import cn.ixrelia.android.priceresult.fytDrawItem;

import com.ixrelia.fytmobile.BusinesspagePriceResultView;
import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.GPSBean;
import com.ixrelia.fytmobile.beans.GPSPositionInfoBean;
import com.ixrelia.fytmobile.beans.PriceListBean;
import com.ixrelia.fytmobile.beans.PriceResultBean;
import com.ixrelia.fytmobile.beans.SupplyNeedsValue;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkKey;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.PageChagendListener;
import com.ixrelia.fytmobile.interfaces.SynchronizeControlData;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.processors.BusinesspageGPSPriceNavigateProcessor;
import com.ixrelia.fytmobile.processors.BusinesspageHousePriceChartProcessor;
import com.ixrelia.fytmobile.processors.BusinesspagePriceAnalyzeProcesser;
import com.ixrelia.fytmobile.processors.BusinesspageRootProcessor;
import com.ixrelia.fytmobile.toolkit.GpsLocationLocator;
import com.ixrelia.fytmobile.toolkit.StringFromator;
import com.ixrelia.fytmobile.toolkit.WidgetTools;
import com.ixrelia.fytmobile.views.FunctionPage;
import com.ixrelia.fytmobile.views.IndexorPaintView;
import com.ixrelia.fytmobile.views.IndexorPaintViewBinder;
import com.ixrelia.fytmobile.widgets.GpsInfoWidget;

import java.util.ArrayList;
import java.util.ListIterator;

//商铺租售的Activity
public class BusinessActivity extends Activity implements SynchronizeControlData{

	//打开GPS开关设置界面的消息
	public static final int BUSSINESSPAGE_MESSAGE_OPENGPS = 100;

	/**
	 * Static, so the flag and listener are shared by every instance; onDestroy stops GPS and
	 * unregisters the listener only when both are set.
	 */
	public static boolean bHasAddAddressListenner = false;
	public static GPSBean.AddressChangeListener addListener = null;
	
	/**
	 * Points at the most recently created instance; onCreate overwrites it.
	 */
	public static BusinessActivity act = null;
	
	private FytApplication app = null;
	private ProgressDialog progressDialog = null;
	
	//担负开始业务的menu功能页面
	private FunctionPage funcPage = null;
	
	//标识是否显示了主页，或者显示了二级页面
	public boolean isShowMainPage = true;
	/**
	 * Told of every page switch by setPageChangedFlag; null means nobody is notified.
	 */
	private PageChagendListener pageListener = null;
	public void setPageChangedListener(PageChagendListener l) {
		pageListener = l;
	}
	
	//价格查询页面的处理函数
	private BusinesspagePriceAnalyzeProcesser priceAnalizeProcessor = null;
	
	//本类的名字
	private String className = "";
	
	//重建得监听
	private FytApplication.RebuilddingListener rebuildListener = null;
	
	//GPS监听器
	private GpsLocationLocator.OnLocationChangedListener locationListener = null;
	//gps info widget
	private GpsInfoWidget gpsInfoWidget = null;
	//位置信息的经度和纬度
	private float gps_lot = 0.0f;
	/**
	 * A 0.0f pair for latitude and longitude is treated as "no fix yet" by the detail buttons.
	 */
	private float gps_lat = 0.0f;
	//Gps搜索的范围
	private int distance = 1000;
	/**
	 * Set when the user picks a new range, so the next location callback takes the fix whatever
	 * distance it reports, then clears the flag.
	 */
	private boolean distanceChanged = false;
	/**
	 * Lets the first onDistanceChanged callback only store the range without starting a GPS
	 * refresh.
	 */
	private boolean isDistanceChangedFirst = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any page is built.
        act = this;
        
        app = (FytApplication)this.getApplication();
        // Cuts the runtime class name at its last '$', so "a.B$1" becomes "a.B"; a name with no
        // '$' is kept whole. The result keys this screen's page index in FytApplication.
        className = this.getClass().getName().subSequence(0, (this.getClass().getName().lastIndexOf('$') != -1)? this.getClass().getName().lastIndexOf('$') : this.getClass().getName().length()).toString();
        WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = manager.getDefaultDisplay();
		display.getMetrics(metrics);
		// Registered before any page exists; the callbacks guard gpsInfoWidget against null, but
		// onAboutToStart calls funcPage directly.
		initGpsInfoChangeListener();
		fytDrawItem.setDPI(metrics);
    	
        // Must run before showFuncBtnPage, because window features have to be requested before
        // setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        showFuncBtnPage();

        // Queued rather than called, so the root processor and the subtitle are set up after
        // onCreate returns; the handler reuses the function page built on the line above.
        handler.sendEmptyMessage(CommMessage.SHOW_FIRST_VIEW);
		rebuildListener = new FytApplication.RebuilddingListener(){

			// A data rebuild sends the screen back to the main page; SHOW_FIRST_VIEW is the one
			// message the handler still handles while app.isRebuildding is set.
			public void onPreBuild() {
				handler.sendEmptyMessage(CommMessage.SHOW_FIRST_VIEW);
			}

			public void onRebuildFinished() {
				
			}
			
			public void onRebuildding() {
				
			}
			
		};
		
		// Removed again in onDestroy through the same reference.
		app.addRebuildListener(rebuildListener);
        
    }
  
    /**
     * 通知主程序标识本页是否是主页面
     */
	private void setPageChangedFlag(boolean bIsMainPage) {
		
		// Set before the listener runs, so the listener sees the new state.
		isShowMainPage = bIsMainPage;
		
		if(pageListener != null)
			pageListener.onPageChanged(isShowMainPage);
		
	}
    
    //显示功能按钮主页面，首次调用时创建
    public void showFuncBtnPage() {
    	
    	// The page is built once and reused; later calls only put the same view back as content.
    	if(funcPage == null) {
	    	
	    	funcPage = FunctionPage.createInstance(BusinessActivity.this, null,false);
	    	
	    	funcPage.setTitle(getString(R.string.fyt_tab_item_one));
	    	// Index 1 matches the default range of 1000 that onDistanceChanged assigns for index
	    	// 1.
	    	funcPage.setDistanceIndex(1);
	    	funcPage.addButton(true, getString(R.string.currPosSurroundAnalize), getString(R.string.BusinessRent_GPSPriceRentNavigateDescription), R.drawable.buss_sur).setId(R.id.btn_BusinessRent_surroundAnalyze);
	    	funcPage.addButton(true, getString(R.string.BusinessRent_GPSPriceNavigate), getString(R.string.BusinessRent_GPSPriceNavigateDescription), R.drawable.price).setId(R.id.btn_BusinessRent_GPSPriceNavigate);
	    	funcPage.addButton(true, getString(R.string.BusinessRent_ConsultPriceAnalyze), getString(R.string.BusinessRent_ConsultPriceAnalyzeDescription), R.drawable.analyse).setId(R.id.btn_BusinessRent_ConsultPriceAnalyze);
	    	funcPage.addButton(false, getString(R.string.BusinessRent_HousePriceChart), null, -1).setId(R.id.btn_BusinessRent_housePriceChart);
	    	
	    	funcPage.setActionLisetener(new FunctionPage.actionListener() {
				
				@Override
				public void onRefreshClicked() {
					// Refreshes the application's position info and restarts the GPS locator.
					app.gpsInfo.refresh(app);
					getGpsLocation();
				}
				
				@Override
				public void onDistanceChanged(int index) {
					// Index 0 gives 500, 1 gives 1000, 2 gives 2000; any other index leaves the
					// previous range in place but still runs the code below.
					switch(index) {
					case 0:
						distance = 500;
						break;
					case 1:
						distance = 1000;
						break;
					case 2:
						distance = 2000;
						break;
					}
					// Stores the range in the shared BusinessNav conditions, which the detail
					// buttons also fill in.
					app.getConditionSetting().getUIData(ConditionSettings.Type.BusinessNav).Distance = distance;
					// The first callback only stores the range; each later one sets
					// distanceChanged and refreshes, so the next fix replaces the stored
					// coordinates.
					if(isDistanceChangedFirst)
						isDistanceChangedFirst = false;
					else {
						distanceChanged = true;
						app.gpsInfo.refresh(app);
						getGpsLocation();
					}
				}
			});
	    	//为所有的 button 设置图片等信息
	    	funcPage.setDefaultBtnBg();
	    	
	    	// The first build fills the window; the reuse branch below calls the one-argument
	    	// form.
	    	setContentView(funcPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	
    	}else {
    		
    		setContentView(funcPage);
    	}
    }
    
    public void initGpsWidget() {
    	// Widget and listener are each created at most once per instance; later calls only refresh
    	// the subtitle and buttons.
    	if(gpsInfoWidget == null) {
    		gpsInfoWidget = GpsInfoWidget.createInstance(this, null, false);
    		gpsInfoWidget.showRefreshProgress(true);
    		String gettingstr = getString(R.string.getting);
    		String unit = getString(R.string.unit_money_area);
    		gpsInfoWidget.setButtonInfo(0, "住  宅", gettingstr, unit, false);
			gpsInfoWidget.setButtonInfo(1, "商  铺", gettingstr, unit, false);
			gpsInfoWidget.setButtonInfo(2, "写字楼", gettingstr, unit, false);
			gpsInfoWidget.setOnGpsInfoWidgetActionListener(new GpsInfoWidget.OnGpsInfoWidgetActionListener() {
				
				@Override
				public void onRefreshClicked() {
					app.gpsInfo.refresh(app);
				}
				
				@Override
				public void onDetailBtnClicked(int index, Button btn) {
					
					// No fix has been received yet, so the request would have no position; a toast
					// is shown and nothing is changed.
					if((gps_lat == 0.0f) && (gps_lot == 0.0f)) {
						Toast.makeText(BusinessActivity.this, getString(R.string.gettingGpsLocation), Toast.LENGTH_SHORT).show();
						return;
					}
					
					//设置条件
					ConditionSettings.UIData condData = app.getConditionSetting().getUIData(ConditionSettings.Type.BusinessNav);
					if(condData != null)
					{
						condData.Longitude = gps_lot;
						condData.Latitude = gps_lat;
						condData.Distance = distance;
						
						// Button order is house, shop, office, but product types are 0, 2, 1: the
						// shop button (index 1) sets nProductType 2 and the office button sets 1.
						switch(index) {
						case 0:
							condData.nProductType = 0;
							break;
						case 1:
							condData.nProductType = 2;
							break;
						case 2:
							condData.nProductType = 1;
							break;
						}
						
						//直接显示周边价格分析
						setContentView(R.layout.priceanalyze_page);
						//初始化每个显示的价格结果Paint
						IndexorPaintViewBinder bind = new IndexorPaintViewBinder();
						// Same setup as handler case 1000000004, done inline; the index view and
						// the result view must both be in priceanalyze_page.
						bind.bindIndexorAndPriceResult(((BusinesspagePriceResultView)findViewById(R.id.id_businesspage_resultview)), (IndexorPaintView)findViewById(R.id.indexView));
						//调用下内存释放
				        System.gc();
						priceAnalizeProcessor = new BusinesspagePriceAnalyzeProcesser(BusinessActivity.this, handler, (ViewGroup)findViewById(R.id.page_view_businesspage_priceanalyze),true);
						
						// Writes code 1000000004 as the current page, so Back returns to that
						// code's parent.
						InitPageControl(priceAnalizeProcessor);
						((FytApplication)getApplication()).putPageViewIndex(className, 1000000004);
						
						setPageChangedFlag(false);
					}
				}

				@Override
				public void onBackClicked() {
					Log.v("mylog", "back clicked!");
					// Posts instead of switching directly, so the page change runs through the
					// same handler path as at startup.
					handler.sendEmptyMessage(CommMessage.SHOW_FIRST_VIEW);
				}
			});
    	}
    	GpsLocationLocator locator = GpsLocationLocator.getInstance();
    	// Registered once; the singleton locator keeps the listener for the rest of the app's
    	// life, since onDestroy does not remove it.
    	if(locationListener == null) {
        	locationListener = new GpsLocationLocator.OnLocationChangedListener() {
    			
    			@Override
    			public void onLocationChanged(Location location, float distance) {
    				
    				// Inside this method distance is the float argument passed by the locator, not
    				// the search-range field.
    				if(distanceChanged) {
    					
    					gps_lat = (float)location.getLatitude();
    	        		gps_lot = (float)location.getLongitude();
    	        		distanceChanged = false;
    				} else {
    					// Without a pending range change, a fix is kept only when the reported
    					// distance is at least 500; for example 300 leaves gps_lat and gps_lot
    					// unchanged.
    					if(distance >= 500.0f) {
    		        		gps_lat = (float)location.getLatitude();
    		        		gps_lot = (float)location.getLongitude();
    		        	}
    				}
    			}
    		};
    		locator.addListener(locationListener);
    	}
    	// Fills the subtitle and buttons right away from whatever position info already exists.
    	setSubTitleAndSupply();
    }
    
    public void setSubTitleAndSupply() {
    	
    	// Picks one subtitle for both views: while the address is loading, the current address
    	// string or a "getting" text with no prefix; otherwise a "current position" prefix before
    	// the address, the unsupported-city text or a failure text.
    	AddressInfo addrInfo = app.gpsInfo.getAddressInfo();
    	
    	String szAdrStr =null;
		
		// While loading, a partial address string already present is shown in place of the
		// "getting" text.
		if(app.gpsInfo.isGettingAddress() == true)
		{
			if(app.gpsInfo.getAddressString() == null)
				szAdrStr = getString(R.string.gettingAddress);
			else
				szAdrStr = app.gpsInfo.getAddressString();
		}else {
			// An empty or null cityCode marks the city as unsupported; for example cityName "X"
			// gives the unsupported text, a space, then "X".
			if(addrInfo != null) {
				if(addrInfo.cityCode == null || addrInfo.cityCode.length() == 0) {
					if(addrInfo.cityName != null) {
						szAdrStr = getString(R.string.notSupprotCurrentCity) + " " + addrInfo.cityName;
					}else {
						szAdrStr = getString(R.string.notSupprotCurrentCity);
					}
				}
				
				else {
					
					szAdrStr = app.gpsInfo.getAddressString();
				}
				
			}
			else {
				szAdrStr = null;
			}
			
			// Null here only when addrInfo is null, which shows the failure text after the prefix.
			if(szAdrStr != null) {
				szAdrStr = getString(R.string.currentPos) + " " + szAdrStr;
			}else {
				szAdrStr = getString(R.string.currentPos) + " " + getString(R.string.gettingFalied);
			}
		}
    	if(funcPage != null)
    		funcPage.setSubTitle(szAdrStr);
    	
    	if(gpsInfoWidget != null) {
    		
    		gpsInfoWidget.setSubTitle(szAdrStr);
    		
    		//如果没有在请求地址、位置和供需信息
    		if(!app.gpsInfo.isGettingAddress() && !app.gpsInfo.isGettingLocation() && !app.gpsInfo.isGettingSupplyInfo(false)) {
    			// Reached only when no address, location or supply request is running; any running
    			// request shows the "getting" text on all three buttons.
    			StringFromator sf = new StringFromator();
    			// Entries 0, 1 and 2 feed the house, shop and office buttons; a null array or a
    			// null entry shows "--".
    			SupplyNeedsValue val[] = app.gpsInfo.getSupply(false);
    			if(val != null) {
    				if(val[0] != null) {
    					gpsInfoWidget.setButtonInfo(0, "住  宅", sf.formatPriceInt(val[0].supp), null, true);
    				} else {
    					gpsInfoWidget.setButtonInfo(0, "住  宅", "--", null, true);
    				}
    				
    				if(val[1] != null) {
    					gpsInfoWidget.setButtonInfo(1, "商  铺", sf.formatPriceInt(val[1].supp), null, true);
    				} else {
    					gpsInfoWidget.setButtonInfo(1, "商  铺", "--", null, true);
    				}
    				
    				if(val[2] != null) {
    					gpsInfoWidget.setButtonInfo(2, "写字楼", sf.formatPriceInt(val[2].supp), null, true);
    				} else {
    					gpsInfoWidget.setButtonInfo(2, "写字楼", "--", null, true);
    				}
    			} else {
    				gpsInfoWidget.setButtonInfo(0, "住  宅", "--", null, true);
    				gpsInfoWidget.setButtonInfo(1, "商  铺", "--", null, true);
    				gpsInfoWidget.setButtonInfo(2, "写字楼", "--", null, true);
    			}
    		} else {
    			String gettingstr = getString(R.string.getting);
    			gpsInfoWidget.setButtonInfo(0, "住  宅", gettingstr, null, true);
    			gpsInfoWidget.setButtonInfo(1, "商  铺", gettingstr, null, true);
    			gpsInfoWidget.setButtonInfo(2, "写字楼", gettingstr, null, true);
    		}
    	}
    }
    
    public void initGpsInfoChangeListener() {
    	// Paired with removeActionListener in onDestroy, which runs only when app.gpsInfo is not
    	// null.
    	app.gpsInfo.addActionListener(infoActionListener);
    }
    
    private void getGpsLocation() {
		GpsLocationLocator locator = GpsLocationLocator.getInstance();
		// Hands the locator the parent activity; -1 is passed for both numeric arguments.
		locator.start(BusinessActivity.this.getParent(), -1, -1);
    }
    
    /**
     * Every callback ends in setSubTitleAndSupply, so all views are redrawn from app.gpsInfo and
     * not from the callback arguments; only onGetLocation also updates gps_lat and gps_lot, and
     * only for a non-null location.
     */
    private GPSPositionInfoBean.actionLisntener infoActionListener = new GPSPositionInfoBean.actionLisntener() {
		
		@Override
		public void onGetSupply(SupplyNeedsValue[] value, boolean isBusi) {
			setSubTitleAndSupply();
		}

		@Override
		public void onGetLocation(Location location) {
			if(location != null) {
        		gps_lat = (float)location.getLatitude();
        		gps_lot = (float)location.getLongitude();
        	}
			setSubTitleAndSupply();
		}
		
		@Override
		public void onGetAddress(AddressInfo addrInfo, String strAddr) {
			setSubTitleAndSupply();
		}

		@Override
		public void onAboutToStart() {
			// Resets both views to the "getting" state before a new request.
			funcPage.setSubTitle(getString(R.string.gettingAddress));
			String gettingstr = getString(R.string.getting);
			if(gpsInfoWidget != null) {
				
				gpsInfoWidget.setSubTitle(getString(R.string.gettingAddress));
				gpsInfoWidget.setButtonInfo(0, "住  宅", gettingstr, null, true);
    			gpsInfoWidget.setButtonInfo(1, "商  铺", gettingstr, null, true);
    			gpsInfoWidget.setButtonInfo(2, "写字楼", gettingstr, null, true);
			}
		}
	};

    /**
     * Built in a field initializer, so it binds to the Looper of the thread that constructs the
     * activity, the main thread; every page switch, dialog and shutdown goes through it.
     */
    public final Handler handler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		
    		//判断如果程序正在重建数据
    		if(msg.what != CommMessage.SHOW_FIRST_VIEW && app.isRebuildding)
    		{
    			// While data is being rebuilt, any message except SHOW_FIRST_VIEW is dropped after
    			// the toast and is not queued again.
    			Toast.makeText(BusinessActivity.this, getString(R.string.rebuilddingRes), Toast.LENGTH_SHORT).show();
    			
    			super.handleMessage(msg);
    		}
    		else
    		{
    			// Each page case below sets the content, builds its processor, stores its code
    			// under className and sets the main-page flag; the flag is true only for
    			// SHOW_FIRST_VIEW.
    			switch(msg.what)
    			{
    			//本消息用来打开GPS开关设置界面
    			case BUSSINESSPAGE_MESSAGE_OPENGPS:
    			{
    				new AlertDialog.Builder(BusinessActivity.this)
    				.setTitle(app.fyt_app_name)
					.setMessage("GPS和网络定位功能没有开启，您现在要打开吗？")
					.setNegativeButton(getString(R.string.btn_Cancel_text), null)
					.setPositiveButton(getString(R.string.btn_OK_text), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
							startActivity(intent);
						}
					})
					.show();
    			}
    			break;
	    		
	    		//返回上一级页面
	    		case CommMessage.BACK_LAST_PAGE:
	    		{
	    			// Posts the parent code of the page recorded last, so Back from a page lands
	    			// on its parent case.
	    			handler.sendEmptyMessage(CommMessage.getParentViewIndex(((FytApplication)getApplication()).getPageViewIndex(className)));
	    		}
	    		break;
	    		
	    		//显示功能主页面
	    		case CommMessage.SHOW_FIRST_VIEW:
	    		{
	    			showFuncBtnPage();
	    			
	    			// The root processor looks up page_view_funcpage_root, which exists only after
	    			// showFuncBtnPage has set the function page as content.
	    			InitPageControl(new BusinesspageRootProcessor(BusinessActivity.this,handler,(ViewGroup)BusinessActivity.this.findViewById(R.id.page_view_funcpage_root)));
	    			
	    			//判断是否有新版本，有新版本的话马上提示
	    			if(app.hasNewVersion && app.strUpdateURL != null && app.strUpdateURL.length() > 0)
	    			{
	    				WidgetTools.MessageBox(BusinessActivity.this,getString(R.string.SystemPage_wantUpdate))
	    				.setPositiveButton(getString(R.string.btn_OK_text), new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								BusinessActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(app.strUpdateURL)));
							}
						})
						.setNegativeButton(getString(R.string.btn_Cancel_text), new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								//取消更新则清除新版本标志
								app.hasNewVersion = false;
								app.strUpdateURL = null;
							}
						})
						.show();
	    			}
	    			
	    			((FytApplication)getApplication()).putPageViewIndex(className, CommMessage.SHOW_FIRST_VIEW);

                    // Also makes onKeyDown ask before exiting, because the stored code now equals
                    // SHOW_FIRST_VIEW.
                    setPageChangedFlag(true);
	    			
	    			//sub title
	    			setSubTitleAndSupply();
	    		}
	    		break;
	    		
	    		//显示GPS价格导航页面
	    		case 1000000002:
	    		{
	    			// Each switch inflates a fresh layout, so views from the previous page are
	    			// discarded along with any state they held.
	    			setContentView(R.layout.businesspage_gpspricenavigate_page);
	    			InitPageControl(new BusinesspageGPSPriceNavigateProcessor(BusinessActivity.this,handler,(ViewGroup)BusinessActivity.this.findViewById(R.id.page_view_gpspricenavigate)));
	    			
	    			((FytApplication)getApplication()).putPageViewIndex(className, 1000000002);

                    setPageChangedFlag(false);
	    		}
	    		break;
	    			
	    		case 1000000004:
	    		{
	    			//直接显示周边价格分析
	    			setContentView(R.layout.priceanalyze_page);
	    			//初始化每个显示的价格结果Paint
	    			IndexorPaintViewBinder bind = new IndexorPaintViewBinder();
	    			bind.bindIndexorAndPriceResult(((BusinesspagePriceResultView)findViewById(R.id.id_businesspage_resultview)), (IndexorPaintView)findViewById(R.id.indexView));
	    			//调用下内存释放
			        System.gc();
	    			priceAnalizeProcessor = new BusinesspagePriceAnalyzeProcesser(BusinessActivity.this, handler, (ViewGroup)findViewById(R.id.page_view_businesspage_priceanalyze),true);
					
	    			InitPageControl(priceAnalizeProcessor);
	    			((FytApplication)getApplication()).putPageViewIndex(className, 1000000004);
	    			
	    			setPageChangedFlag(false);
	    		}
	    		break;
	    		case 1000000005:
	    		{
	    			// This page does not store a page index, so Back and BACK_LAST_PAGE go by the page
	    			// recorded last.
	    			initGpsWidget();
	    			setContentView(gpsInfoWidget.getView());
	    			setPageChangedFlag(false);
	    		}
	    		break;
	    		
	    		case 1000000003:
	    		{
	    			setContentView(R.layout.housepricechart_page);
	    			InitPageControl(new BusinesspageHousePriceChartProcessor(BusinessActivity.this,handler,(ViewGroup)BusinessActivity.this.findViewById(R.id.page_view_business_housepricechart)));
	    			((FytApplication)getApplication()).putPageViewIndex(className, 1000000003);
	    			
	    			setPageChangedFlag(false);
	    		}
	    		break;
	    		
	    		//显示参考价格分析页面
	    		case 1000000001:
	    		{
	    			setContentView(R.layout.priceanalyze_page);
	    			
	    			//初始化每个显示的价格结果Paint
	    			IndexorPaintViewBinder bind = new IndexorPaintViewBinder();
	    			bind.bindIndexorAndPriceResult(((BusinesspagePriceResultView)findViewById(R.id.id_businesspage_resultview)), (IndexorPaintView)findViewById(R.id.indexView));
	    			//调用下内存释放
			        System.gc();
	    			
	    			priceAnalizeProcessor = new BusinesspagePriceAnalyzeProcesser(BusinessActivity.this,handler,(ViewGroup)BusinessActivity.this.findViewById(R.id.page_view_businesspage_priceanalyze),false);
	    		
	    			InitPageControl(priceAnalizeProcessor);
	    			
	    			((FytApplication)getApplication()).putPageViewIndex(className, 1000000001);

                    setPageChangedFlag(false);
	    		}
	    		break;
	    		
	    		//正在获取数据等待窗口
	    		case CommMessage.SHOW_PROGRESS:
	    		{
	    			// Message text comes in msg.obj; null or empty falls back to the common
	    			// progress text.
	    			String ProgressTipsDisplay = (String)msg.obj;
	    			
	    			// One dialog is kept and reused: a second request while it shows adds none, so
	    			// HIDE_PROGRESS always closes the one on screen.
	    			if(progressDialog == null)
	    				progressDialog = new ProgressDialog(BusinessActivity.this);
	    			
	    			if(!progressDialog.isShowing())
	    			{
	    				progressDialog.setTitle(getString(R.string.fyt_app_name));
		    			if(ProgressTipsDisplay != null && ProgressTipsDisplay.length()>0)
		    				progressDialog.setMessage(ProgressTipsDisplay);
		    			else
		    				progressDialog.setMessage(getString(R.string.fyt_common_progress_message));
		    			// Not cancelable by the user; it is closed only by HIDE_PROGRESS.
		    			progressDialog.setCancelable(false);
		    			progressDialog.show();
	    			}
	    		}
	    		break;
	    		
	    		//隐藏获取数据等待窗口
	    		case CommMessage.HIDE_PROGRESS:
	    		{
	    			// Handles a hide request before any show, or after the dialog is gone, without
	    			// error.
	    			if(progressDialog != null)
	    				if(progressDialog.isShowing())
	    					progressDialog.cancel();
	    		}
	    		break;
	    		
	    		//运行出错时的提示，没有提示信息则显示服务器忙
	    		case CommMessage.SHOW_MESSAGEBOX:
	    		{
	    			String ErrorInfo = (String)msg.obj;
	    			AlertDialog.Builder builder = new AlertDialog.Builder(BusinessActivity.this)
	    			.setTitle(app.fyt_app_name);
			        // An empty message counts as no message and is replaced by the server-busy
			        // text.
			        if(ErrorInfo == null || ErrorInfo.length() <= 0)
			        	ErrorInfo = getString(R.string.fyt_server_busy);
			        
			        builder.setMessage(ErrorInfo)
			        .setPositiveButton(getString(R.string.btn_OK_text), null)
					.show();	    		
	    		}
	    		break;
	    		
	    		//处理退出程序消息，退出程序
	    		case CommMessage.SHUTDOWN:
	    		{
	    			((FytApplication)BusinessActivity.this.getApplication()).ShutdownFyt(BusinessActivity.this.getParent());
	    		}
	    		break;

	    		default:
	    		break;
    			}
    		}
    	}
    };
    
    //销毁前移除监听，并解除价格 Bean 对 View 的引用
    @Override
    public void onDestroy() {
    	
    	if(app.gpsInfo != null) {
    		app.gpsInfo.removeActionListener(infoActionListener);
    	}
    	
    	// Must be removed, because the application outlives the activity and would otherwise keep
    	// calling into it.
    	app.deleteRebuildListener(rebuildListener);
    	rebuildListener = null;
    	
    	// Only the beans for the current sale or lease type are cut loose from their view; the
    	// other type's beans are left as they are.
    	if(type == emPriceType.Sale)
    	{
    		if(app.salePriceListBean != null)
    		{
    			app.salePriceListBean.setView(null, PriceListBean.emPriceType.Sale);
    		}
    		if(app.salePriceResultBean != null)
    		{
    			app.salePriceResultBean.setView(null, PriceResultBean.emPriceType.Sale);
    		}
    	}
    	else
    	{
    		if(app.leasePriceListBean != null)
    		{
    			app.leasePriceListBean.setView(null, PriceListBean.emPriceType.Lease);
    		}
    		if(app.leasePriceReaultBean != null)
    		{
    			app.leasePriceReaultBean.setView(null, PriceResultBean.emPriceType.Lease);
    		}
    	}
    	
    	// Runs only when both static fields are set, and clears the flag so another instance does
    	// not remove the listener again.
    	if(bHasAddAddressListenner == true && addListener != null)
    	{
    		app.gpsBean.removeAddressListener(addListener);
    		
    		app.gpsBean.stopGPS();
    		bHasAddAddressListenner = false;
    	}
    	
    	super.onDestroy();
    }
    
    //返回键处理函数
    @Override
    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
    	boolean bResult = false;
    	
    	switch(nKeyCode)
    	{
    	case KeyEvent.KEYCODE_BACK:
    		{
    			//不在主页面时返回上一级页面，否则询问是否退出程序
    			if(((FytApplication)getApplication()).getPageViewIndex(className) != CommMessage.SHOW_FIRST_VIEW)
    			{
    				// Derives the same outer-class name as className and posts the parent code of
    				// the recorded page.
    				handler.sendEmptyMessage(CommMessage.getParentViewIndex(((FytApplication)(getApplication())).getPageViewIndex(this.getClass().getName().subSequence(0, (this.getClass().getName().lastIndexOf('$') != -1)? this.getClass().getName().lastIndexOf('$') : this.getClass().getName().length()).toString())));
    			}
    			else
    			{
    				WidgetTools.MessageBox(BusinessActivity.this,
    						getString(R.string.fyt_exit_request))
    				.setPositiveButton(getString(R.string.btn_OK_text), new DialogInterface.OnClickListener() {
    					
    					public void onClick(DialogInterface dialog,int which) {
    						//发送一个 退出消息
    						handler.sendEmptyMessage(CommMessage.SHUTDOWN);
    					}
    				})
    				.setNegativeButton(getString(R.string.btn_Cancel_text), null)
    				.show();
    			}
    			// Back is always consumed and never reaches super, so the system never finishes
    			// this activity on Back; leaving goes through SHUTDOWN.
    			bResult = true;
    		}
    		break;
    		
    	default:
    		bResult = super.onKeyDown(nKeyCode, event);
    		break;
    	}
    	
    	return bResult;
    }

    //初始化页面控制，失败则提示并退出程序
    private void InitPageControl(ViewControlInterface viewControl) {
    	// Short-circuit order: when setViewControlListener fails, changeControlDisplay is not
    	// called; either failure shows a non-cancelable box whose OK button posts SHUTDOWN.
    	if(!viewControl.setViewControlListener() || !viewControl.changeControlDisplay())
    	{
    		WidgetTools.MessageBox(BusinessActivity.this, getString(R.string.fyt_init_control_fail))
    		.setCancelable(false)
    		.setPositiveButton(getString(R.string.btn_OK_text), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					//发送退出程序的消息
					handler.sendEmptyMessage(CommMessage.SHUTDOWN);
				}
			})
			.show();
    	}
    }
    
    //接收其他窗口返回的结果，交给价格分析页面处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Forwards only RESULT_OK results, to the processor of the price-analysis page built last;
    	// other results and the null case go straight to super.
    	if(resultCode == Activity.RESULT_OK && priceAnalizeProcessor != null)
    		priceAnalizeProcessor.onCitySearchListResult(data);
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    //租售的状态
    public emPriceType type = emPriceType.Sale;
    /**
     * Picks which of the application's sale or lease price beans onDestroy detaches.
     */
    public enum emPriceType {
    	Sale,
    	Lease
    }
    
		/**
		 * Redraws state read from the views now on screen; each block runs only when its root
		 * layout is found and shown, so the function page and the analysis page are handled
		 * independently.
		 */
		@Override
		public void refreshControlData() {
			
			//功能主页显示时，按保存的城市更新区县下拉列表，第一项为城市名
			LinearLayout linear = (LinearLayout)this.findViewById(R.id.page_view_funcpage_root);
			if(linear != null && linear.isShown())
			{
				Spinner spinner = (Spinner)linear.findViewById(R.id.ID_DistrictSpinner);
				if(spinner != null)
				{
					// The first spinner item holds the city name, and the districts follow it.
					String strDisplayCity = (String)spinner.getItemAtPosition(0);
					String strInStoreCity = app.sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, "");
	
					// Rebuilds the list only when a city is stored and it differs from the one
					// shown; an empty stored name leaves the spinner as it is.
					if(strInStoreCity.length() > 0 && !strInStoreCity.equals(strDisplayCity))
					{
						//重设 Spanner
						ArrayList<String> SpinnerData = new ArrayList<String>();
						SpinnerData.add(strInStoreCity);
						// Districts come from DistrictListMap keyed by the stored city; the stored
						// city is placed first, then its districts in map order.
						ArrayList<String> CityListData = app.citylist.DistrictListMap.get(strInStoreCity);
						ListIterator<String> listIterator = CityListData.listIterator();
						while(listIterator.hasNext())
							SpinnerData.add(listIterator.next());
						
						ArrayAdapter<String> DistrictSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SpinnerData);
						DistrictSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(DistrictSpinnerAdapter);
					}
				}
			}
			
			linear = (LinearLayout)this.findViewById(R.id.page_view_businesspage_priceanalyze);
			if(linear != null && linear.isShown())
			{
				TextView txt_title = (TextView)linear.findViewById(R.id.id_businesspage_chageable_title_text);
				ImageButton collectionButton = (ImageButton)linear.findViewById(R.id.id_businesspage_title_collection_button);
				if(txt_title != null && collectionButton != null)
				{
					String strTitle = txt_title.getText().toString();
					
					TextView txt_subTitle = (TextView)linear.findViewById(R.id.id_sub_title_text);
					String strSubTitle = "";
					if(txt_subTitle != null)
						strSubTitle = txt_subTitle.getText().toString();
					
					if(strSubTitle.length() > 0)
					{
						// Puts the subtitle between the title's parts split at its first "-":
						// title "A-B" with subtitle "S" gives "A/S/B". That string is the key
						// checked against the bookmarks for the filled or empty collect icon.
						strTitle = strTitle.substring(0, strTitle.indexOf("-")) + "/" + strSubTitle + "/" + strTitle.substring(strTitle.indexOf("-") + 1);
						
						BookmarkKey bookMarkKey = new BookmarkKey();
						bookMarkKey.type = BookmarkStructure.Type.Business;
						bookMarkKey.title = strTitle;
						if(app.getBookMark().hasBookmark(bookMarkKey))
							collectionButton.setImageResource(R.drawable.collected);
						else
							collectionButton.setImageResource(R.drawable.uncollect);
					}
				}
			}
		}
    }
