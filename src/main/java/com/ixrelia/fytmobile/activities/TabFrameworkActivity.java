/*
 * Hosts the app's four main screens (buying and selling, renting, favourites, system) as
 * intent-based tabs inside a TabHost, switched by a RadioGroup that serves as the visible tab bar.
 * The radio listener records the checked id in tabIndex before switching tabs, and the tab-change
 * listener reads that id to decide whether the NoticeView strip may show. The strip appears only
 * on the sale or lease tab, only while that tab's main page is displayed and only when it holds
 * notices. Page and view changes reported by the child activities and newly fetched notices feed
 * the same decision. The activity also starts and stops the shared GPS locator with its own
 * visibility and runs an update check at most once a day.
 */
package com.ixrelia.fytmobile.activities;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.FytUpdateBean;
import com.ixrelia.fytmobile.beans.GPSPositionInfoBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.PageChagendListener;
import com.ixrelia.fytmobile.interfaces.SynchronizeControlData;
import com.ixrelia.fytmobile.protocals.Protocal_Notice;
import com.ixrelia.fytmobile.toolkit.GpsLocationLocator;
import com.ixrelia.fytmobile.toolkit.UpdateToolkit;
import com.ixrelia.fytmobile.toolkit.WidgetTools;
import com.ixrelia.fytmobile.views.NoticeView;

import java.util.Vector;

public class TabFrameworkActivity extends ActivityGroup  {

	private RadioGroup tabButtons=null;
	private final int MENU_ITEM_EXIT=0x2001;
	private  NoticeView notice=null;
	/**
	 * Holds the checked radio-button id (R.id.sale and so on), not the TabHost position, and
	 * starts as R.id.sale to match the first tab shown.
	 */
	private int tabIndex=0;
	private PageChagendListener pageListener=null;
	private GpsLocationLocator locator=null;
	/**
	 * Set in onStop and cleared in onResume, so the delayed locator start in onCreate does nothing
	 * if the screen was stopped during the delay.
	 */
	private boolean stopped=false;
	/**
	 * Lets onResume skip its locator start on the first resume, because onCreate already schedules
	 * one.
	 */
	private boolean isFirstResume=true;

	private void InitTabFramework(){
		final FytApplication fytApp=((FytApplication)getApplication());
		final TabHost tabHost=(TabHost)findViewById(android.R.id.tabhost);
		// An ActivityGroup must pass its LocalActivityManager here, otherwise tabs whose content
		// is an Intent cannot be created.
		tabHost.setup(this.getLocalActivityManager());
		tabIndex=R.id.sale;
		tabButtons=(RadioGroup)findViewById(R.id.states);
			
		String[] tabTitles={"买卖",
				"租赁",
				"收藏",
				"系统"
		};
		
		// Tab order must match the indices used in the radio listener: 0 sale, 1 lease, 2
		// favorate, 3 system.
		tabHost.addTab(tabHost.newTabSpec(tabTitles[0]).
				setIndicator(tabTitles[0], null).setContent(new Intent(this,BusinessActivity.class)));
		
		tabHost.addTab(tabHost.newTabSpec(tabTitles[1]).
				setIndicator(tabTitles[1], null).setContent(new Intent(this,RentpageActivity.class)));
		
		tabHost.addTab(tabHost.newTabSpec(tabTitles[2]).
				setIndicator(tabTitles[2], null).setContent(new Intent(this,CollectionActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(tabTitles[3]).
				setIndicator(tabTitles[3], null).setContent(new Intent(this,SystemActivity.class)));

		// Handed to BusinessActivity.act or RentpageActivity.act when their tab is selected, so
		// moving off the main page hides the strip and returning shows it again if notices exist.
		pageListener=new PageChagendListener(){

			@Override
			public void onPageChanged(boolean mainPageShown) {
				if(mainPageShown){
					if(notice.size()!=0){
						notice.setVisibility(View.VISIBLE);
					}
				}else{
					
					notice.setVisibility(View.GONE);
				}
				
			}

			
			
		};
	
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String tabId) {
				// Runs on every tab change; the newly current child activity must implement
				// SynchronizeControlData, or the cast in refreshControlData fails.
				refreshControlData();
				// tabIndex was already set by the radio listener before setCurrentTab triggered
				// this callback, so it names the new tab.
				if(tabIndex==R.id.sale||tabIndex==R.id.lease){
					if(notice.size()!=0){
						switch(tabIndex){
							case R.id.sale:{
								
								BusinessActivity.act.setPageChangedListener(pageListener);
								
								if(BusinessActivity.act.isShowMainPage){
									notice.setVisibility(View.VISIBLE);
								}else{
									
									notice.setVisibility(View.GONE);
								}
							}
								break;
							case R.id.lease:{
								
								RentpageActivity.act.setPageChangedListener(pageListener);
								if(RentpageActivity.act.isShowMainPage){
									notice.setVisibility(View.VISIBLE);
								}else{
									
									notice.setVisibility(View.GONE);
								}
							}
								break;
							default:break;
						}
					
					}else{
						notice.setVisibility(View.GONE);
					}
				}else{
					notice.setVisibility(View.GONE);
				}
				
			}
			
		});

