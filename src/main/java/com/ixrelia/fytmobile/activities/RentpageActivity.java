/*
 * Runs the rent section of the app as one activity whose content view is swapped between pages by
 * messages posted to its handler. The root page is a function-button page, and each sub-page gets
 * a fresh processor set up through InitPageControl. Each page switch records its message code in
 * the application's page index under this class's name, which the back key and BACK_LAST_PAGE use
 * to find the parent page. Latitude and longitude are kept current from both the shared GPS
 * locator and the application's GPS info callbacks. Those callbacks also refresh the subtitle and
 * the three supply buttons.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixrelia.android.data.AddressInfo;
import cn.ixrelia.android.data.FromatedPoint;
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
import com.ixrelia.fytmobile.processors.RentpageGPSPriceNavigateProcessor;
import com.ixrelia.fytmobile.processors.RentpageHousePriceChartProcessor;
import com.ixrelia.fytmobile.processors.RentpagePriceAnalyzeProcesser;
import com.ixrelia.fytmobile.processors.RentpageRootProcesser;
import com.ixrelia.fytmobile.toolkit.GpsLocationLocator;
import com.ixrelia.fytmobile.toolkit.StringFromator;
import com.ixrelia.fytmobile.toolkit.WidgetTools;
import com.ixrelia.fytmobile.views.FunctionPage;
import com.ixrelia.fytmobile.views.IndexorPaintView;
import com.ixrelia.fytmobile.views.IndexorPaintViewBinder;
import com.ixrelia.fytmobile.widgets.GpsInfoWidget;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Implements SynchronizeControlData so that refreshControlData can bring the shown page back in
 * line with stored settings and bookmarks.
 */
public class RentpageActivity extends Activity implements SynchronizeControlData {

   
	/**
	 * Handler message code that shows a dialog offering to open the device's security settings
	 * screen.
	 */
	public static final int RENTPAGE_MESSAGE_OPENGPS = 100;
	/**
	 * Static, so it is shared by every instance. onDestroy clears it only when addListener is also
	 * non-null, after removing that listener from app.gpsBean and stopping GPS.
	 */
	public static boolean bHasAddAddressListenner = false;   
	public static GPSBean.AddressChangeListener addListener = null;
	
	
	/**
	 * Set to the newest instance in onCreate and never cleared in this class.
	 */
	public static RentpageActivity act = null;
	private FytApplication app = null;
    private ProgressDialog progressDialog = null;
    private FunctionPage funcPage = null;
    
    /**
     * True while the root function page is shown and false on any sub-page. It is written only
     * through setPageChangedFlag.
     */
    public  boolean isShowMainPage = true;
    
    
    /**
     * Called on every page change with true for the root page and false for sub-pages.
     */
    private PageChagendListener pageListener = null;
    public void setPageChangedListener(PageChagendListener listener)
    {
    	pageListener = listener;
    }

    /**
     * Points to the price-analysis processor built last. It is kept so that onActivityResult can
     * pass results to it.
     */
    private RentpagePriceAnalyzeProcesser rentProcessor = null;           
    
	/**
	 * Key under which the current page's message code is stored in the application, so each page
	 * can find its parent.
	 */
	private String className = "";
	
	
	/**
	 * Kept in a field so that onDestroy can remove the same instance from the application.
	 */
	private FytApplication.RebuilddingListener rebuildListener = null;
		
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RentpageActivity.act = this; 
        
        app = (FytApplication)getApplication();
       
        // Class name without any inner-class suffix, used as the page index key
        className = this.getClass().getName().subSequence(0, (this.getClass().getName().lastIndexOf('$') != -1) ? this.getClass().getName().lastIndexOf('$') : this.getClass().getName().length()).toString();
        
        WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The display metrics are passed to the price-result drawing code before any view is
        // built.
        fytDrawItem.setDPI(dm);        

        // Android needs window features to be requested before content is set, so this has to stay
        // ahead of showFuncBtnPage, which calls setContentView.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);         
        
        // Shows the root page at once. The message posted next runs after onCreate returns and
        // adds the root processor and the page index.
        showFuncBtnPage();
        this.handler.sendEmptyMessage(CommMessage.SHOW_FIRST_VIEW);
        
        // Must follow showFuncBtnPage, because infoActionListener.onAboutToStart uses funcPage
        // without a null check.
        initGpsInfoChangeListener();
        
        this.rebuildListener = new FytApplication.RebuilddingListener() {
			
			@Override
			public void onRebuildFinished() {
				
				
			}
			
			@Override
			public void onRebuildding() {
				
				
			}
			
			@Override
			public void onPreBuild() {
				
				// Sends the user back to the root page when a rebuild is about to start. The
				// handler lets SHOW_FIRST_VIEW through even while app.isRebuildding is set.
				handler.sendEmptyMessage(CommMessage.SHOW_FIRST_VIEW);
			}
		};
		
