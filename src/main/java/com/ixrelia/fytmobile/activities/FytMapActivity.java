/*
 * Runs a GPS price or rent guide screen: a map with guide-point markers that flips in 3D to a list
 * of nearby housing areas, plus a chart layer for price analysis. onCreate defers setup by 200 ms,
 * then initAsyn inflates nothing more but wires the buttons, takes the shared sale or lease
 * GPSGuideBean from the application, starts GPS and the guide, and registers positionListener and
 * dataListener as the bean's callbacks. Those callbacks post to handlers (GpsBeanUiUpdater,
 * GpsUpdatpor) that recenter the map, refill the list and redraw the guide graphics. displayChart
 * swaps the map layer for an analysis page, and the IsPriceAnalyzeNoDisp message swaps it back.
 * exit stops GPS and the guide on a worker thread and then finishes, and the terminate flag keeps
 * onStop from posting its background notification.
 */
package com.ixrelia.fytmobile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixrelia.android.comm.Alerts;
import cn.ixrelia.android.comm.HouseFinder;
import cn.ixrelia.android.data.AddressInfo;
import cn.ixrelia.android.resultitem.HAListAdapter;
import cn.ixrelia.android.resultitem.ResultItem;

import com.ixrelia.fytmobile.BusinesspagePriceResultView;
import com.ixrelia.fytmobile.GuideGraphicsView;
import com.ixrelia.fytmobile.GuideGraphicsView.doCheckDetail;
import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.Rotate3dAnimation;
import com.ixrelia.fytmobile.beans.GPSGuideBean;
import com.ixrelia.fytmobile.beans.GPSGuideBean.DataUpdate;
import com.ixrelia.fytmobile.beans.GPSGuideBean.GuideUpdate;
import com.ixrelia.fytmobile.beans.GPSGuideBean.PointValue;
import com.ixrelia.fytmobile.beans.GPSGuideBean.emPriceType;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings.Type;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookMarkSettings;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkKey;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.processors.BusinesspagePriceAnalyzeProcesser;
import com.ixrelia.fytmobile.processors.RentpagePriceAnalyzeProcesser;
import com.ixrelia.fytmobile.toolkit.GPSToolkit;
import com.ixrelia.fytmobile.views.IndexorPaintView;
import com.ixrelia.fytmobile.views.IndexorPaintViewBinder;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.MyLocationOverlay;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.Projection;

import java.sql.Date;
import java.sql.Time;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;


public class FytMapActivity extends MapActivity
{
	

	/**
	 * Last reported position in microdegrees, written by positionListener; stays null until the
	 * first fix, and the locate and favourite buttons do nothing while it is null.
	 */
	private GeoPoint myPos = null;
	/**
	 * Snapshot of the guide data taken when the favourite dialog opens; it becomes the body of the
	 * bookmark XML when OK is pressed.
	 */
	private String dataStr = "";
	/**
	 * Value of the "name" intent extra, passed to loadFromSharedPreference when isFav is set.
	 */
	private String spName = "";
	private GpsBeanUiUpdater gpsBeanUpdater = null;
	/**
	 * One-shot handler for deferred setup; it is set to null once its message has run.
	 */
	private Handler initHandler = null;
	
	/**
	 * Assigned in initAsyn after the button listeners are registered; clicks run later on the same
	 * UI thread, so it is set by the time they read it.
	 */
	FytApplication app = null;
	
	/**
	 * Either app.saleGuideBean or app.leaseGuideBean, so guide points live in the application and
	 * outlive this activity.
	 */
	GPSGuideBean bean = null;
	GuideGraphicsView graphicsView = null;
	TextView lblMapTitle = null;
	//---------------------------地图相关----------------------------
	/**
	 * mapview控件
	 */
	private MapView fyt_mapview;
	/**
	 * 地图控制
	 */
	private MapController fyt_mapcontroller;
	/**
	 * favView:收藏的view；
	 */
	ViewGroup favView = null;
	MyLocationOverlay myLocationOverlay = null;
	/**
	 * Set once initAsyn has run; until then onKeyDown swallows the back key without acting.
	 */
	boolean initFinished = false;
	/**
	 * Becomes true only when exit completes; onStop posts its notification only while this is
	 * false, and onResume clears it again.
	 */
	public  boolean terminate = false;
	
	/**
	 * From the "isFav" extra; when true the guide state is loaded from shared preferences under
	 * spName after the guide starts.
	 */
	private boolean isFav = false;
	
	private ListView lstview;
	private ViewGroup mContainer;
	
	private ProgressDialog dlg = null;
	private HAListAdapter haAdapter = null;
	/**
	 * Message codes for handler. Both analyze codes open the chart; IsPriceAnalyzeNoDisp returns to
	 * the map.
	 */
	static final int IsPriceAnalyzeBusiness = 1000000001;
	static final int IsPriceAnalyzeRent = 1000000004;
	static final int IsPriceAnalyzeNoDisp = 10001;
	
