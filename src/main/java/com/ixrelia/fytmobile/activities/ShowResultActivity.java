/*
 * Shows house-search results as a stack of list and detail levels kept in
 * ShowResultBean.vtAdapters. Two ListViews inside a ViewSwitcher take turns: showAdapter binds the
 * newest adapter to the hidden view and slides it in from the right, and Back binds the level
 * below and slides it in from the left, popping the top level when that slide ends. Bean callbacks
 * show a progress dialog, an error alert and a result-count banner, which a Handler slides away
 * after COUNT_SHOWTIME. Detail actions open further searches, the map, call, SMS and contact
 * screens, and toggle bookmarks, which onStop saves if they changed.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import cn.ixrelia.android.comm.Alerts;
import cn.ixrelia.android.comm.EmptyListener;
import cn.ixrelia.android.comm.HouseFinder;
import cn.ixrelia.android.resultitem.CoItem;
import cn.ixrelia.android.resultitem.DetailAdapter;
import cn.ixrelia.android.resultitem.HAItem;
import cn.ixrelia.android.resultitem.ListAdapter;
import cn.ixrelia.android.resultitem.ResultItem;
import cn.ixrelia.android.resultitem.StreetItem;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.BookmarkBean;
import com.ixrelia.fytmobile.beans.ConfigBean;
import com.ixrelia.fytmobile.beans.ShowResultBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;

import java.util.Arrays;
import java.util.Vector;

public class ShowResultActivity extends Activity 
{
	/**
	 * True while a switcher slide or the result-count slide runs; onKeyDown swallows Back while it
	 * is set, and startResultCountAnimation does nothing while it is set.
	 */
	boolean animating = false; 
	/**
	 * Taken from the start extras; when true, onBtnSetCondition passes the GPS flag on and hands
	 * the current finder over through FytApplication.app.gpsFinder.
	 */
	boolean gpsSearch = false;
	
	public final static String STARTKEY = "SearchType";	// 搜索类型出现在传递参数中的，int
	public final static String GPSSEARCH = "UseGPS";	// 是否GPS搜索，bool
	public final static String DETAILSEARCH = "SearchDetail"; // 是否直接搜索详细
	/**
	 * Delay in milliseconds passed to the Handler: the count text stays 5000 ms, i.e. 5 seconds,
	 * before sliding away.
	 */
	public final static int COUNT_SHOWTIME = 5000;
	
	ViewSwitcher switcher;
	ListView lstView1;
	ListView lstView2;
	/**
	 * Whichever of lstView1 and lstView2 holds the top adapter of bean.vtAdapters; null before the
	 * first level is shown, which makes showAdapter bind to lstView1 without a slide.
	 */
	ListView topListView;
	ProgressDialog progressdlg;
	ShowResultBean bean;
	
	/**
	 * Bumped by each updateResultCount; handleMessage animates only if the message's arg1 still
	 * equals it. Example: updates at 0 s and 2 s send arg1 1 and 2, so the message arriving at 5 s
	 * (arg1 1, flag 2) is ignored and only the one at 7 s hides the text.
	 */
	int resultCountAnimationFlag = 0;
	int newResultFlag = 0;
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.arg1 == resultCountAnimationFlag)
				startResultCountAnimation();
			
			super.handleMessage(msg);
		}
	};
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showresult);
		
		switcher = (ViewSwitcher)findViewById(R.id.switcher);
		
		bean = new ShowResultBean();
		bean.setResultListener(resultlistener);
		bean.setActionListener(actionListener);
		bean.setContext(this);
		
		lstView1  = (ListView)findViewById(R.id.lstList);
		lstView2  = (ListView)findViewById(R.id.lstDetail);
		// Both views forward to onListItemClicked, which acts on the top adapter of the stack, not
		// on the clicked view.
		ListItemClickListener cl = new ListItemClickListener();		// 用同一个点击监听器
		lstView1.setOnItemClickListener(cl);
		lstView2.setOnItemClickListener(cl);
		
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			int type = b.getInt(STARTKEY, 1);	// 开始搜索类型
			gpsSearch = b.getBoolean(GPSSEARCH, false);
			boolean searchdetail = b.getBoolean(DETAILSEARCH, false);
			int range = b.getInt("range", 1);	// 范围 
			range = ConfigBean.bound(0, range, 2);	// 防止越界 
			
			// Bundle.getFloat returns 0 when the key is absent; these coordinates are used only in
			// the GPS branch.
			float lat = b.getFloat("lat"); 
			float lon = b.getFloat("lon"); 
			
			// The detail item comes through FytApplication.app.detailItem, not the extras; if it
			// is null no level is pushed and vtAdapters stays empty, which is why the caption step
			// below checks for empty.
			if (searchdetail)
			{
				ResultItem item = FytApplication.app.detailItem;
				if (item != null)
				{
					bean.searchDetail(item, type);
					// topListView is still null here, so showAdapter binds to lstView1 without
					// animation.
					showAdapter(bean.vtAdapters.lastElement());
					findViewById(R.id.wg_condition).setVisibility(View.GONE);
				}
			}
			else if (gpsSearch)
			{
				// 先使用经纬度方式搜索
				HouseFinder fgps = new HouseFinder();
				fgps.type = type;
				HouseFinder df = ConfigBean.Inst().getDefaultFinder(type);
				// The GPS finder starts from the default finder's parameters for this type, then
				// its area settings are replaced by the coordinates and the clamped range.
				fgps.CopyParam(df);
				
				fgps.set(HouseFinder.AreaType, HouseFinder.UseGPS);
				fgps.set(HouseFinder.GPSLat, lat);
				fgps.set(HouseFinder.GPSLon, lon);
				fgps.set(HouseFinder.GPSRange, range);
				bean.searchResult(fgps, false);
				showAdapter(bean.vtAdapters.lastElement());
			}
			else 
			{
				bean.searchResult(ConfigBean.Inst().getDefaultFinder(type), false);
				showAdapter(bean.vtAdapters.lastElement());
			}
		}

		ImageButton btn = (ImageButton)findViewById(R.id.btn_setcondition);
		btn.setOnClickListener(onBtnSetCondition);
		Button btn2 = (Button)findViewById(R.id.btn_right);
		btn2.setOnClickListener(onBtnAddBookmark);

		// The condition caption applies only when the first level shown is a result list.
		if (!bean.vtAdapters.isEmpty() && bean.vtAdapters.lastElement().type == ListAdapter.emType.List)
		{
			TextView tv = (TextView)findViewById(R.id.txt_condition);
			tv.setText(bean.vtAdapters.lastElement().finder.getCaption());
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
		// Group ids 0 and 1 are what onOptionsItemSelected switches on and what
		// onPrepareOptionsMenu removes.
		menu.add(0, 0, 0, getString(R.string.returnHomePage)).setIcon(R.drawable.change_city);
		menu.add(1, 1, 0, getString(R.string.resetQueryCondition)).setIcon(R.drawable.reload);

		return true;
	}

	@Override
	protected void onDestroy() 
	{
		// Pops every level through the bean so each adapter is released before the activity goes
		// away.
		while (!bean.vtAdapters.isEmpty())
			bean.popAdapter();
		
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.v("mylog", "animating: " + animating);
			Log.v("mylog", "toplistView: " + topListView + " , " + bean.vtAdapters.size());
			// A Back press during a slide is consumed, so a level cannot be popped twice while one
			// pop is animating.
			if (animating)
				return true;
			
			// With only one level left, Back falls through to the default handling at the end of
			// this method.
			if (topListView != null && bean.vtAdapters.size() > 1)
			{
				ListView hidden = (topListView == lstView1) ? lstView2 : lstView1;
				// The hidden view gets the second-from-top adapter: with 3 levels it gets element
				// 1 while topListView still shows element 2.
				hidden.setAdapter(bean.vtAdapters.elementAt(bean.vtAdapters.size()-2));

				switcher.setInAnimation(inFromLeftAnimation());
				Animation out = outToRightAnimation();
				switcher.setOutAnimation(out);
				
				// 如果返回到了列表界面，要显示结果提示 
				if (bean.vtAdapters.size() == 2 && bean.vtAdapters.elementAt(0).type == ListAdapter.emType.List)
				{
					updateResultCount();
					findViewById(R.id.wg_condition).setVisibility(View.VISIBLE);
				}

				// The pop waits for the end of the slide so the outgoing adapter stays bound while
				// it is still visible.
				out.setAnimationListener(new Animation.AnimationListener()
				{
					public void onAnimationEnd(Animation animation) 
					{
						ListView view = (topListView == lstView1) ? lstView2 : lstView1;
						// The view is swapped only after its adapter is detached, so topListView
						// then names the view now on screen.
						topListView.setAdapter(null);	// 解除适配器与控件的联系，这样适配器才会把控件和相关资源释放。不与控件联系的适配器应该就是个普通Java对象 
						topListView = view;
						bean.popAdapter();
						
						updateTitle();
						animating = false;
						// The empty message carries arg1 0, so handleMessage starts the count
						// animation only if resultCountAnimationFlag is still 0.
						handler.sendEmptyMessageDelayed(0, COUNT_SHOWTIME);
					}

					public void onAnimationRepeat(Animation animation)
					{
						
					}

					public void onAnimationStart(Animation animation) 
					{
						animating = true;
					}
				});
				
				switcher.showPrevious();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Dispatches on group id rather than item id; each menu item sits in its own group.
		switch(item.getGroupId())
		{
		case 0:
			this.finish();
			break;
		case 1:
			// The button handler is reused; its onClick does not read the view, so null is
			// accepted.
			onBtnSetCondition.onClick(null);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		
		// 仅仅在首级列表时才能选条件 
		if (bean.vtAdapters.size() != 1 || bean.vtAdapters.firstElement().type != ListAdapter.emType.List)
			menu.removeGroup(1);
		
		return true;
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Bookmarks are written only when the modified flag is set, and the flag is cleared so the
		// next stop does not write again.
		if (ConfigBean.Inst().bookmarkBean.bModified)
		{
			ConfigBean.Inst().bookmarkBean.serialBookmark(this);
			ConfigBean.Inst().bookmarkBean.bModified = false;
		}
	}

	ShowResultBean.ResultListener resultlistener = new ShowResultBean.ResultListener() 
	{
		
		@Override
		public void onHttpStart() 
		{
			// A new dialog is made for each request; onHttpEnd cancels whichever one was made
			// last.
			progressdlg = new ProgressDialog(ShowResultActivity.this);
			progressdlg.setTitle(getString(R.string.fyt_app_name));
			progressdlg.setMessage(getString(R.string.gettingData));
			progressdlg.setCancelable(true);
			progressdlg.show();
		}
		
		@Override
		public void onHttpEnd() 
		{
			if (progressdlg != null)
				progressdlg.cancel();
			
			if (!bean.vtAdapters.isEmpty())
			{
				// The error message is read from the top level, which is the one the request was
				// made for.
				String errMsg = bean.vtAdapters.lastElement().getErrMsg(); 
				if (errMsg != null && errMsg.length() > 0)
					Alerts.showAlert("Error", errMsg, ShowResultActivity.this);
				
				// The count banner is refreshed only while the first level is the only one.
				if (bean.vtAdapters.size() == 1)
					updateResultCount();
			}
		}
	};
	
	DetailAdapter.DetailActionListener actionListener = new DetailAdapter.DetailActionListener()
	{
		public void onDetailAction(int act, ResultItem resultitem, String hyperlinkParam)
		{
			// Acts 1, 2 and 3 push a detail level of type 4, 5 and 3; a new level is shown only
			// when searchDetail returns true.
			switch (act)
			{
			case 1:
				if (bean.searchDetail(resultitem, 4))
					showAdapter(bean.vtAdapters.lastElement());
				break;
			case 2:
				if (bean.searchDetail(resultitem, 5))
					showAdapter(bean.vtAdapters.lastElement());
				break;
			case 3:
				if (bean.searchDetail(resultitem, 3))
					showAdapter(bean.vtAdapters.lastElement());
				break;
			case 4:
				FytApplication.app.detailItem = resultitem;	// 这个由FytApplication类的静态变量来传递 
				startActivity(new Intent(ShowResultActivity.this, ImageViewActivity.class));
				break;
			case 5:	// 拨打电话 
				// Call, SMS and contact actions use only the first company entry's phone list.
				if (resultitem == null || resultitem.lstCos == null || resultitem.lstCos.isEmpty())
					return ;
				
				CoItem co = resultitem.lstCos.firstElement();
				String[] phones = co.getPhoneList();
				if (phones != null && phones.length > 0)
				{
					if (phones.length == 1)
					{
						AlertDialog.Builder ab = new AlertDialog.Builder(ShowResultActivity.this);
						ab.setTitle("拨打电话");
						ab.setMessage("是否拨打电话" + phones[0] + "?");
						ab.setPositiveButton("拨打", new onPhoneCall(phones[0]));
						ab.setNegativeButton("取消", new EmptyListener());
						ab.create().show();
					}
					else 
					{
						// The dialog shows itself from its constructor, so creating it is enough;
						// its action code 5 is switched on again when a number is picked.
						new selectPhone(phones, 5, resultitem);
					}
				}
				else 
				{
					Alerts.showAlert("拨打电话", "没有有效的电话号码", ShowResultActivity.this);
				}
				break;
			case 6:
				{
					// Cases 6 and 7 differ only in finder type (Lease or Sale). Both push a new list
					// level.
					HouseFinder f = new HouseFinder();
					f.type = HouseFinder.Lease;
					f.set(HouseFinder.AreaType, HouseFinder.UsePlace);	// 杂
					// Searches by place around this item, with place range 0.
					f.set(HouseFinder.PlaceID, resultitem.id);
					f.set(HouseFinder.PlaceName, resultitem.name);
					f.set(HouseFinder.PlaceRange, 0);
					bean.searchResult(f, false);
					showAdapter(bean.vtAdapters.lastElement());
				}
				break;
			case 7:
				{
					HouseFinder f = new HouseFinder();
					f.type = HouseFinder.Sale;
					f.set(HouseFinder.AreaType, HouseFinder.UsePlace);	// 杂
					f.set(HouseFinder.PlaceID, resultitem.id);
					f.set(HouseFinder.PlaceName, resultitem.name);
					f.set(HouseFinder.PlaceRange, 0);
					bean.searchResult(f, false);
					showAdapter(bean.vtAdapters.lastElement());
				}
				break;
			case 8:
				{
					// Act 8 must come with an HAItem; any other item type throws
					// ClassCastException here.
					HAItem hai = (HAItem)resultitem;
					bean.showRelateHAItem(hai, hyperlinkParam);
					showAdapter(bean.vtAdapters.lastElement());
				}
				break;
			case 9:
				{
					// Example: lat 31.2, lon 121.5 and an HAItem named X give
					// "geo:31.2,121.5?q=X"; the query uses the item's own name for an HAItem,
					// otherwise its ha name, otherwise its address, otherwise there is no query.
					String uri = "geo:" + resultitem.lat + "," + resultitem.lon;
					if (resultitem instanceof HAItem)
					{
						uri += "?q=";
						uri += resultitem.name;
					}
					else if (resultitem.ha != null)
					{
						uri += "?q=";
						uri += resultitem.ha.name;
					}
					else if (resultitem.address != null)
					{
						uri += "?q=";
						uri += resultitem.address;
					}
				
					try 
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
					} 
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
						AlertDialog ad = new AlertDialog.Builder(ShowResultActivity.this).create();
						ad.setTitle(ShowResultActivity.this.getString(R.string.notice));
						ad.setMessage(ShowResultActivity.this.getString(R.string.noGoogleMap));
						ad.setButton(ShowResultActivity.this.getString(R.string.sure), (Message)null);
						ad.show();
					}
				}
				break;
			case 10:	// 发送短信 
				if (resultitem == null || resultitem.lstCos == null || resultitem.lstCos.isEmpty())
					return ;
				
				co = resultitem.lstCos.firstElement();
				phones = co.getPhoneList();
				if (phones != null && phones.length > 0)
				{
					if (phones.length == 1)
						sendSms(phones[0], resultitem.name);
					else 
						new selectPhone(phones, 10, resultitem);
				}
				else 
				{
					Alerts.showAlert("发送短信", "没有有效的电话号码", ShowResultActivity.this);
				}
				break;
			case 11:	// 添加联系人 
				if (resultitem == null || resultitem.lstCos == null || resultitem.lstCos.isEmpty())
					return ;
				
				co = resultitem.lstCos.firstElement();
				phones = co.getPhoneList();
				if (phones != null && phones.length > 0)
				{
					// All numbers go to one contact, comma-joined: {"123","456"} becomes
					// "123,456".
					String joined = "";
					for (int i=0; i<phones.length; i++)
					{
						joined += phones[i];
						if (i != phones.length - 1)
							joined += ",";
					}
					addPhoneBook(joined, resultitem.lstCos.firstElement().name);
				}
				else 
				{
					Alerts.showAlert("添加联系人", "没有有效的电话号码", ShowResultActivity.this);
				}
			}
		}
	};
	
	View.OnClickListener onBtnSetCondition = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// Request code 1 is the one onActivityResult matches. This handler reads the top
			// level, so it needs vtAdapters to be non-empty.
			Intent intent = new Intent(ShowResultActivity.this, ConditionSet2Activity.class);
			Bundle b = new Bundle();
			
			// 当前是哪一块 
			b.putInt(STARTKEY, bean.vtAdapters.lastElement().finder.type);
			
			if (gpsSearch)
			{
				b.putBoolean(GPSSEARCH, true);
				FytApplication.app.gpsFinder = bean.vtAdapters.lastElement().finder;
			}
			
			intent.putExtras(b);
			startActivityForResult(intent, 1);
		}
	};
	
	View.OnClickListener onBtnAddBookmark = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			ListAdapter ada = bean.vtAdapters.lastElement();
			// Only detail levels can be bookmarked; on list levels the press does nothing.
			if (!(ada instanceof DetailAdapter))
				return ;
			
			DetailAdapter dada = (DetailAdapter)ada;
			ResultItem item = dada.resultitem;
			int type = dada.resulttype;
			String cityjm = ConfigBean.Inst().get("cityjm");
			BookmarkBean bmbean = ConfigBean.Inst().bookmarkBean;
			// Toggles membership keyed by the configured city code, the detail type and the item.
			if (bmbean.inBookmark(cityjm, type, item))
			{
				bmbean.delBookmark(cityjm, type, item);
				Toast.makeText(ShowResultActivity.this, "已从收藏删除", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				bmbean.addBookmark(cityjm, type, item);
				Toast.makeText(ShowResultActivity.this, "已添加到收藏", Toast.LENGTH_SHORT).show();
			}

			// 发生了改变 
			updateTitle();
		}
	};
	
	/**
	 * Holds one chosen number; ACTION_CALL dials it directly once the user confirms.
	 */
	class onPhoneCall implements DialogInterface.OnClickListener
	{
		String phone;
		
		onPhoneCall(String ph)
		{
			phone = ph;
		}
		
		public void onClick(DialogInterface dialog, int which) 
		{
			
			Intent myIntentDial = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
			startActivity(myIntentDial);
		}
	};
	
	/**
	 * Lets the user pick one of several numbers, then runs the stored action with the chosen
	 * number.
	 */
	class selectPhone implements DialogInterface.OnClickListener
	{
		String[] phones;
		int action;
		ResultItem resultitem;
		AlertDialog dlg;
		
		selectPhone(String[] arr, int act, ResultItem it)
		{
			phones = arr;
			action = act;
			resultitem = it;

			AlertDialog.Builder ab = new AlertDialog.Builder(ShowResultActivity.this);
			ab.setTitle("请选择一个号码");
			// The array is copied into a Vector for the ArrayAdapter, keeping the same order, so
			// the index given to onClick also indexes phones.
			Vector<String> vt = new Vector<String>(Arrays.asList(arr));
	        ArrayAdapter<String> ada = new ArrayAdapter<String>(ShowResultActivity.this, 
	        		R.layout.spinner_textview, R.id.txt_phone_spinner, vt);
	        ada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        
			// Index 0 is preselected, and tapping any row calls onClick with that row's index.
			ab.setSingleChoiceItems(ada, 0, this);
			dlg = ab.create();
			dlg.show();
		}
		
		public void onClick(DialogInterface dialog, int which) 
		{
			// The dialog is dismissed first, so the call confirmation or next screen is not left
			// under it.
			if (dlg != null)
				dlg.dismiss();
			
			String phone = phones[which];
			
			switch (action)
			{
			case 5:
				{
					AlertDialog.Builder ab = new AlertDialog.Builder(ShowResultActivity.this);
					ab.setTitle("拨打电话");
					ab.setMessage("是否拨打电话" + phone + "?");
					ab.setPositiveButton("拨打", new onPhoneCall(phone));
					ab.setNegativeButton("取消", new EmptyListener());
					ab.create().show();
				}
				break;
			case 10:
				sendSms(phone, resultitem.name);
				break;
			case 11:
				addPhoneBook(phone, resultitem.lstCos.firstElement().name);
				break;
			}
		}
		
	};

	/**
	 * 当再次请求搜索附近列表和小区列表时，会被调用到 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the condition screen started with request code 1 triggers
		// a new search.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			if (!bean.vtAdapters.isEmpty())
			{
				ListAdapter ada = bean.vtAdapters.lastElement();

				// The search is redone only when the top level is a list; with a detail on top the
				// result is ignored.
				if (ada.type == ListAdapter.emType.List)
				{
					// Clearing topListView makes showAdapter bind to lstView1 without a slide and
					// show the "querying" text.
					topListView = null;

					bean.searchResult(ada.finder, true);
					showAdapter(bean.vtAdapters.lastElement());
					
					TextView tv = (TextView)findViewById(R.id.txt_condition);
					tv.setText(ada.finder.getCaption());
				}
			}
		}
	}

	class ListItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			onListItemClicked(position);
		}
	};

	/**
	 * Each of these four slides moves a full parent width horizontally; forward moves take 360 ms
	 * and the Back moves take 320 ms.
	 */
	private Animation inFromLeftAnimation() 
	{
		Animation inFromLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
			);
		inFromLeft.setDuration(320);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation inFromRightAnimation() 
	{
		Animation inFromRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		inFromRight.setDuration(360);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() 
	{
		Animation outtoLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		outtoLeft.setDuration(360);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation outToRightAnimation() 
	{
		Animation outtoRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		outtoRight.setDuration(320);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
	void showAdapter(ListAdapter ada)
	{
		// The first level goes straight into lstView1; every later level goes into the other view
		// and slides in from the right.
		if (topListView == null)
		{
			lstView1.setAdapter(ada);
			topListView = lstView1;
			
			TextView tv = (TextView)findViewById(R.id.txt_resultcount);
			tv.setVisibility(View.VISIBLE);
			tv.setText(getString(R.string.queringData));
		}
		else 
		{
			if (lstView1 == topListView)
			{
				lstView2.setAdapter(ada);
				topListView = lstView2;
			}
			else 
			{
				lstView1.setAdapter(ada);
				topListView = lstView1;
			}
			
			// Set the animation listener called for animation events.
			Animation ia = inFromRightAnimation();
			ia.setAnimationListener(hscrollAnimationListener);
			switcher.setInAnimation(ia);
			switcher.setOutAnimation(outToLeftAnimation());
			
			// Set the next view on the ViewSwitcher.
			// This also starts the animation sequence.
			animating = true;
			switcher.showNext();
		}
		
		// Runs after both branches so the title and bookmark button match the new top level.
		updateTitle();
	}
	
	Animation.AnimationListener hscrollAnimationListener = new Animation.AnimationListener()
	{
		// When a forward slide ends, the condition bar is hidden at depth 2 or more and shown
		// again at depth 1 if that level is a list.
		public void onAnimationEnd(Animation animation) 
		{
			animating = false;
			
			// 如果至少有两层结构了，则不显示“查询结果”。否则显示“查询结果”控件 
			if (bean.vtAdapters.size() >= 2)
				findViewById(R.id.wg_condition).setVisibility(View.GONE);
			else if (!bean.vtAdapters.isEmpty() && bean.vtAdapters.elementAt(0).type == ListAdapter.emType.List)
				findViewById(R.id.wg_condition).setVisibility(View.VISIBLE);
		}

		public void onAnimationRepeat(Animation animation)
		{
			
		}

		public void onAnimationStart(Animation animation) 
		{
			
		}
	};
	
	void updateTitle() 
	{
		// Sets the title from the top level; the bookmark toggle is visible only for detail types
		// 1 to 3 and is checked when the item is already bookmarked.
		if (!bean.vtAdapters.isEmpty())
		{
			String title = "";	// 标题 

			ListAdapter ada = bean.vtAdapters.lastElement();
			ToggleButton btn = (ToggleButton)findViewById(R.id.btn_right);
			if (ada.type == ListAdapter.emType.List) 
			{
				if (ada.finder.type == HouseFinder.Sale)
					title = "二手房";
				else if (ada.finder.type == HouseFinder.Lease)
					title = "租房";
				else
					title = "楼盘小区";
					
				btn.setVisibility(View.GONE);
			}
			else if (ada.type == ListAdapter.emType.RelateHAList)
			{
				title = "相关小区";
				btn.setVisibility(View.GONE);
			}
			else 
			{
				// Any level type other than List and RelateHAList is treated as a DetailAdapter.
				DetailAdapter dada = (DetailAdapter)ada;
				switch(dada.resulttype)
				{
				case 1:
					title = "二手房-详细";
					break;
				case 2:
					title = "租房-详细";
					break;
				case 3:
					title = "楼盘小区-详细";
					break;
				case 4:
					title = "行政区-详细";
					break;
				case 5:
					title = "道路-详细";
					break;
				default:
					title = "详细内容";
					break;
				}
				
				if (dada.resulttype == 1 || 
					dada.resulttype == 2 ||
					dada.resulttype == 3)
				{
					BookmarkBean bmbean = ConfigBean.Inst().bookmarkBean;
					btn.setVisibility(View.VISIBLE);
					btn.setChecked(bmbean.inBookmark(ConfigBean.Inst().get("cityjm"), dada.resulttype, dada.resultitem));
				}
				else 
				{
					btn.setVisibility(View.GONE);
				}
			}
			
			TextView tv = (TextView)findViewById(R.id.txt_title);
			tv.setText(title);
		}
	}
	
	void startResultCountAnimation() 
	{
		// Runs only at a single level with no slide in progress; otherwise the message is dropped
		// and the count text stays visible.
		if (!animating && bean.vtAdapters.size() == 1)
		{
			// Moves the count text up by its own height over 320 ms, then hides it when the slide
			// ends.
			TranslateAnimation tai = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f
				);
			tai.setDuration(320);
			tai.setInterpolator(new DecelerateInterpolator());
			tai.setAnimationListener(new Animation.AnimationListener() 
			{
				public void onAnimationStart(Animation animation) 
				{
					animating = true;
				}
				
				public void onAnimationRepeat(Animation animation) 
				{
					
				}
				
				public void onAnimationEnd(Animation animation) 
				{
					animating = false;
					findViewById(R.id.txt_resultcount).setVisibility(View.GONE);
				}
			});
			findViewById(R.id.txt_resultcount).startAnimation(tai);
		}
	}
	
	void updateResultCount() 
	{
		TextView tv = (TextView)findViewById(R.id.txt_resultcount);
		// Uses the first level's total, capped for display: 523 shows "400+", while 37 shows "37".
		tv.setText("共找到" + (bean.vtAdapters.elementAt(0).total > 400 ? "400+" : bean.vtAdapters.elementAt(0).total) + "条记录");
		tv.setVisibility(View.VISIBLE);
		
		// Each new count invalidates any hide message already queued, because those carry an older
		// flag value.
		++resultCountAnimationFlag;
		
		Message msg = Message.obtain();
		msg.arg1 = resultCountAnimationFlag;
		handler.sendMessageDelayed(msg, COUNT_SHOWTIME);
	}
	
	void onListItemClicked(int position) 
	{
		// The position is read against the top level, since both list views share this listener.
		ListAdapter ada = bean.vtAdapters.lastElement();
		if (ada.type == ListAdapter.emType.List)
		{
			ResultItem item = (ResultItem)ada.getItem(position);
			// A null item at a list position is the "more" row, which loads the next page into the
			// same level.
			if (item == null)
			{
				// 点击的是“更多”
				bean.loadMore();
			}
			else 
			{
				if (bean.searchDetail(item, ada.finder.type))
					showAdapter(bean.vtAdapters.lastElement());
			}
		}
		else if (ada.type == ListAdapter.emType.RelateHAList)
		{
			ResultItem item = (ResultItem)ada.getItem(position);
			if (bean.searchDetail(item, 3))
				showAdapter(bean.vtAdapters.lastElement());
		}
		else 
		{
			// 如果是道路详细里的楼盘列表
			DetailAdapter da = (DetailAdapter)ada;
			if (da.resulttype == 5)
			{
				// Position 0 of a road detail is the header row, so position p maps to relateItems
				// element p-1; for example, position 3 opens element 2.
				if (position > 0)
				{
					// 第一个被“附近小区”占用了
					StreetItem si = (StreetItem)da.resultitem;
					if (bean.searchDetail(si.relateItems.elementAt(position-1), 3))
						showAdapter(bean.vtAdapters.lastElement());
				}
			}
		}
	}
	
	void addPhoneBook(String phone, String name)
	{
		// Hands the number and name to the contact screen as extras "number" and "name".
		Intent in = new Intent(this, AddContactActivity.class);
		Bundle b = new Bundle();
		b.putString("number", phone);
		b.putString("name", name);
		in.putExtras(b);
		
		startActivity(in);
	}
	
	void sendSms(String phone, String title)
	{
		// Hands the number and the item name to the SMS screen as extras "number" and "title".
		Intent in = new Intent(this, SendSmsActivity.class);
		Bundle b = new Bundle();
		b.putString("number", phone);
		b.putString("title", title);
		in.putExtras(b);
		
		startActivity(in);
	}
}