		// Removed again in onDestroy.
		app.addRebuildListener(this.rebuildListener);    
   	
              
    }   
    
    /**
     * Records which kind of page is shown and tells the page listener, if one is set.
     */
    private void setPageChangedFlag(boolean bIsFuncPage)
    {    	
    	this.isShowMainPage = bIsFuncPage;
    	if(this.pageListener!=null)
    		this.pageListener.onPageChanged(bIsFuncPage);
    }
    
    /**
     * Builds the root function page once with its buttons and listeners, then reuses it. Later
     * calls only make it the content view again.
     */
    public void showFuncBtnPage()
    {
    	if(funcPage==null)
    	{
    		funcPage = FunctionPage.createInstance(this, null, false);
    		funcPage.setTitle(getString(R.string.fyt_tab_item_two));    
    		// Index 1 matches the default distance of 1000 that onDistanceChanged gives for index
    		// 1.
    		funcPage.setDistanceIndex(1);
    		
    		
    		
    		funcPage
			.addButton(true,
					getString(R.string.currPosSurroundAnalize),
					getString(R.string.BusinessRent_GPSPriceRentNavigateDescription),
					R.drawable.rent_sur)
			.setId(R.id.btn_BusinessRent_surroundAnalyze);
    		
    		funcPage
			.addButton(true,
					getString(R.string.BusinessRent_GPSRentPriceNavigate),
					getString(R.string.BusinessRent_GPSPriceRentNavigateDescription),
					R.drawable.rent_price)
			.setId(R.id.btn_BusinessRent_GPSPriceNavigate);
    		
		funcPage
				.addButton(true,
						getString(R.string.BusinessRent_ConsultPriceAnalyze),
						getString(R.string.BusinessRent_ConsultRentPriceAnalyzeDescription),
						R.drawable.rent_analyse)
				.setId(R.id.btn_BusinessRent_ConsultPriceAnalyze);

		
		// The last button is added with false, no description and an icon of -1, unlike the three
		// before it.
		funcPage
				.addButton(false,
						getString(R.string.BusinessRent_HouseRentPriceChartSub),
						null, -1).setId(R.id.btn_BusinessRent_housePriceChart);
		
		funcPage.setActionLisetener(new FunctionPage.actionListener() {
			
			@Override
			public void onRefreshClicked() {
				
				
				// Refreshes the GPS info, restarts the locator and redraws the subtitle straight
				// away with whatever state is current.
				app.gpsInfo.refresh(app);
				getGpsLocation();
				setSubTitleAndSupply();
			}

			@Override
			public void onDistanceChanged(int index) {
				
				
				// Maps the selected index to a distance: 0 gives 500, 1 gives 1000 and 2 gives
				// 2000. Any other index keeps the previous distance, which is still written to the
				// RentNav settings.
				switch (index)
				{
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
				app.getConditionSetting().getUIData(ConditionSettings.Type.RentNav).Distance = distance;
				
				// The first call only stores the distance. Every later call also refreshes the GPS
				// info and the locator.
				if(isDistanceChangedFirst)
				{
					isDistanceChangedFirst = false;
				}
				else
				{
					// From now on the location listener takes every fix, not only moves of 500 or
					// more. Nothing in this class sets the flag back to false.
					distanceChanged = true;
					
					app.gpsInfo.refresh(app);					
					getGpsLocation();
				}
				
			}
		});
    		
    		setContentView(funcPage,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
    	}
    	else
    	{
    		setContentView(funcPage);
    	}       	
    }
    
    private GpsInfoWidget gpsInfoWidget = null;
    /**
     * Creates the GPS info widget and registers the locator listener once each. The subtitle and
     * supply buttons are redrawn on every call.
     */
    public void initGpsWidget()
    {
    	if(gpsInfoWidget==null)
    	{
    		gpsInfoWidget = GpsInfoWidget.createInstance(this, null, false);
    		gpsInfoWidget.showRefreshProgress(true);
    		
    		String unit = getString(R.string.unit_money_month_area);
			String strGettingSupply = getString(R.string.getting);
			// The three buttons start with the "getting" text and the per-month area price unit.
			// setSubTitleAndSupply later replaces them with a null unit.
			gpsInfoWidget.setButtonInfo(0, "住  宅", strGettingSupply,unit, true);
			gpsInfoWidget.setButtonInfo(1, "商  铺", strGettingSupply,unit, true);
			gpsInfoWidget.setButtonInfo(2, "写字楼", strGettingSupply,unit, true);
    		
    		
    		gpsInfoWidget.setOnGpsInfoWidgetActionListener(new GpsInfoWidget.OnGpsInfoWidgetActionListener() {
				
				@Override
				public void onRefreshClicked() {
					
					
					app.gpsInfo.refresh(app);
				}
				
				@Override
				public void onDetailBtnClicked(int index, Button btn) {
					
					
					// Both coordinates at zero count as no fix yet, so the user is told that the
					// location is still being found.
					if(gps_lat==0.0F && gps_lot==0.0F)
    	    		{
    	    			Toast.makeText(RentpageActivity.this, getString(R.string.gettingGpsLocation), Toast.LENGTH_SHORT).show();
    	    		}
    	    		else
    	    		{
    	    			ConditionSettings.UIData uiData = app.getConditionSetting().getUIData(ConditionSettings.Type.RentNav);
    	    			if(uiData!=null)
    	    			{
    	    				uiData.Longitude = gps_lot;
    	    				uiData.Latitude = gps_lat;
    	    				uiData.Distance = distance;
    	    				// Button index to product type: 0 gives 0, 1 gives 2 and 2 gives 1.
    	    				// The order of the buttons is not the order of the type numbers.
    	    				switch(index)
    	    				{
    	    				case 0:
    	    					uiData.nProductType = 0;
    	    					break;
    	    				case 1:
    	    					uiData.nProductType = 2;
    	    					break;
    	    				case 2:
    	    					uiData.nProductType = 1;
    	    					break;
    	    				}
    	    				
    	    				
    	    				// Builds the same page as handler case 1000000004, but fills the
    	    				// RentNav settings with the current coordinates, distance and product
    	    				// type first. It runs directly rather than through the handler.
    	    				RentpageActivity.this.setContentView(R.layout.priceanalyze_page); 
    	    		    	IndexorPaintViewBinder ipvcb = new IndexorPaintViewBinder();
    	    		    	ipvcb.bindIndexorAndPriceResult((BusinesspagePriceResultView)findViewById(R.id.id_businesspage_resultview), 
    	    		    			(IndexorPaintView)findViewById(R.id.indexView));
    	    		    	
    	    		    	System.gc();
    	    		    	
    	    		    	rentProcessor = new RentpagePriceAnalyzeProcesser(RentpageActivity.this, handler,(ViewGroup)findViewById(R.id.page_view_businesspage_priceanalyze),true);
    	    		    	InitPageControl(rentProcessor);    	    		    	
    	    		    	
    	    		    	// Records the page as 1000000004, so the back key finds its parent
    	    		    	// exactly as if the handler had opened it.
    	    		    	app.putPageViewIndex(className, 1000000004);            	
    	    	        	setPageChangedFlag(false);
    	    			}
    	    		}
					
				}
				
				@Override
				public void onBackClicked() {
					
					
					handler.sendEmptyMessage(CommMessage.SHOW_FIRST_VIEW);
				}
			});
    	}    	
    	
    	    	
	    	
	    	
    	// The null check on locationListener keeps the locator listener and the seeding of the
    	// last point to one run, however often the widget is opened.
    	GpsLocationLocator locator = GpsLocationLocator.getInstance();
	    if(this.locationListener==null)
	    {
	    	
	    	this.locationListener = new GpsLocationLocator.OnLocationChangedListener() {
				
				@Override
				public void onLocationChanged(Location location,float distanceMoved) {
					
					
					if(distanceChanged)
					{
						gps_lat = (float)location.getLatitude();
        	    		gps_lot = (float)location.getLongitude();
					}
					else
					{
						
						// Until the user changes the distance, a new fix replaces the coordinates
						// only after a move of at least 500. For example, a move of 320 keeps the
						// old position.
						if(distanceMoved>=500.0f)
						{
							gps_lat = (float)location.getLatitude();
	    	    		gps_lot = (float)location.getLongitude();
						}
					}
				}
			};
			locator.addListener(this.locationListener);
			
			// The locator's last known point seeds the coordinates. If there is none, the locator
			// is started and the coordinates stay at zero until a fix arrives.
			FromatedPoint point = GpsLocationLocator.getInstance().getLastPoint();
	    	if(point==null)
	    	{
	    		getGpsLocation();
	    	}
	    	else
	    	{
	    		gps_lat = point.latitude;
	    		gps_lot = point.longitude;
	    	}
	    }
     
        
        setSubTitleAndSupply();

    }
    
    /**
     * Builds the subtitle from the application's GPS info and puts it on whichever of the function
     * page and the widget exist. The widget's supply buttons show values only once the address,
     * location and supply lookups have all finished.
     */
    public void setSubTitleAndSupply()
    {
    	AddressInfo addr = app.gpsInfo.getAddressInfo();
		
		String strTitleInfo = null;
		
		// While the address lookup is running, the partial address or a "getting address" text is
		// shown without the current-position prefix.
		if(app.gpsInfo.isGettingAddress())
		{
			if(app.gpsInfo.getAddressString()==null)
				strTitleInfo = getString(R.string.gettingAddress);
			else
				strTitleInfo = app.gpsInfo.getAddressString();
		}
		else
		{
			if(addr!=null)
			{
				// An address with no city code is shown as an unsupported city, with the city name
				// added when it is known.
				if(addr.cityCode==null || addr.cityCode.length()==0)
				{
					if(addr.cityName!=null)
						strTitleInfo = this.getString(R.string.notSupprotCurrentCity)+" "+addr.cityName;
					else
						strTitleInfo = this.getString(R.string.notSupprotCurrentCity);
				}
				else
				{
					strTitleInfo = app.gpsInfo.getAddressString();
				}
			}
			
			// A null address, or a null address string, ends up here as the current-position label
			// followed by the failure text.
			if(strTitleInfo!=null)
				strTitleInfo = this.getString(R.string.currentPos)+" "+strTitleInfo;
			else
				strTitleInfo = this.getString(R.string.currentPos)+" "+this.getString(R.string.gettingFalied);

		}
		
		if(funcPage!=null)
			funcPage.setSubTitle(strTitleInfo);
		
		if(gpsInfoWidget!=null)
		{
			gpsInfoWidget.setSubTitle(strTitleInfo);
			
			if(!app.gpsInfo.isGettingAddress() && !app.gpsInfo.isGettingLocation() && !app.gpsInfo.isGettingSupplyInfo(true))
			{
				StringFromator baseFromator = new StringFromator();
				// Supply entries 0, 1 and 2 go to buttons 0, 1 and 2 in order. A null array or a
				// null entry shows "--".
				SupplyNeedsValue[] values = app.gpsInfo.getSupply(true);
				if(values!=null)
				{
					if(values[0]!=null)
						gpsInfoWidget.setButtonInfo(0, "住  宅", baseFromator.formatPriceFloat(values[0].supp), null, true);
					else
						gpsInfoWidget.setButtonInfo(0, "住  宅", "--", null, true);
					
					if(values[1]!=null)
						gpsInfoWidget.setButtonInfo(1, "商  铺", baseFromator.formatPriceFloat(values[1].supp), null, true);
					else 
						gpsInfoWidget.setButtonInfo(1, "商  铺", "--", null, true);
					
					if(values[2]!=null)
						gpsInfoWidget.setButtonInfo(2, "写字楼", baseFromator.formatPriceFloat(values[2].supp), null, true);
					else
						gpsInfoWidget.setButtonInfo(2, "写字楼", "--", null, true);
				}
				else
				{
					gpsInfoWidget.setButtonInfo(0, "住  宅", "--", null, true);
					gpsInfoWidget.setButtonInfo(1, "商  铺", "--", null, true);
					gpsInfoWidget.setButtonInfo(2, "写字楼", "--", null, true);
				}
			}
			else
			{
				String strGettingValues = getString(R.string.getting);
				gpsInfoWidget.setButtonInfo(0, "住  宅", strGettingValues, null, true);
				gpsInfoWidget.setButtonInfo(1, "商  铺", strGettingValues, null, true);
				gpsInfoWidget.setButtonInfo(2, "写字楼", strGettingValues, null, true);
			}
		}
    }
    
    /**
     * gps_lot holds longitude and gps_lat latitude as floats. Both stay at zero until a fix or a
     * last known point arrives.
     */
    private float gps_lot = 0.0f;
	private float gps_lat = 0.0f;
    private GpsLocationLocator.OnLocationChangedListener locationListener = null;
    
    public void initGpsInfoChangeListener()
    {
    	// The same listener instance is removed in onDestroy.
    	app.gpsInfo.addActionListener(infoActionListener);
    }
    
    /**
     * Every callback redraws the subtitle. onGetLocation also takes the new coordinates at once,
     * without the 500 threshold the locator listener applies.
     */
    private GPSPositionInfoBean.actionLisntener infoActionListener = new GPSPositionInfoBean.actionLisntener() {
		
		@Override
		public void onGetSupply(SupplyNeedsValue[] supplys,boolean bFinish) {
			
			
			 setSubTitleAndSupply();
		}
		
		@Override
		public void onGetLocation(Location loc) {
			
			
			if(loc!=null)
			{
				gps_lat = (float)loc.getLatitude();
	    		gps_lot = (float)loc.getLongitude();
			}
			
			setSubTitleAndSupply();
		}
		
		@Override
		public void onGetAddress(AddressInfo address, String strAddress) {
			
			
			setSubTitleAndSupply();
		}
		
		
		@Override
		public void onAboutToStart() {
			
			
			// funcPage is already set here, because onCreate builds it before this listener is
			// registered.
			funcPage.setSubTitle(RentpageActivity.this.getString(R.string.gettingAddress));
			if(gpsInfoWidget!=null)
				gpsInfoWidget.setSubTitle(RentpageActivity.this.getString(R.string.gettingAddress));
			
			String strGettingValues = getString(R.string.getting);
			if(gpsInfoWidget!=null)
			{
				gpsInfoWidget.setButtonInfo(0, "住  宅", strGettingValues, null, true);
				gpsInfoWidget.setButtonInfo(1, "商  铺", strGettingValues, null, true);
				gpsInfoWidget.setButtonInfo(2, "写字楼", strGettingValues, null, true);
			}
		}
	};

    
     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	 // Passes the result to the last price-analysis processor for every request and result
    	 // code.
    	 if(this.rentProcessor!=null)
    			this.rentProcessor.onCitySearchListResult(data);
    	
    	super.onActivityResult(requestCode, resultCode, data);
    	
    }

/**
 * Used to tell apart the first onDistanceChanged call, which only stores the distance.
 */
private boolean isDistanceChangedFirst = true;
    
    /**
     * Search distance, 1000 by default, matching the initial distance index of 1.
     */
    private int distance = 1000;
    
    /**
     * Set once the user changes the distance. After that, every location fix updates the
     * coordinates.
     */
    private boolean distanceChanged = false;
    

    
	private void getGpsLocation()
	{
		GpsLocationLocator locator = GpsLocationLocator.getInstance();			
		// Starts the shared locator with the parent activity, which Android gives only when this
		// activity is embedded in another.
		locator.start(this.getParent(), -1, -1);  
	}


	  /**
	   * Created on the main thread with the activity, so page switches and dialogs run on the UI
	   * thread. Every page change goes through here except the widget's detail button.
	   */
	  public final Handler handler = new Handler()
      {
          @Override
          public void handleMessage(Message msg)
          {
          	
          	// While the application rebuilds, every message except the root page (SHOW_FIRST_VIEW) is
          	// refused with a toast. Going back to the root page is always allowed.
          	if(msg.what!=CommMessage.SHOW_FIRST_VIEW && app.isRebuildding)
          	{
          		Toast.makeText(RentpageActivity.this, getString(R.string.rebuilddingRes), Toast.LENGTH_SHORT).show();
          		super.handleMessage(msg);
          		return;
          	}
          	else
          	{
          		switch(msg.what)
              	{
              		case CommMessage.BACK_LAST_PAGE:
              		{
              			// Goes back by posting the parent of the page index stored for this class,
              			// so that page's case rebuilds it.
              			handler.sendEmptyMessage(CommMessage.getParentViewIndex(app.getPageViewIndex(className)));
              		}
              		break;
              	
              	case CommMessage.SHOW_PROGRESS:
              	{
              		String strProgressTips = (String )msg.obj;
         
              		// One dialog is created lazily and reused. It is shown only if not already
              		// showing, so repeated SHOW_PROGRESS messages do not stack. It cannot be cancelled by
              		// the user and closes only on HIDE_PROGRESS.
              		if(progressDialog == null)
              			progressDialog = new ProgressDialog(RentpageActivity.this);
              		if(!progressDialog.isShowing())
              		{
              			progressDialog.setTitle(getString(R.string.fyt_app_name));
              			if(strProgressTips!=null && strProgressTips.length()>0)
              				progressDialog.setMessage(strProgressTips);
              			else
              				progressDialog.setMessage(getString(R.string.fyt_common_progress_message));
              			
              		    progressDialog.setCancelable(false);
              		    progressDialog.show();
              		}
              		
              	}
              	break;
              	
              	case CommMessage.HIDE_PROGRESS:
              	{
              		// Only hides the dialog. The instance is kept for the next SHOW_PROGRESS.
              		if(progressDialog!=null)
              			if(progressDialog.isShowing())
              				progressDialog.cancel();
              	}
              	break;
              	
              	case CommMessage.SHOW_MESSAGEBOX:
              	{
              		String strMessage = (String )msg.obj;
         
              		AlertDialog.Builder builder = new AlertDialog.Builder(RentpageActivity.this).setTitle(app.fyt_app_name);
              		// A null or empty message falls back to the server-busy text.
              		if(strMessage!=null && strMessage.length()>0)
              			builder.setMessage(strMessage).setPositiveButton(getString(R.string.btn_OK_text) , null).show();
              		else
              			builder.setMessage(getString(R.string.fyt_server_busy)).setPositiveButton(getString(R.string.btn_OK_text) , null).show();
              		
              	}
              	break;
              	

              	case CommMessage.SHUTDOWN:
              		((FytApplication)getApplication()).ShutdownFyt(RentpageActivity.this.getParent());
              		break;
              	case RENTPAGE_MESSAGE_OPENGPS:
              	{
              		AlertDialog.Builder builder = new AlertDialog.Builder(RentpageActivity.this).setTitle(app.fyt_app_name);
              		builder.setMessage("GPS和网络定位功能没有开启，您现在要打开吗？")
              		.setNegativeButton(getString(R.string.btn_Cancel_text), null)
              		.setPositiveButton(getString(R.string.btn_OK_text), new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					// Opens the system security settings screen.
        					Intent intentOpenGPS = new Intent(Settings.ACTION_SECURITY_SETTINGS);  
        					startActivity(intentOpenGPS);
        					
        				}
        			}).show();
              	}
              		break;
              	// Rebuilds the root page with a new root processor and stores SHOW_FIRST_VIEW as
              	// the page index. onKeyDown compares against this value to decide whether to offer
              	// exit.
              	case CommMessage.SHOW_FIRST_VIEW:
              	{
              		showFuncBtnPage();
              		InitPageControl(new RentpageRootProcesser(RentpageActivity.this, handler, funcPage));
              		
                	app.putPageViewIndex(className, msg.what);
                	RentpageActivity.this.setPageChangedFlag(true);
                	setSubTitleAndSupply();
              	}
              	break;
              	// Price-analysis page whose processor is built with false. Case 1000000004 builds
              	// the same page with true.
              	case 1000000001:
              	{
              		setContentView(R.layout.priceanalyze_page); 
	    	    	IndexorPaintViewBinder ipvcb = new IndexorPaintViewBinder();
	    	    	ipvcb.bindIndexorAndPriceResult((BusinesspagePriceResultView)findViewById(R.id.id_businesspage_resultview), 
	    	    			(IndexorPaintView)findViewById(R.id.indexView));
	    	    	
	    	    	rentProcessor = null;
	    	    
	    	    			    	    	
	    	    	rentProcessor = new RentpagePriceAnalyzeProcesser(RentpageActivity.this, handler,(ViewGroup)findViewById(R.id.page_view_businesspage_priceanalyze),false);
	    	    	InitPageControl(rentProcessor);              		
	    	         
	    	        app.putPageViewIndex(className, msg.what);  
	    	        RentpageActivity.this.setPageChangedFlag(false);
              	}
              	break;
              	
              	// GPS price-navigation page, driven by its own processor over the page's view
              	// group.
              	case 1000000002:
              	{
              		setContentView(R.layout.businesspage_gpspricenavigate_page);            		            	
                	            	
                	InitPageControl(new RentpageGPSPriceNavigateProcessor(RentpageActivity.this, handler,(ViewGroup)findViewById(R.id.page_view_gpspricenavigate)));
            		app.putPageViewIndex(className, msg.what);  
            		RentpageActivity.this.setPageChangedFlag(false);
              	}
              	break;
              	
              	case 1000000003:
              	{
              		setContentView(R.layout.housepricechart_page);            		            
                
                	// The title and the unit-price button are given their rent texts before the
                	// chart processor is set up.
                	TextView txtTitle = (TextView)findViewById(R.id.id_map_view_title);
                  	txtTitle.setText(getString(R.string.BusinessRent_HouseRentPriceChartSub));     
                  	
                  	Button unitPrice = (Button)findViewById(R.id.ID_HousePriceChart_UnitpPrice);
                  	unitPrice.setText(getString(R.string.BusinessRent_HousePriceRentChart_UnitpPrice));

                	InitPageControl(new RentpageHousePriceChartProcessor(RentpageActivity.this, handler,(ViewGroup)findViewById(R.id.page_view_business_housepricechart)));
            		app.putPageViewIndex(className, msg.what);  
            		RentpageActivity.this.setPageChangedFlag(false);
              	}
              	break;
              	
              	case 1000000004:
	    		{
	    		   setContentView(R.layout.priceanalyze_page); 
	    	    	IndexorPaintViewBinder ipvcb = new IndexorPaintViewBinder();
	    	    	ipvcb.bindIndexorAndPriceResult((BusinesspagePriceResultView)findViewById(R.id.id_businesspage_resultview), 
	    	    			(IndexorPaintView)findViewById(R.id.indexView));
	    	    	
	    	    	rentProcessor = null;
	    	    
	    	    			    	    	
	    	    	rentProcessor = new RentpagePriceAnalyzeProcesser(RentpageActivity.this, handler,(ViewGroup)findViewById(R.id.page_view_businesspage_priceanalyze),true);
	    	    	InitPageControl(rentProcessor);              		
	    	         
	    	        app.putPageViewIndex(className, msg.what);  
	    	        RentpageActivity.this.setPageChangedFlag(false);
	    		}
	    		break;
	    		
              	// Shows the GPS info widget. Unlike the other page cases, this one leaves the
              	// stored page index unchanged, so BACK_LAST_PAGE and the back key act on the page
              	// recorded before it.
              	case 1000000005:
              	{
              		initGpsWidget();
              		setContentView(gpsInfoWidget.getView());
              		RentpageActivity.this.setPageChangedFlag(false);
              	}
              	break;
              	
              	default:
              		break;	
              	}
          	}      		      		
          }
      };
      
      
	  /**
	   * Runs the two set-up steps in order and skips the second if the first fails. Either failure
	   * shows a box that cannot be cancelled, whose OK shuts the application down through the
	   * SHUTDOWN message.
	   */
	  private void InitPageControl(ViewControlInterface ViewControl)
	  {
  		if(!ViewControl.setViewControlListener())
      	{
      		WidgetTools.MessageBox(RentpageActivity.this, getString(R.string.fyt_init_control_fail)).setCancelable(false).setPositiveButton(getString(R.string.btn_OK_text), new android.content.DialogInterface.OnClickListener() {
      			@Override
      			public void onClick(DialogInterface dialog, int which) {
      				handler.sendEmptyMessage(CommMessage.SHUTDOWN);
      			}
      		}).show();
      		return;
      	}
  		
  		if(!ViewControl.changeControlDisplay())
  		{
  			WidgetTools.MessageBox(RentpageActivity.this, getString(R.string.fyt_init_control_fail)).setCancelable(false).setPositiveButton(getString(R.string.btn_OK_text), new android.content.DialogInterface.OnClickListener() {
      			@Override
      			public void onClick(DialogInterface dialog, int which) {
      				handler.sendEmptyMessage(CommMessage.SHUTDOWN);
      			}
      		}).show();
      		return;
  		}
	  }
	  
	  
	  
	    /**
		 * @see android.app.Activity#onDestroy()
		 */
		@Override
		public void onDestroy() {
			
			// Removes the listeners that onCreate added, so the application no longer calls back
			// into this activity.
			if(app.gpsInfo!=null)
				app.gpsInfo.removeActionListener(this.infoActionListener);
			
			
			app.deleteRebuildListener(this.rebuildListener);
			this.rebuildListener = null;
			
			// type is Lease unless set from outside, so normally the lease beans on the
			// application have their views cleared.
			if(type==emPriceType.Sale)
		  	{
		  		if(app.salePriceListBean!=null)
		  			app.salePriceListBean.setView(null, PriceListBean.emPriceType.Sale);
		  		if(app.salePriceResultBean!=null)
		  			app.salePriceResultBean.setView(null, PriceResultBean.emPriceType.Sale);
		    }
		    else
		    {
		    	if(app.leasePriceListBean!=null)
		    		app.leasePriceListBean.setView(null, PriceListBean.emPriceType.Lease);
		    	if(app.leasePriceReaultBean!=null)
		    		app.leasePriceReaultBean.setView(null, PriceResultBean.emPriceType.Lease);
		    }
	        
			
			// Needs both the static flag and the static listener before the address listener is
			// removed and GPS is stopped.
			if(bHasAddAddressListenner)
			{
				if(addListener!=null)
				{
					app.gpsBean.removeAddressListener(addListener);
					app.gpsBean.stopGPS();
					bHasAddAddressListenner = false;
				}
			}	
			
			
			
			super.onDestroy();
		}

		/**
		 * The back key is always consumed. On a sub-page it goes to the parent page, and on the
		 * root page it asks before posting SHUTDOWN. Other keys go to the default handling.
		 */
		@Override
		public boolean onKeyDown(int nKeyCode,KeyEvent event) 
		{
			boolean bSuppressKey = false;
	        switch (nKeyCode) 
	        {
		        case KeyEvent.KEYCODE_BACK: 
		        {
		        	if(app.getPageViewIndex(className)!= CommMessage.SHOW_FIRST_VIEW)
		        	{
		        		// Works out the same class-name key as the className field before looking
		        		// up the current page.
		        		handler.sendEmptyMessage(CommMessage.getParentViewIndex(app.getPageViewIndex(this.getClass().getName().subSequence(0, (this.getClass().getName().lastIndexOf('$') != -1) ? this.getClass().getName().lastIndexOf('$') : this.getClass().getName().length()).toString())));	
		        	}		        	
		        	else
			        	WidgetTools.MessageBox(RentpageActivity.this, getString(R.string.fyt_exit_request))
			        	.setPositiveButton(getString(R.string.btn_OK_text), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.sendEmptyMessage(CommMessage.SHUTDOWN);
						}
					}).setNegativeButton(getString(R.string.btn_Cancel_text), null).show();        
		        	
		    		bSuppressKey = true;
		        	
		        }
		         break;       
		        default: bSuppressKey = super.onKeyDown(nKeyCode, event);
				break;         
	        }
			
			return bSuppressKey;
		}
	    
	
		/**
		 * Two independent checks, each acting only when its view exists and is shown. One updates
		 * the district spinner and the other updates the bookmark button on the price-analysis
		 * page.
		 */
		@Override
		public void refreshControlData() {
			
			
			
			LinearLayout rootView = (LinearLayout)findViewById(R.id.page_view_funcpage_root);
			if(rootView!=null && rootView.isShown())
			{			
				Spinner spinnerCityList = (Spinner)rootView.findViewById(R.id.ID_DistrictSpinner);
				if(spinnerCityList!=null)
				{
					String strDisplayCity = (String)spinnerCityList.getItemAtPosition(0);
					
					    String strInStoreCity = app.sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, "");
					    // The spinner's first item holds the city. It is rebuilt only when a
					    // stored city exists and differs from it, for example stored X with
					    // districts a and b gives the items X, a, b.
					    if(strInStoreCity.length()>0 && !strInStoreCity.equals(strDisplayCity))
					    {
						     	
					    	ArrayList<String> SpinnerData = new ArrayList<String>();
							SpinnerData.add(strInStoreCity);
							
							ArrayList<String> CityListData = app.citylist.DistrictListMap.get(strInStoreCity);
							ListIterator<String> listIterator = CityListData.listIterator();
							while(listIterator.hasNext())
							{    			
								SpinnerData.add(listIterator.next());
							}
											
							ArrayAdapter<String> DistrictSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SpinnerData);
							DistrictSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinnerCityList.setAdapter(DistrictSpinnerAdapter);
					    }    
				}
			}
			
			
			LinearLayout priceAnalyzeView = (LinearLayout)findViewById(R.id.page_view_businesspage_priceanalyze);
			if(priceAnalyzeView!=null && priceAnalyzeView.isShown())
			{
				TextView txt_title = (TextView)priceAnalyzeView.findViewById(R.id.id_businesspage_chageable_title_text);	
				ImageButton collectionButton = (ImageButton)priceAnalyzeView.findViewById(R.id.id_businesspage_title_collection_button);
				
				if(txt_title!=null && collectionButton!=null)
				{
					String strTitle = txt_title.getText().toString();	
				    TextView txt_subTitle = (TextView)priceAnalyzeView.findViewById(R.id.id_sub_title_text);
				    String strSubTitle = "";
				    if(txt_subTitle!=null)
				    	strSubTitle = txt_subTitle.getText().toString();
				    // Without a subtitle no key is built and the bookmark icon is left as it is.
				    if(strSubTitle.length()>0)
				    {
				    	
				    	BookmarkKey key = new BookmarkKey();
					    // Titles starting with "买卖" are looked up as Business bookmarks, and all
					    // others as Rent.
					    if(strTitle.startsWith("买卖"))
					    {
					    	key.type = BookmarkStructure.Type.Business;
					    } else {
					    	
					    	key.type = BookmarkStructure.Type.Rent;
					    }
					    
					    // Splits the title at its first '-' and puts the subtitle between the two
					    // parts. For example, "A-B" with subtitle S gives "A/S/B", so the title
					    // has to contain a '-'.
					    strTitle = strTitle.substring(0,strTitle.indexOf("-"))+"/"+strSubTitle+"/"+strTitle.substring(strTitle.indexOf("-")+1);
					    
					    
					    
					    key.title = strTitle;
					    
					    // The button shows the collected or uncollected image depending on whether
					    // a bookmark with this type and title exists.
					    boolean hasCollect = app.getBookMark().hasBookmark(key);    	    	
					    if(hasCollect)
					    {
					    	collectionButton.setImageResource(R.drawable.collected);
					    }
					    else
					    {
					    	collectionButton.setImageResource(R.drawable.uncollect); 
					    }
				    }
				}						
			}		
				
		}	
		
		/**
		 * Chooses which price beans on the application onDestroy detaches.
		 */
		public enum emPriceType
	   	{
	   		Sale,
	   		Lease
	    }
		
		/**
		 * Lease by default. It is public, so other code can set it to Sale.
		 */
		public emPriceType type = emPriceType.Lease;    		
		
}