	/**
	 * 定义事件。处理房价分析、租金分析，以及从分析页面返回地图
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			
			
			// Both analyze codes open the chart with whatever coordinates and range the fields
			// hold at that moment.
			switch(message.what)
			{
				case IsPriceAnalyzeNoDisp://回到地图
				{
					ViewGroup map_layer = (ViewGroup)findViewById(R.id.fyt_map_layer);
					ViewGroup chart_layer = (ViewGroup)findViewById(R.id.fyt_chart_view);
					// If the layout lacks either layer, the message is ignored.
					if(map_layer == null || chart_layer == null)
					{
						return ;
					}
					map_layer.setVisibility(LinearLayout.VISIBLE);
		    		chart_layer.setVisibility(LinearLayout.GONE);
					break;
				}
				case IsPriceAnalyzeBusiness://到房价查询
				{
					displayChart();
					break;
				}
				case IsPriceAnalyzeRent://到租金查询
				{
					displayChart();
					break;
				}
			}
		}
	};

	
	
	
	
	
	GpsUpdatpor dataListener = null;
	//地址改变事件接收
	GPSGuideBean.GuideUpdate positionListener = new GuideUpdate() 
	{
		//接收事件响应
		public void onUpdate(float Latitude, float Longitude) 
		{
			// Converts degrees to the microdegree integers GeoPoint takes, e.g. 36.0671 becomes
			// 36067100; intValue truncates any fraction.
			Double lat = (double)Latitude*1000000;
			Double lon = (double)Longitude*1000000;
			myPos = new GeoPoint(lat.intValue(), lon.intValue());
			if(bean != null)
			{
				TextView tv = (TextView)findViewById(R.id.rent_gps_info_already_navigate);
				if(tv != null)
				{
					String str = "";
					// Pattern "#0.0" gives one decimal, so a totalDist of 2340 m is shown as "2.3"
					// KM.
					DecimalFormat df = new DecimalFormat("#0.0");
					str = "已导航：";
					str += df.format(bean.totalDist/1000.0f);
					str += "KM";
					tv.setText(str);
				}
				tv = (TextView)findViewById(R.id.rent_gps_info_lastpoint_distants);
	    		if(tv != null)
	    		{
	    			String str = "(距上点";
	    			// The int cast drops the fraction, so a curDist of 57.9 m is shown as 57.
	    			str += (int)bean.curDist;
	    			str += "米)";
	    			tv.setText(str);
	    		}
			}
			//在UI线程中更新UI
			gpsBeanUpdater.sendEmptyMessage(0);
		
		}
	};
	
	boolean bShowSatellite = true;
	/**
	 * True while the map side of the flip is shown; it starts false, matching the map being set
	 * INVISIBLE during setup.
	 */
	boolean bShowMap = false;
	//---------------------------------------------------------------


	