		fytApp.viewChangedListener =new FytApplication.OnViewChangedListener(){

			@Override
			public void onViewChanged(String activityName,int pageViewIndex) {
				String lowerActName=activityName.toLowerCase();
				// Matching is a case-insensitive substring test, so any activity name containing
				// "businessactivity" or "rentpageactivity" qualifies. Reports from other
				// activities leave the strip unchanged.
				if((lowerActName.indexOf(BusinessActivity.class.getSimpleName().toLowerCase())!=-1)
					||(lowerActName.indexOf(RentpageActivity.class.getSimpleName().toLowerCase())!=-1))
					
				{
					if(notice.size()==0)
					{
						notice.setVisibility(View.GONE);
							
					}else{
						// Only the first view of those activities may show the strip; any other
						// pageViewIndex hides it.
						if(pageViewIndex==CommMessage.SHOW_FIRST_VIEW){
							notice.setVisibility(View.VISIBLE);
						}else{
							notice.setVisibility(View.GONE);
						}
					}
				}
				
			}};

		tabButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Stored before setCurrentTab so that onTabChanged, which fires inside that call,
				// sees the new id.
				tabIndex=checkedId;
				switch (checkedId){
					case R.id.sale:{
						tabHost.setCurrentTab(0);
					}
						break;
					case R.id.lease:{
						tabHost.setCurrentTab(1);
					}
						break;
					case R.id.favorate:{
						tabHost.setCurrentTab(2);
					}
						break;
					case R.id.system:{
						tabHost.setCurrentTab(3);
					}
						break;				
					default:break;
					
				}
			
			}
		
		});
		// The listeners above read this field only when they fire, so assigning it after creating
		// them works.
		this.notice=(NoticeView)findViewById(R.id.notice);
		
		notice.setOnNoticeGotedListener(new NoticeView.OnNoticeGotedListener(){

			@Override
			public void onNoticeGoted(Vector<Protocal_Notice.Notice> noticeCollect) {
				if((noticeCollect==null)||(noticeCollect.size()==0)){
					notice.setVisibility(View.GONE);
				}else{
					if(tabIndex==R.id.sale||tabIndex==R.id.lease){
						if(notice.size()!=0){
							boolean shouldShowNotice=false;
							if(tabIndex==R.id.sale){
								shouldShowNotice=BusinessActivity.act.isShowMainPage;
							}else if(tabIndex==R.id.lease){
								shouldShowNotice=RentpageActivity.act.isShowMainPage;
							}
							// When the current page is not the main page, visibility is left as it
							// was rather than forced to GONE.
							if(shouldShowNotice){
								notice.setVisibility(View.VISIBLE);
							}
							
						}
					}else{
						notice.setVisibility(View.GONE);
					}
				
				}
				
			}
			
			
			
		});
		
		
	}
	
	/**
	 * onCreate提供以下几项功能：
	 * 1.进行视图以及各种控件的初始化
	 * 2.初始化GPS定位器，以便获取位置信息
	 * 3.根据上次检测时间检测升级
	 * 
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tabframework);
		FytApplication fytApp=((FytApplication)getApplication());
		// Registers this instance on the application object so other code can reach the tab host.
		fytApp.tabAct=this;
		//1.信息初始化
		if(fytApp.gpsInfo==null){
			fytApp.gpsInfo=new GPSPositionInfoBean();
		}
		
		//2.GPS定位器初始化
		locator=GpsLocationLocator.getInstance();
		
		
		//3.控件初始化
		this.InitTabFramework();
		
		//4.GPS定位器启动
		new Handler(){
			@Override
            public void handleMessage(Message msg) {
				// Left to onResume when the screen was stopped meanwhile.
				if(!stopped)
					locator.start(TabFrameworkActivity.this, 300000, 100);
                super.handleMessage(msg);
            }
        }.sendEmptyMessageDelayed(0, 1500);
		
		//5.检测升级
		long curTime=System.currentTimeMillis();
		// The default of 0 means a first run always passes the one-day test below.
		long lastCheckTime=fytApp.sharedPreferences.getLong(SharedPreferencesStrings.STR_LAST_CHECK_UPDATE_TIME, 0);
		
		//若已超过一天，此处采用24小时计算
		if((curTime-lastCheckTime)>24*60*60*1000L ){
			// The time is saved before the check runs, so a failed check is not retried until
			// another day has passed.
			fytApp.sharedPerferencesEditor.putLong(SharedPreferencesStrings.STR_LAST_CHECK_UPDATE_TIME, curTime).commit();
			//这里将进行升级检测
			UpdateToolkit checkUpdater=UpdateToolkit.createInstance(this,new UpdateToolkit.OnCheckResponseListener(){

				@Override
				public void onGetUpdateInfo(FytUpdateBean result) {
				}
				
			});
			
			checkUpdater.checkUpdate(false, true);
		
		}		
		
		// The position info is refreshed only on a fresh start, not when the activity is
		// re-created from saved state.
		if(savedInstanceState==null){
			fytApp.gpsInfo.refresh(fytApp);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("tfa_hasGInfo", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FytApplication fytApp=((FytApplication)getApplication());
		// The terminate flag suppresses the background notification while the app is shutting
		// down; onResume clears it again.
		if(!fytApp.terminate){
			fytApp.notice.showNotify(TabFrameworkActivity.this, R.drawable.icon, getString(R.string.noticeText));
		}
		if(locator!=null){
			locator.stop();
		}
		stopped=true;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		FytApplication fytApp=((FytApplication)getApplication());
		
		fytApp.terminate=false;
		fytApp.notice.hideNotify();
		// The first resume follows onCreate, whose delayed message starts the locator, so only
		// later resumes restart it here.
		if(locator!=null&&(isFirstResume==false)){
			locator.start(this, 300000, 100);
		}
		
		isFirstResume=false;
		stopped=false;
		
	}
	
	@Override
    protected void onDestroy() {
		FytApplication fytApp=(FytApplication)getApplication();
		fytApp.notice.hideNotify();
				
		super.onDestroy();
    }

	private void refreshControlData(){
		SynchronizeControlData synControlData=(SynchronizeControlData)getLocalActivityManager().getCurrentActivity();
		synControlData.refreshControlData();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case MENU_ITEM_EXIT:
				WidgetTools.MessageBox(TabFrameworkActivity.this,getString(R.string.fyt_exit_request))
						.setPositiveButton(getString(R.string.btn_OK_text), new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,	int which) {
								((FytApplication)TabFrameworkActivity.this.getApplication()).ShutdownFyt(TabFrameworkActivity.this);
							}
							
						}).setNegativeButton(getString(R.string.btn_Cancel_text), null).show();
						
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared on every preparation, so the exit item is never added twice.
		menu.clear();
		menu.add(Menu.NONE,MENU_ITEM_EXIT,Menu.NONE,getString(R.string.exit));
		
		return super.onPrepareOptionsMenu(menu);
	}

	
}