	//----------start---- 在调用房价分析时，界面跳转到这里。房价-租金 分析共用的地方
	private boolean isBusiness = true;
	/**
	 * Coordinates and range set by the graphics view's detail callback; displayChart uses
	 * longitude and latitude only when bean is null, but distance every time.
	 */
	private float longitude = 0;
	private float latitude = 0;
	private int distance = 1000;
	/**
	 * Lets displayChart reset nProductType to 0 only on the first chart shown by this activity.
	 */
	private boolean isFirstChatDisp = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fyt_navigate_map_page);
		
		initHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Map setup is delayed 200 ms after onCreate; the inflated map goes in at index 0
				// of guide_container, beneath the container's other children.
				FrameLayout layout = (FrameLayout)findViewById(R.id.guide_container);
				LinearLayout ll = (LinearLayout) LayoutInflater.from(FytMapActivity.this).inflate(R.layout.fyt_mapview, layout,false);
				fyt_mapview = (MapView)ll.findViewById(R.id.map);
		        layout.addView(ll,0);
		        
				// initAsyn needs fyt_mapview, so it runs only after the map view has been found
				// and attached.
				initAsyn(FytMapActivity.this.getIntent());
				initFinished = true;
				super.handleMessage(msg);
				initHandler = null;
			}
		};
		initHandler.sendMessageDelayed(initHandler.obtainMessage(), 200);
		
	}
	
	/**
	 * Builds the title from bShowMap, the bean's price type and TermRange; for example, with the
	 * map shown, a lease bean and a TermRange of 500 it gives "租金导航 (周边500米)". Without a bean the
	 * range is left empty.
	 */
	void updateMapTitle()
	{
		String str = "";
		if(bShowMap)
		{
			if(bean != null && bean.type  == emPriceType.Lease)
			{//租金						
				str = "租金";
			}
			else 
			{//售价
				str = "房价";
			}
			
			str += "导航 (周边";
			if(bean != null)
			{
				str += bean.TermRange;
			}
			str += "米)";
		}
		else
		{
			str += "周边相关小区 (";
			if(bean != null)
			{
				str += bean.TermRange;
			}
			str += "米)";
		}
		
		if(lblMapTitle != null)
		{
			lblMapTitle.setText(str);
		}
		
	}
	
	@Override
	protected boolean isRouteDisplayed()
	{
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Returning to the screen clears terminate and removes the notification that onStop may
		// have posted.
		terminate = false;
		((FytApplication)getApplication()).notice.hideNotify();
		// Location updates run only while the activity is in front; onPause turns them off.
		if(myLocationOverlay != null)
		{
			myLocationOverlay.enableMyLocation();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(myLocationOverlay != null)
		{
			myLocationOverlay.disableMyLocation();
		}
	}
	
	@Override  
	public boolean onPrepareOptionsMenu(Menu menu) 
	{  
	    // The menu is rebuilt with its single refresh item every time it is prepared.
	    menu.clear();
	    menu.add("刷新当前点");
	    return true;  
	}
	
	/**
	 * menu响应
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Every menu item is handled as a refresh, which doUpdate throttles.
		doUpdate();
    return true;  
}
	
	private void initAsyn(Intent inte)
	{
		gpsBeanUpdater = new GpsBeanUiUpdater();
		// The "IsBusinessMap" extra, defaulting to true, chooses sale mode over lease mode for the
		// adapter, the title and the shared bean.
		isBusiness = inte.getBooleanExtra("IsBusinessMap", true);
		// The adapter starts with no items; GpsUpdatpor fills it from the newest guide point on
		// each data update.
		haAdapter = new HAListAdapter(this, null);
		haAdapter.setIsBusiness(isBusiness, true);
		haAdapter.setShow(true);

		dataListener = new GpsUpdatpor();
		isFav = inte.getBooleanExtra("isFav", false);
		spName = inte.getStringExtra("name");
		
		if(!isBusiness)
		{
			TextView txt_title = (TextView)findViewById(R.id.id_map_view_title);
			if(txt_title != null)
			{
				txt_title.setText("GPS租金导航");
			}
		}
		lblMapTitle = (TextView)findViewById(R.id.lbl_maptitle);
		mContainer = (ViewGroup) findViewById(R.id.guide_container);
		// Keeps the drawing cache between frames of the flip animation run on this container.
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		lstview = (ListView)findViewById(R.id.id_lst_ha);
		lstview.setAdapter(haAdapter);


		lstview.setCacheColorHint(Color.WHITE);
		lstview.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) 
			{
				// A null item is ignored; the chosen item is handed over through
				// FytApplication.app.detailItem, not through the intent.
				ResultItem item = (ResultItem)parent.getItemAtPosition(position);
				if(item == null) return;
				FytApplication.app.detailItem = item;

				Intent intent = new Intent(FytMapActivity.this, ShowResultActivity.class);
				Bundle b = new Bundle();
				b.putInt(ShowResultActivity.STARTKEY, HouseFinder.HA);
				b.putBoolean(ShowResultActivity.DETAILSEARCH, true);
				intent.putExtras(b);
				startActivity(intent);
				return ;
			}
		});
		ImageButton btn = (ImageButton)findViewById(R.id.btn_switchmap);
		if(btn != null)
		{
			btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// When the map is showing, position 0 flips to the list with a first half of 0
					// to 90 degrees; otherwise -1 flips to the map from 180 to 90.
					if(bShowMap)
					{
						applyRotation(0, 0, 90);
					}
					else
					{
						applyRotation(-1, 180, 90);
					}
					
					ImageButton btn = (ImageButton)findViewById(R.id.btn_switchmap);
					// The flag is toggled right after the animation starts, so the icon and title
					// describe the side that will be shown.
					bShowMap = (bShowMap) ? false : true;
					if(bShowMap)
					{
						btn.setImageResource(R.drawable.gps_map_fg);
					}
					else
					{
						btn.setImageResource(R.drawable.gps_list_fg);
					}
					updateMapTitle();

				}
			});
		}
		ImageButton btn1 = (ImageButton) findViewById(R.id.id_businesspage_title_locate_button);
		btn1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (myPos != null)
				{
					// Recenters only after the bean holds at least one guide point.
					if (fyt_mapcontroller != null && bean != null && !bean.vtValues.isEmpty())
					{
						fyt_mapcontroller.animateTo(myPos);
					}
				}
			}
		});
		ImageButton btn2 = (ImageButton)findViewById(R.id.id_businesspage_title_fav_button);
		btn2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// While the application reports it is rebuilding, a toast is shown and nothing is
				// saved.
				if(app.isRebuildding)
        		{
        			Toast.makeText(FytMapActivity.this, getString(R.string.rebuilddingRes), Toast.LENGTH_SHORT).show();
        			return ;
        		}
				if(myPos != null)
				{
					if(isBusiness)
					{
						// The data string is read from the shared bean that matches the current
						// mode.
						dataStr = app.saleGuideBean.getDataString();
					}
					else
					{
						dataStr = app.leaseGuideBean.getDataString();
					}
					LayoutInflater lif = LayoutInflater.from(FytMapActivity.this);
					favView = (ViewGroup)lif.inflate(R.layout.tracksavedlg, null);
					AlertDialog ad = new AlertDialog.Builder(FytMapActivity.this).setView(favView).create();
					EditText edit = (EditText)favView.findViewById(R.id.nameEdit);
			
			        
					Date date = new Date(System.currentTimeMillis());
					Time time = new Time(date.getTime());
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					// Calendar.MONTH counts from zero, hence the +1; parts are not zero-padded,
					// and the result is only the default name.
					String dateStr = Integer.toString(c.get(Calendar.YEAR)) + "-" + Integer.toString(c.get(Calendar.MONTH) + 1) + "-" + Integer.toString(c.get(Calendar.DAY_OF_MONTH)); 
					edit.setText(dateStr);
					// A null listener means Cancel simply dismisses the dialog.
					ad.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.btn_Cancel_text), (DialogInterface.OnClickListener)null);
					ad.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.btn_OK_text), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String title = "";
							EditText text = (EditText)favView.findViewById(R.id.nameEdit);
							String name = text.getText().toString();
							// An empty name returns early, so the dialog closes and nothing is
							// saved.
							if(name.length() == 0) return ;
							StringBuffer sb = new StringBuffer();
							SharedPreferences sp =  app.sharedPreferences;
							// The stored city name falls back to a fixed default when the
							// preference is missing, and it is mapped to a code for the bookmark.
							String city = sp.getString(SharedPreferencesStrings.STR_CITY_NAME, "青岛");
							String cityCode = app.citylist.getCityCode(city);
							// The bookmark content is a guidelist element carrying the name, the
							// save time in milliseconds and the city code, with dataStr as its
							// body.
							sb.append("<guidelist name='"); sb.append(name);
							sb.append("' time='"); sb.append(Long.toString(System.currentTimeMillis()));
							sb.append("' city='"); sb.append(cityCode);
							sb.append("'>");
							sb.append(dataStr);
							sb.append("</guidelist>");
							BookmarkKey key = new BookmarkKey();
							{
								if(isBusiness)
								{
									// The title is a path made of category, "房屋", the name and
									// "GPS"; together with the type it forms the key used for the
									// duplicate check.
									key.type = BookmarkStructure.Type.Business;
									title = "买卖/房屋/" + name + "/GPS";
								}
								else
								{
									key.type = BookmarkStructure.Type.Rent;
									title = "租赁/房屋/" + name + "/GPS";
								}
							}
							key.title = title;
							BookMarkSettings bookMarks = app.getBookMark();
							if(bookMarks.hasBookmark(key))
							{
								Alerts.showAlert(getString(R.string.notice),
										"收藏[" + name + "]已存在，请更换名称后保存！",
										FytMapActivity.this);
							}
							else
							{
								if(isBusiness)
								{
								}
								BookmarkStructure data = new BookmarkStructure();
								data.title = title;
								data.type = key.type;
								data.param = sb.toString();
								data.bookmarkType = BookmarkStructure.BookmarkType.Gps_Guide;
								data.content = sb.toString();
								data.cityCode = cityCode;
								// The guide state is saved to preferences under the same title
								// only when addBookmark reports success.
								if(bookMarks.addBookmark(data, false))
								{
									bean.saveToSharedPrefrence(FytMapActivity.this, title);
									Toast.makeText(
											FytMapActivity.this.getApplicationContext(),
											"加入收藏成功", Toast.LENGTH_SHORT).show();
								}									
							}
						}
					});	
					ad.show();
				}
			}
		});
		ImageButton btn3 = (ImageButton) findViewById(R.id.id_businesspage_title_signal_button);
		btn3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(app.isRebuildding)
        		{
        			Toast.makeText(FytMapActivity.this, getString(R.string.rebuilddingRes), Toast.LENGTH_SHORT).show();
        			return ;
        		}
				displayChart();
			}
		});
		
		// The map accepts input but stays invisible until the flip brings it forward.
		fyt_mapview.setEnabled(true);
		fyt_mapview.setClickable(true);

		fyt_mapview.setBuiltInZoomControls(true);
		fyt_mapview.setVisibility(View.INVISIBLE);
       
		//设置缩放比例
		fyt_mapcontroller = fyt_mapview.getController();
		fyt_mapcontroller.setZoom(15);
        
		
		// Adds two overlays to the map: the library's own location marker, then FytLocationOverlay
		// for the guide points.
		List<Overlay> list_overlay = fyt_mapview.getOverlays();
		myLocationOverlay = new MyLocationOverlay(this, fyt_mapview);
		list_overlay.add(myLocationOverlay);
		list_overlay.add(new FytLocationOverlay());

		// Wires the return and refresh buttons; its result is not used here.
		setViewControlListener();

		app = ((FytApplication)getApplication());
		// A bean is created lazily for each price type and kept in the application, so a later
		// instance of this screen reuses its points.
		if(isBusiness && app.saleGuideBean == null)
		{
			app.saleGuideBean = new GPSGuideBean(app);
			app.saleGuideBean.type = emPriceType.Sale;
		}
		if(!isBusiness && app.leaseGuideBean == null)
		{
			app.leaseGuideBean = new GPSGuideBean(app);
			app.leaseGuideBean.type = emPriceType.Lease;
		}
		if(isBusiness)
		{
			bean = app.saleGuideBean;
		}
		else
		{
			bean = app.leaseGuideBean;
		}
		graphicsView = (GuideGraphicsView)findViewById(R.id.id_guidegraphics);
		// The graphics view draws from the same bean; its detail callback switches mode to match
		// the tapped point's price type before opening the chart.
		graphicsView.setBean(bean);
		graphicsView.setCheckDetailListener(new doCheckDetail()
		{
			
			@Override
			public void onCheckDetail(float lat, float lon, emPriceType type,
					float range)
			{
				isBusiness = (type == emPriceType.Sale) ? true : false;
				longitude = lon;
				latitude = lat;
				distance = (int)range;
				displayChart();
			}
		});
	

		// GPS is started and both listeners are attached before StartGuide, so guide updates reach
		// this activity from the start.
		app.gpsBean.startGPS(true, FytMapActivity.this);
		bean.dataListener = dataListener; 
		bean.guideListener = positionListener;
		bean.StartGuide(app.gpsBean);
		
		if(isFav)
		{
			bean.loadFromSharedPreference(FytMapActivity.this, spName);
		}
		
		updateMapTitle();
		myLocationOverlay.enableMyLocation();
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		((FytApplication)getApplication()).notice.hideNotify();
	}

	/**
	 * Because dlg is created only once, later calls do nothing and shutdown runs a single time.
	 * The progress dialog swallows the back key until shutdown ends.
	 */
	public void exit()
	{
		if(dlg == null)
		{
			dlg = new ProgressDialog(this);
		
			if(!dlg.isShowing())
			{
				dlg.setTitle(getString(R.string.fyt_app_name));
				dlg.setMessage(getString(R.string.shuttingDownGps));
				dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							return true;
						default:
							break;
						}
						return false;
					}
				});
				dlg.show();
				// Runs on a worker thread: stops GPS, stops the guide, waits 6 s, then uses an
				// empty AsyncTask whose onPostExecute closes the dialog, sets terminate and
				// finishes the activity.
				Thread t = new Thread()
				{
					public void run()
					{
						long start = System.currentTimeMillis();
						app.gpsBean.stopGPS();
						long end = System.currentTimeMillis();
						if(bean != null)
						{
							bean.StopGuide();
							end = System.currentTimeMillis();
						}
						
						//停止导航后等待一段时间再关闭页面
						try
						{
							sleep(6000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						AsyncTask<Object, Object, Object> asy = new AsyncTask<Object,Object,Object>()
								{

									@Override
									protected Object doInBackground( Object... arg0 )
									{
										return null;
									}

									@Override
									protected void onPostExecute(Object result)
									{
										dlg.cancel();
										terminate = true;
										FytMapActivity.this.finish();
										super.onPostExecute(result);
									}
					
								};
								asy.execute((Object[])null);
					}
				};
				
				t.start();
			}
		}
	}

	//按钮处理动作
	private boolean setViewControlListener() {
		// Returns true only when both title buttons exist, and only then are listeners attached.
		boolean _ret = false;

		Button btn_title_return_button = (Button)findViewById(R.id.id_businesspage_title_return_button);
		ImageButton btn_title_refresh_button = (ImageButton)findViewById(R.id.id_businesspage_title_refresh_button);
		if (
				 btn_title_return_button != null &&
				 btn_title_refresh_button != null 			
		  )
		{
			_ret = true;

			OnClickListener ButtonListener = new OnClickListener() 
			{
				public void onClick(View v) 
				{
					switch (v.getId()) 
					{

					case R.id.id_businesspage_title_refresh_button:
						doUpdate();
						break;


					case R.id.id_businesspage_title_return_button:
						exit();
						break;

					default:
						break;
					}
				}
			};
			
			btn_title_return_button.setOnClickListener(ButtonListener);
			btn_title_refresh_button.setOnClickListener(ButtonListener);
		}

		return _ret;
	}
	private void doUpdate()
	{
		if(bean != null)
		{
			long curtime = System.currentTimeMillis();
			// A refresh is allowed only once 60 s have passed since bean.curTime. For example, if
			// 30 s have passed, left is 30000 - 60000 = -30000 and the toast says to retry in 30
			// s; if 90 s have passed, left is 30000 and UpdateCurrent runs.
			long left = curtime - bean.curTime - 1000*60;
			if(left > 0)
			{
				bean.UpdateCurrent();
			}
			else
			{
				Toast.makeText(this.getApplicationContext(), 
						"您的请求过于频繁\n请在" + (-1*left/1000) + "秒后重试", 
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Listener that swaps the views when the first half of the rotation ends
	 */
	private final class DisplayNextView implements AnimationListener 
	{
		/**
		 * Passes the applyRotation position through to SwapViews: -1 means the map, anything else
		 * the list.
		 */
		private final int mPosition;

		private DisplayNextView(int position) 
		{
			mPosition = position;
		}

		public void onAnimationStart(Animation animation)
		{
			
		}

		public void onAnimationEnd(Animation animation)
		{
			// The swap is posted to the container rather than run inside the animation callback,
			// so it happens on a later pass of the UI thread.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation)
		{
			
		}
	}

	/**
	 * This class is responsible for actually swapping the views and start the
	 * the second half of the animation.
	 */
	
	private final class SwapViews implements Runnable
	{
		private final int mPosition;

		public SwapViews(int position)
		{
			mPosition = position;
		}

		public void run()
		{

			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			// For the list, the second half turns 270 to 360 to finish the rotation; for the map
			// it turns 90 back to 0.
			if (mPosition > -1) {
				fyt_mapview.setVisibility(View.GONE);
				
				lstview.setVisibility(View.VISIBLE);
				lstview.requestFocus();

				rotation = new Rotate3dAnimation(270, 360, centerX, centerY,
						310.0f, false);

			} else {
				lstview.setVisibility(View.GONE);
				
				fyt_mapview.setVisibility(View.VISIBLE);
				fyt_mapview.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f,
						false);
			}

			// Each half lasts 500 ms, so a full flip takes about a second; fill-after keeps the
			// end angle applied.
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}


	/**
	 * Setup a new 3D rotation on the container view.
	 *
	 * @param position
	 *            -1 to show the map, otherwise the list is shown
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	private void applyRotation(int position, float start, float end) 
	{
		// Rotates about the container's centre with a depth of 310; the listener starts the second
		// half when this one ends.
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));
		mContainer.startAnimation(rotation);
	}

	public class GpsBeanUiUpdater extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			//地图刷新
			if(fyt_mapcontroller != null && bean != null && !bean.vtValues.isEmpty())
			{
				fyt_mapcontroller.animateTo(myPos);
			}
			//Guide绘图
			graphicsView.postInvalidate();
			
			
			super.handleMessage(msg);
		}
	};
	
	class FytLocationOverlay extends Overlay
	{
		public FytLocationOverlay()
		{}
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) 
		{
			// For each guide point inside the map's bounds, draws the marker with its bottom
			// centre on the point and writes the point id on its head. With a 40x60 bitmap,
			// padding_b is 20, so the text is centred 40 px above the point, in the middle of the
			// top 40x40 square.
			if(bean != null)
			{
				Bitmap bmmark = ((BitmapDrawable)mapView.getContext().getResources().getDrawable(R.drawable.gpsmark)).getBitmap();
				Projection proj = mapView.getProjection();
				Rect rtmapview = new Rect(0, 0, mapView.getWidth(), mapView.getHeight());
	
				Point ptpixel = new Point(0,0);
				Paint paint = new Paint();
				// Text size is half the marker width so the id fits inside the marker head.
				paint.setTextSize(bmmark.getWidth() * 0.5f);
				paint.setColor(Color.BLACK);
				
				Rect rtbound = new Rect();
				int padding_b = bmmark.getHeight() - bmmark.getWidth();
				for(int i = 0; i < bean.vtValues.size(); i ++)
				{
					PointValue pv = bean.vtValues.elementAt(i);
					
					// Guide coordinates are in degrees and are scaled to microdegrees before
					// projecting them to screen pixels.
					proj.toPixels(new GeoPoint((int)(pv.lat*1000000.0), (int)(pv.lon * 1000000.0)), ptpixel);
					// Points projected outside the view are skipped.
					if(rtmapview.contains(ptpixel.x, ptpixel.y))
					{
						canvas.drawBitmap(bmmark, 
							ptpixel.x - bmmark.getWidth()/2, 
							ptpixel.y - bmmark.getHeight(),
							paint);
						
						String strid = pv.id + "";
						paint.getTextBounds(strid, 0, strid.length(), rtbound);
						
						float x = (float)ptpixel.x - rtbound.width()/2;
						float y = (float)ptpixel.y - padding_b - bmmark.getWidth()/2+ rtbound.height()/2;
						canvas.drawText(strid, x, y, paint);
						
					}
				}
			}	
		}	
	}
	/**
	 * Handles three message codes. 0 refreshes the list and guide drawing from the newest point, 1
	 * shows the unsupported-city dialog, and 2 exits. The dialog's button and the back key both
	 * post 2 after 500 ms.
	 */
	class GpsUpdatpor extends Handler implements DataUpdate
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
			{
				//刷新小区列表
				PointValue pv = bean.vtValues.lastElement();
				// A point with no item list gives a count of 0.
				haAdapter.setListItems(pv.lstHAItems, pv.lstHAItems != null ? pv.lstHAItems.size() : 0);

				//刷新导航图
				graphicsView.invalidate();
			}
			else if(msg.what == 1)
			{
				try
				{
					
					AlertDialog dlg = new AlertDialog.Builder(FytMapActivity.this).create();
					dlg.setTitle(getString(R.string.fyt_app_name));
					dlg.setMessage(getString(R.string.notSupprotCurrentCity));
					dlg.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.btn_Return_text), 
					new DialogInterface.OnClickListener()
					{
		
						public void onClick(DialogInterface dialog, int which)
						{
							sendEmptyMessageDelayed(2, 500);
						}
						
					});
					dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if(keyCode == KeyEvent.KEYCODE_BACK)
							{
								sendEmptyMessageDelayed(2, 500);
							}
							// Returning false lets the default back handling dismiss the dialog as
							// well.
							return false;
						}
					});
					dlg.show();
				}
				catch(Exception  e)
				{
					e.printStackTrace();
					Toast t = Toast.makeText(FytMapActivity.this,getString(R.string.notSupprotCurrentCity), Toast.LENGTH_LONG);
					t.show();
				}
			}
			else if(msg.what == 2)
			{
				exit();
			}
			
			super.handleMessage(msg);
		}

		//实现DataUpdate接口
		public void onDataUpdate()
		{

			//即时，发送消息刷新绘图
			{
				// Posts code 0 only when points exist, since the handler calls lastElement, which
				// throws on an empty Vector.
				if(bean != null && !bean.vtValues.isEmpty())
				{
					Message msg = obtainMessage();
					msg.what = 0;
					msg.sendToTarget();
				}
			}
		}

		//重置是否已经得到城市代码
		boolean isCityResolved = false;
		public void onNotSupportCity(float lat, float lot)
		{
			//根据坐标解析出城市代码			
			//从GPS得到城市
			if(!isCityResolved)
			{
				isCityResolved = true;
				AsyncTask<Float, Void, AddressInfo> addressTask = new AsyncTask<Float, Void, AddressInfo> (){

					@Override
					protected AddressInfo doInBackground(Float... latLon)
					{
						try {
							// The first provider name only labels a Location object that carries
							// the given coordinates into GPSToolkit.getAddress; any exception
							// yields null.
							LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
							List<String> providers = lm.getAllProviders();
							if(providers == null  || providers.isEmpty())
							{
								
								return null;
							}
							
							Location location = new Location(providers.get(0));
							location.setLatitude(latLon[0]);
							location.setLongitude(latLon[1]);
							
							
							return GPSToolkit.getAddress(FytMapActivity.this,location);   //根据经度纬度获取城市详细信息
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null; 
					}

					@Override
					protected void onPostExecute(AddressInfo result)
					{
			    		
						// A resolved city with a known code is stored in preferences and in
						// app.cityCode, then the guide refreshes its current point. An unknown
						// city or a failed lookup posts code 1.
						if(result != null && result.cityName != null && 
								result.cityName.length() != 0)
			    		{
			    			String code = app.citylist.getCityCode(result.cityName);
			    			SharedPreferences.Editor ed = app.sharedPreferences.edit();
			    			if(code == null || code.length() == 0)
			    			{
			    				Message msg = obtainMessage();
			    				msg.what = 1;
			    				msg.sendToTarget();
			    			}
			    			else
			    			{
			    				ed.remove(SharedPreferencesStrings.STR_CITY_NAME);
			    				ed.putString(SharedPreferencesStrings.STR_CITY_NAME, result.cityName);
			    				app.cityCode = code;
				    			ed.commit();	
								if(bean!=null)
				    			bean.UpdateCurrent();
			    			}
			    		}
			    		else{

		    				Message msg = obtainMessage();
		    				msg.what = 1;
		    				msg.sendToTarget();

						}
						super.onPostExecute(result);
					}
				};

				// Argument order is latitude then longitude, matching latLon[0] and latLon[1].
				addressTask.execute(lat, lot);
			}
		}

	};



	
	//----------end---- 在调用房价分析时，界面跳转到这里。房价-租金 分析共用的地方
	public void displayChart()
	{
		// Opens the analysis page in place of the map. Nothing happens if either layer or the nav
		// condition is missing, and a toast asks the user to wait when there is no position yet.
		ViewGroup map_layer = (ViewGroup)findViewById(R.id.fyt_map_layer);
		ViewGroup chart_layer = (ViewGroup)findViewById(R.id.fyt_chart_view);

		// The condition object for the current nav type is changed in place, so the values set
		// here persist in the application's condition settings.
		ConditionSettings.UIData condition = ((FytApplication)getApplication()).getConditionSetting().getUIData(isBusiness ? Type.BusinessNav : Type.RentNav);
		if(map_layer == null || chart_layer == null || condition == null)
		{
			return ;
		}
		// When a bean exists, its current point is used and the callback's coordinates are
		// ignored.
		if(bean != null)
		{
			condition.Longitude = bean.curLon;
			condition.Latitude = bean.curLat;
		}
		else
		{
			condition.Longitude = longitude;
			condition.Latitude = latitude;
		}

		DecimalFormat df = new DecimalFormat("###.##");

		condition.Distance = distance;
		condition.nAreaRange = "1000";
		if(isFirstChatDisp)
		{
			condition.nProductType = 0;
			isFirstChatDisp = false;
		}
		
		// A position of exactly 0,0 counts as no fix.
		if(condition.Latitude != 0 || condition.Longitude != 0)
		{
			// A range of 0 defaults to 1000 m, and a missing or non-numeric nAreaRange falls back
			// to "1000".
			if(condition.Distance == 0)
			{
				condition.Distance = 1000;
			}
			if(condition.nAreaRange == null || condition.nAreaRange.length() == 0)
			{
				condition.nAreaRange = "1000";
			}
			else
			{
				try
				{
					int m = Integer.parseInt(condition.nAreaRange);
				}
				catch(Exception e)
				{
					condition.nAreaRange = "1000";
				}
			}
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			LinearLayout page_view;
			ViewControlInterface initPageViewControl;

			if(isBusiness)
			{
				// Both modes inflate the same layout; only the processor class differs.
				page_view = (LinearLayout)layoutInflater.inflate(R.layout.priceanalyze_page, null);

				IndexorPaintViewBinder binder = new IndexorPaintViewBinder();
				binder.bindIndexorAndPriceResult((BusinesspagePriceResultView)page_view.findViewById(R.id.id_businesspage_resultview), (IndexorPaintView)page_view.findViewById(R.id.indexView));
				if(page_view == null || page_view.findViewById(R.id.page_view_businesspage_priceanalyze) == null)
				{
					return ;
				}

				// handler, whose codes are handled above, is passed to the processor.
				initPageViewControl = new BusinesspagePriceAnalyzeProcesser(this, handler, (ViewGroup)page_view.findViewById(R.id.page_view_businesspage_priceanalyze), true);
			}
			else
			{
				page_view = (LinearLayout)layoutInflater.inflate(R.layout.priceanalyze_page, null);

				IndexorPaintViewBinder binder = new IndexorPaintViewBinder();
				binder.bindIndexorAndPriceResult((BusinesspagePriceResultView)page_view.findViewById(R.id.id_businesspage_resultview), (IndexorPaintView)page_view.findViewById(R.id.indexView));
				if(page_view == null || page_view.findViewById(R.id.page_view_businesspage_priceanalyze) == null)
				{
					return ;
				}
				initPageViewControl = new RentpagePriceAnalyzeProcesser(this, handler, (ViewGroup)page_view.findViewById(R.id.page_view_businesspage_priceanalyze), true);
			}
			if(page_view != null && initPageViewControl != null)
			{
				// The page is shown only when both setup calls on the processor return true.
				if (initPageViewControl.setViewControlListener() &&
						initPageViewControl.changeControlDisplay())
				{
					ViewGroup location_layer = (ViewGroup)page_view.findViewById(R.id.location_layer);
					ViewGroup command_layer = (ViewGroup)page_view.findViewById(R.id.command_layer);
					if(location_layer == null || command_layer == null)
					{
						return ;
					}
					location_layer.setVisibility(LinearLayout.GONE);
					DisplayMetrics dm = new DisplayMetrics(); 
					getWindowManager().getDefaultDisplay().getMetrics(dm); 
					// Converts 16 dp to pixels with rounding, e.g. at a density of 1.5 it gives
					// (int)(24 + 0.5) = 24.
					command_layer.setPadding(0, (int)(16*dm.density + 0.5), 0, 0);
					
					// Any earlier chart page is removed so the layer holds one page at a time.
					chart_layer.removeAllViews();
					chart_layer.addView(page_view);
					map_layer.setVisibility(LinearLayout.GONE);
					chart_layer.setVisibility(LinearLayout.VISIBLE);

				}
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.gettingGpsLocation), Toast
					.LENGTH_SHORT).show();
		}
		
		return ;
	}

	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event)
	{
		if (nKeyCode == KeyEvent.KEYCODE_BACK)
		{

			// Before setup finishes, back is swallowed. After it, back returns from the chart to
			// the map, or shuts down when the map is showing.
			if(initFinished)
			{
				ViewGroup  chart_layer = (ViewGroup)findViewById(R.id.fyt_chart_view);
				if(chart_layer != null && chart_layer.isShown())
				{
					handler.sendEmptyMessage(IsPriceAnalyzeNoDisp);
				}
				else
				{	
					exit();
				}
			}
			return true;
		}
		else
		{
			return super.onKeyDown(nKeyCode, event);
		}
	}

	public void buttonClick(View view)
	{	
		// Opens the chart like the signal button does, but without checking whether the
		// application is rebuilding.
		displayChart();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving the screen without exit posts a notification; onResume and onDestroy hide it.
		if(!terminate)
		{
			FytApplication.app.notice.showNotify(this, R.drawable.icon, getString(R.string.noticeText));
		}
	}

	
}
