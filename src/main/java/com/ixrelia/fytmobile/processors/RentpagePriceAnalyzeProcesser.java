/*
 * Runs the rent price-analysis page: it fills the filter controls (city, district or neighborhood
 * keyword, sampling range, product type, area size) and keeps every edit in a mirror of the
 * application's stored condition. On the search command it turns that mirror into a query string
 * on the application object and a title map, copies it back into the stored condition, and
 * messages the handler. isGps picks the RentNav condition with coordinates and a Distance, rather
 * than the Rent condition with district or neighborhood plus nAreaRange. setViewControlListener
 * must run first, because it creates tmpCondition, which every other method reads. State is shared
 * through SharedPreferences keys, strRentParam/strRentNavParam, menuitem.RentTitle and
 * leasePriceReaultBean.
 */
package com.ixrelia.fytmobile.processors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelia.fytmobile.BusinesspagePriceResultView;
import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.activities.CityListActivity;
import com.ixrelia.fytmobile.animation.ViewChanger;
import com.ixrelia.fytmobile.beans.PriceResultBean;
import com.ixrelia.fytmobile.conditions.SearchCondition;
import com.ixrelia.fytmobile.fytclasses.TitleMap;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookMarkSettings;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkKey;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Implements the page-control contract: setViewControlListener wires listeners and builds the
 * initial parameters, changeControlDisplay pushes stored values back into the widgets, and
 * loadDelayControlData only checks that the references are present.
 */
public class RentpagePriceAnalyzeProcesser implements ViewControlInterface {
	
	private Activity activity = null;
	/**
	 * Receives BACK_LAST_PAGE from the return button and the two search messages sent after a
	 * successful search.
	 */
	private Handler handler   = null;
	/**
	 * Root for every findViewById lookup in this class, including those inside listeners that run
	 * long after setup.
	 */
	private ViewGroup page_view = null;
	/**
	 * Taken from activity.getApplication() in the constructor; it holds the city list, the
	 * preferences and editor, the query strings and the result bean.
	 */
	private FytApplication app = null;
	
	/**
	 * Flips between the result view and the settings panel; isConfigureShown records which one is
	 * showing, so the return button can close settings before it leaves the page.
	 */
	private ViewChanger viewSwitcher = null;
	private boolean     isConfigureShown = false;
	
	/**
	 * Chooses between the Rent and RentNav conditions, and decides whether range buttons write the
	 * int Distance or the string nAreaRange.
	 */
	private boolean isGps = false;
	
	/**
	 * Working copy of the stored condition; it is null until setViewControlListener runs, and its
	 * values reach the stored condition only through data.copy on a successful search.
	 */
	private ConditionSettings.UIData tmpCondition = null;

	/**
	 * Only stores references; no view work happens until setViewControlListener.
	 */
	public RentpagePriceAnalyzeProcesser(Activity activity,Handler handler,ViewGroup page_view,boolean isGps){
		this.activity = activity;
		this.page_view = page_view;
		this.handler   = handler;
		app = (FytApplication) activity.getApplication();
		this.isGps = isGps;
	}
	
	/**
	 * Builds a fresh adapter from getDistrictList(city, true) and replaces the district spinner's
	 * adapter, which drops whatever district was selected before.
	 */
	private void setDistrictSpinnerByCity(String city) {
		Spinner spinner = (Spinner) page_view.findViewById(R.id.ID_DistrictSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				page_view.getContext(), android.R.layout.simple_spinner_item,
				app.citylist.getDistrictList(city, true));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	/**
	 * Returns false at the first missing view or missing condition, so a false result can leave
	 * the page partly wired; it returns true after all listeners are set and the initial query
	 * strings and title map are built.
	 */
	@Override
	public boolean setViewControlListener() {
		if(app == null || activity == null || handler == null || page_view == null)
			return false;
		ConditionSettings.UIData    condition = null;
		if(!isGps)
			condition = app.getConditionSetting().getUIData(ConditionSettings.Type.Rent);
		else
			condition = app.getConditionSetting().getUIData(ConditionSettings.Type.RentNav);		
		
		//建立条件的临时副本，供属性分析后设置，点击"进行查询"前，不会更改App里的查询条件值
		if(condition == null)
			return false;
		
		tmpCondition = null;
		// From here on, all edits go to the mirror; the original stays in the local condition and
		// is captured later as data for the commit.
		tmpCondition = condition.mirror();
		
		Button btn_title_return_button = (Button) page_view.findViewById(R.id.id_businesspage_title_return_button);
		TextView txt_title_textview = (TextView) page_view.findViewById(R.id.id_businesspage_chageable_title_text);
		ImageButton btn_title_collection_button = (ImageButton) page_view.findViewById(R.id.id_businesspage_title_collection_button);
		
		if(btn_title_return_button == null  || txt_title_textview == null || btn_title_collection_button == null)
			return false;
		
		viewSwitcher = (ViewChanger) page_view.findViewById(R.id.viewChanger);		
		ImageButton btn_settings = (ImageButton) page_view.findViewById(R.id.id_settings_button);
		LinearLayout charviewLayout = (LinearLayout) page_view.findViewById(R.id.id_layout_charview);
		if(btn_settings == null || charviewLayout == null)
			return false;
		
		Button btn_BusinessRent_DistrictSearch = null;
		Button btn_BusinessRent_RegionSearch = null;
		
		btn_BusinessRent_DistrictSearch = (Button) page_view.findViewById(R.id.ID_BusinessRent_DistrictSearch);
		btn_BusinessRent_RegionSearch   = (Button) page_view.findViewById(R.id.ID_BusinessRent_Region_Search);
		RelativeLayout  area_select_district_layout = (RelativeLayout) page_view.findViewById(R.id.ID_BusinessRent_District_Layout);
		LinearLayout    area_select_region_layout = (LinearLayout) page_view.findViewById(R.id.ID_BusinessRent_Region_Layout);
		
		if(btn_BusinessRent_DistrictSearch == null || btn_BusinessRent_RegionSearch == null ||
				area_select_district_layout == null || area_select_region_layout == null)
			return false;

		//初始化城市选择的下拉列表
		ArrayAdapter<String> adapter = new ArrayAdapter<String>( page_view.getContext(), android.R.layout.simple_spinner_item, app.citylist.allCity);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spinner citySpinner = (Spinner) page_view.findViewById(R.id.ID_CitySpinner);
		citySpinner.setAdapter(adapter); 
		citySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
			boolean isInit = true;
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The first callback is the spinner's initial selection; skipping it keeps the
				// saved district chosen below from being replaced by a rebuilt list.
				if(isInit){
					isInit = false;
				}else{
					// The position indexes allCity because the adapter was built from that list; a
					// real city change rebuilds the districts and clears the neighborhood keyword,
					// since a keyword belongs to one city.
					String cityName = app.citylist.allCity.get(position);
					setDistrictSpinnerByCity(cityName);
					TextView txt_keywords = (TextView) page_view.findViewById(R.id.id_region_keywords);
					txt_keywords.setText("");
				}	
			}	            
	
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        	
	        }
	    });
		
	    // The lookup falls back in three steps: the rent-specific "city_rent" preference, then the
	    // general city-name preference, then the city list's name for a fixed code.
	    String city = app.sharedPreferences.getString("city_rent", app.sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, app.citylist.getCityName("qd")));
	    citySpinner.setSelection(app.citylist.allCity.indexOf(city));
	    
	    setDistrictSpinnerByCity(city);
		
		Spinner spinner = (Spinner) page_view.findViewById(R.id.ID_DistrictSpinner);
		String district = app.sharedPreferences.getString(SharedPreferencesStrings.STR_RENT_DISTRICT_NAME, null);
		String[] districts = app.citylist.getDistrictList(city, true);
		// Restores the saved district by name. If there is none, the first entry is used. If the
		// saved name is not in this city's list, the first entry is selected and index 0 is
		// persisted.
		if(district == null || district.length() ==0) { //不存在区名称
			district = districts[0];
			spinner.setSelection(0); //默认第一个区
		} else {
			int i = -1;
			for(int j = 0; j < districts.length; ++j) {
				if(districts[j].equals(district)) {
					i = j; 
					// Setting j to the length ends the loop after the first match; for districts
					// {A, B, C} and a saved name of B, i becomes 1.
					j = districts.length;
				}
			}
			//不存在选定的区时选第一个区
			if(i != -1)
				spinner.setSelection(i);
			else {
				spinner.setSelection(0);
				app.sharedPerferencesEditor.putInt(SharedPreferencesStrings.STR_RENT_DISTRICT, 0);
				app.sharedPerferencesEditor.commit();
			}	
		}
		
		TextView txt_keywords = (TextView) page_view.findViewById(R.id.id_region_keywords);
		Button btn_one_km = (Button) page_view.findViewById(R.id.ID_one_km);
		Button btn_two_km = (Button) page_view.findViewById(R.id.ID_two_km);
		Button btn_five_km = (Button) page_view.findViewById(R.id.ID_five_km);
		Button btn_local   = (Button) page_view.findViewById(R.id.ID_local);
		if(txt_keywords == null || btn_one_km == null || btn_two_km ==null || btn_five_km == null)
			return false;
		
		// GPS mode hides the district and neighborhood selectors, since the location comes from
		// coordinates.
		if(isGps) {
			LinearLayout settingsLayout = (LinearLayout) viewSwitcher.findViewById(R.id.id_layout_settings);
			ViewGroup locationLayer = (ViewGroup) settingsLayout.findViewById(R.id.location_layer);
			locationLayer.setVisibility(View.GONE);
		} else {
			// Ordinary mode opens the neighborhood panel only when the condition is not in
			// district mode and a neighborhood id was already chosen.
			if(!tmpCondition.isDistrict && tmpCondition.id != null && tmpCondition.id.length()!=0) 
				showCityArea(true); //显示小区搜索
		}
		
		//设置采样范围选项
		{
			int nLocationRange = 0;
			// GPS mode defaults Distance from 0 to 1000 and writes it back into the mirror.
			// Ordinary mode parses nAreaRange; a non-numeric value such as the local label leaves
			// 0, which setDistanceView shows as the local button.
			if(isGps) {
				if(tmpCondition.Distance == 0)
					tmpCondition.Distance = 1000;
				nLocationRange = tmpCondition.Distance;
			} else {
				try {
					nLocationRange = Integer.parseInt(tmpCondition.nAreaRange);
				} catch (Exception e) {
				}
			}
			setDistanceView(nLocationRange);
		}
		
		
		Button btn_BusinessRent_CommandSearch = (Button) page_view.findViewById(R.id.ID_BusinessRent_CommandSearch);
		if(btn_BusinessRent_CommandSearch == null)
			return false;
		
		//监听输入关键字的事件
		final ConditionSettings.UIData data = condition;
		// A keyword tap opens the neighborhood picker, checking the area fields first.
		txt_keywords.setOnClickListener(	new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showCitySearchActivity(data);		
			}
			
		});
		
		//监听其他控件的事件
		View.OnClickListener ButtonListener = new View.OnClickListener(){
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.id_businesspage_title_return_button:
					// The first press closes an open settings panel; only when settings are closed
					// does the handler leave the page.
					if(isConfigureShown) {
						isConfigureShown = false;
						viewSwitcher.showPreviousItem();
					} else
						handler.sendEmptyMessage(CommMessage.BACK_LAST_PAGE);
					break;
				case R.id.id_businesspage_title_collection_button:
					BookMarkSettings bookMarks = app.getBookMark();
					
					// Bookmarking acts only when a subtitle is present. The title "X-Y" with
					// subtitle "S" becomes "X/S/Y", so it relies on the title containing a hyphen.
					String strTitle = txt_title_textview.getText().toString();
					
					TextView txt_subTitle = (TextView) page_view.findViewById(R.id.id_sub_title_text);
					String strSubTitle = "";
					if( txt_subTitle != null)
						strSubTitle = txt_subTitle.getText().toString();
					
					if(strSubTitle.length() > 0) {
						strTitle = strTitle.substring(0,strTitle.indexOf("-"))+"/"+strSubTitle+"/"+strTitle.substring(strTitle.indexOf("-")+1);
						
						String strParam;
						// The stored query string is picked by mode; the RentNav type name
						// contains "Nav".
						if(tmpCondition.type.name().contains("Nav"))
							strParam = app.strRentNavParam;
						else
							strParam = app.strRentParam;
						
						BookmarkKey key = new BookmarkKey(strTitle,BookmarkStructure.Type.Rent,BookmarkStructure.BookmarkType.Normal);
						// Toggles the bookmark: delete when present, add otherwise; the icon and
						// toast change only when that call reports success.
						if(bookMarks.hasBookmark(key) )	{
							if( bookMarks.deleteBookmark(key) ) {
								btn_title_collection_button.setImageResource(R.drawable.uncollect);
								Toast.makeText(activity.getApplicationContext(), "删除收藏成功",Toast.LENGTH_SHORT).show();
							}
						} else {
							BookmarkStructure data = new BookmarkStructure();
							data.title = strTitle;
							data.type = BookmarkStructure.Type.Rent;
							data.param = strParam;
							// The supply class comes from the last slash segment, so for "X/S/Y"
							// it is converted from Y.
							data.supply = BookmarkStructure.convertSupplyClassFromCHS(strTitle.substring(strTitle.lastIndexOf('/')+1));
							if(isGps)
								data.bookmarkType = BookmarkStructure.BookmarkType.Gps_Analyze;
							else 
								data.bookmarkType = BookmarkStructure.BookmarkType.Normal;
							if(  bookMarks.addBookmark(data, false)) {
								btn_title_collection_button.setImageResource(R.drawable.collected);
								Toast.makeText(activity.getApplicationContext(), "加入收藏成功",Toast.LENGTH_SHORT).show();
							}
						}	
					}		
					
					break;	
				case R.id.ID_BusinessRent_DistrictSearch:
					// Switches to the district panel. When a neighborhood id is already set, it
					// also shows the area layout, hides the notice and repaints the range buttons
					// from Distance.
					showCityArea(false);
					if(tmpCondition.id != null && tmpCondition.id.length()!=0) {
						showAreaLayout(true);
						showNoticeLayout(false);
						setDistanceView(tmpCondition.Distance);
					}					
					break;
				case R.id.ID_BusinessRent_Region_Search:
					// Shows the neighborhood panel and lets setAreaSearchViewContent decide
					// whether the area layout or the notice is visible.
					showCityArea(true);
					setAreaSearchViewContent();
										
					setDistanceView(tmpCondition.Distance);
					break;
				case R.id.ID_one_km:
					// Each range button writes its value in the form the mode uses (int Distance
					// for GPS, string nAreaRange otherwise) and clears local mode.
					if(isGps)
						tmpCondition.Distance = 1000;
					else
						tmpCondition.nAreaRange = "1000";
					tmpCondition.isLocal = false;
					
					setDistanceView(1000);
					break;
				case R.id.ID_two_km:
					if(isGps)
						tmpCondition.Distance = 2000;
					else
						tmpCondition.nAreaRange = "2000";
					tmpCondition.isLocal = false;
					
					setDistanceView(2000);
					break;
				case R.id.ID_five_km:
					if(isGps)
						tmpCondition.Distance = 5000;
					else
						tmpCondition.nAreaRange = "5000";
					tmpCondition.isLocal = false;
					
					setDistanceView(5000);
					break;
				case R.id.ID_local:
					// GPS has no local range, so it falls back to 1000. Ordinary mode stores the
					// local label text, which later fails integer parsing and is treated as local.
					// Passing 0 highlights the local button.
					if(isGps)
						tmpCondition.Distance = 1000;
					else
						tmpCondition.nAreaRange = activity.getString(R.string.localComm);
					tmpCondition.isLocal = true;
					
					setDistanceView(0);
					break;
				case R.id.id_settings_button:
					// Toggles between result and settings; the return button reads this same flag.
					isConfigureShown = !isConfigureShown;
									
					if(isConfigureShown) {
						viewSwitcher.showNextItem();
					} else {					
						viewSwitcher.showPreviousItem();
					}
					break;
				case R.id.ID_BusinessRent_CommandSearch: //进行查询
									
					//根据选区界面设置选区信息
					if(!tmpCondition.type.name().contains("Nav")) {
						// Ordinary mode reads district versus neighborhood from which panel is
						// visible, and saves the district name and index before validation, so
						// they persist even if validation then stops the search.
						if(area_select_district_layout.isShown()) {
							tmpCondition.isDistrict = true;
							Spinner spinnerDistrict = (Spinner) page_view.findViewById(R.id.ID_DistrictSpinner);
							if( spinnerDistrict != null) {
								app.sharedPerferencesEditor.putString(SharedPreferencesStrings.STR_RENT_DISTRICT_NAME, (String) spinnerDistrict.getSelectedItem());
								app.sharedPerferencesEditor.putInt(SharedPreferencesStrings.STR_RENT_DISTRICT, spinnerDistrict.getSelectedItemPosition());
								app.sharedPerferencesEditor.commit();
							}
						} else
							tmpCondition.isDistrict = false;
					}
					Spinner ProductSpinner = (Spinner) page_view.findViewById(R.id.ID_ProductSpinner);								
					EditText txt_areaLow   = (EditText) page_view.findViewById(R.id.ID_AreasizeLow);
					EditText txt_areaHigh  = (EditText) page_view.findViewById(R.id.ID_AreasizeHight);
					if( ProductSpinner != null && txt_areaLow != null && txt_areaHigh != null) {
						//面积范围不正确时提示
						if(!isAreaConditionCorrect()){
							// An invalid area range breaks out of the switch, so nothing is sent
							// and the stored condition stays untouched.
							Toast.makeText(activity, activity.getText(R.string.sizeAreaErr), Toast.LENGTH_SHORT).show();
							break;
						}
						
						TitleMap titleMap = new TitleMap(TitleMap.Type.RENT);
						titleMap.put(TitleMap.keyType,"租赁");
						// Spinner ids 0, 1 and 2 map to the product codes 11, 21 and 22 and set
						// nProductType to match; any other id leaves both unchanged.
						switch((int)ProductSpinner.getSelectedItemId()) {
						case 0:
							tmpCondition.nProductType = 0;
							titleMap.put(TitleMap.keyProductType,"11");
							break;
						case 1:
							tmpCondition.nProductType = 1;
							titleMap.put(TitleMap.keyProductType,"21");
							break;
						case 2:
							tmpCondition.nProductType = 2;
							titleMap.put(TitleMap.keyProductType,"22");
							break;
						}
						
						//面积范围
						String strAreaLow = txt_areaLow.getText().toString();
						String strAreaHigh = txt_areaHigh.getText().toString();
						
						String areaRange = "", strCityName, strCityCode = "";
						// Both fields empty clears the range. Otherwise an empty side takes its
						// hint text. URLEncoder leaves "-" unchanged, so low 50 and high 120 give
						// "&arearange=50-120".
						if( (strAreaLow != null && strAreaLow.length() == 0) &&
							(strAreaHigh!= null && strAreaHigh.length() == 0	)) {
							//清空面积范围 条件
							areaRange = "";
							tmpCondition.areaLow  = "";
							tmpCondition.areaHigh = "";
						} else {
							//为空时使用Hint提示文字
							if(strAreaLow==null || strAreaLow.length()<=0) {
								strAreaLow = txt_areaLow.getHint().toString();
							} 
							tmpCondition.areaLow = strAreaLow;
							if(strAreaHigh==null || strAreaHigh.length()<=0) {
								strAreaHigh = txt_areaHigh.getHint().toString();
							}
							tmpCondition.areaHigh = strAreaHigh;
							areaRange="&arearange="+strAreaLow+java.net.URLEncoder.encode("-")+strAreaHigh;
							titleMap.put(TitleMap.keyAreaSizeLow, strAreaLow);
							titleMap.put(TitleMap.keyAreaSizeHigh, strAreaHigh);
						}
						
						//设置城市
						strCityName = app.sharedPreferences.getString("city_rent", activity.getString(R.string.str_qingdao));
						
						// The city shown in the spinner decides the name used here and the code
						// looked up from CityCodeMap.
						strCityName = citySpinner.getSelectedItem().toString();
						
						strCityCode = app.citylist.CityCodeMap.get(strCityName);
						
						//更新更多条件参数
						if(!tmpCondition.type.name().contains("Nav")) {
							// Ordinary mode rebuilds strRentParam from scratch. A saved district
							// index of 0 adds no region, and the indexOf guard stops a second
							// "&region" from being appended in the district branch below.
							app.strRentParam = "&producttype="+titleMap.get(TitleMap.keyProductType) + areaRange + "&city=" + strCityCode;
							if(app.sharedPreferences.getInt(SharedPreferencesStrings.STR_RENT_DISTRICT, 0) != 0) {
								String strDistrictcode = app.citylist.DistrictCodeMap.get(strCityName+app.sharedPreferences.getString(SharedPreferencesStrings.STR_RENT_DISTRICT_NAME, ""));
								if(app.strRentParam.indexOf("&region") == -1)
									app.strRentParam += ("&region="+ strDistrictcode);
							}
						} else {
							app.strRentNavParam = "&producttype="+titleMap.get(TitleMap.keyProductType) + areaRange + "&city=" + strCityCode;
						}
						 
						 // DecimalFormat "###.####" keeps at most four decimals and drops trailing
						 // zeros, so 120.123456 becomes "120.1235" and 36.5 stays "36.5".
						 if(tmpCondition.type.name().contains("Nav")) {
							    //计算GPS定位信息,默认1000M
							    DecimalFormat format = new DecimalFormat("###.####");
							    String strLongitude = format.format(tmpCondition.Longitude);
								String strLatitude = format.format(tmpCondition.Latitude);
																
								if(tmpCondition.Distance == 0)
									tmpCondition.Distance = 1000;
																
								// Integer division labels 2500 as "2KM", while 500 is shown as
								// "500M".
								if(tmpCondition.Distance > 999)
									titleMap.put(TitleMap.keyDistrictOrGPS,"GPS:"+strLongitude+","+strLatitude+"("+ (tmpCondition.Distance/1000) +"KM)");
								else
									titleMap.put(TitleMap.keyDistrictOrGPS,"GPS:"+strLongitude+","+strLatitude+"("+ tmpCondition.Distance +"M)");								  
								
								// The location parameter packs longitude, latitude and distance
								// with "|" separators, for example "&location=120.1235|36.5|1000".
								app.strRentNavParam += ("&location="+strLongitude+"|"+strLatitude+"|"+tmpCondition.Distance);				
						 } else {
							 if(area_select_district_layout.isShown()) {
									String strDistrict = app.sharedPreferences.getString(SharedPreferencesStrings.STR_RENT_DISTRICT_NAME, "");
									
									titleMap.put(TitleMap.keyDistrictOrGPS, strDistrict);
									int nIndex = app.sharedPreferences.getInt(SharedPreferencesStrings.STR_RENT_DISTRICT, 0);
									if(nIndex!=0)	{	
										String strDistrictcode = app.citylist.DistrictCodeMap.get(strCityName+strDistrict);
										((Spinner) page_view.findViewById(R.id.ID_DistrictSpinner)).getSelectedItem().toString();
										if(app.strRentParam.indexOf("&region") == -1)
								    		app.strRentParam += ("&region="+ strDistrictcode);
									}
							 } else {
							 		String strKeywords = txt_keywords.getText().toString();
							 		// An empty keyword shows an alert and stops the search.
							 		if(strKeywords == null || strKeywords.length() <= 0) {
							 			new AlertDialog.Builder(activity)
							 				.setTitle(app.getString(R.string.fyt_app_name))
							 				.setMessage("请输入要搜索的小区关键字！")
							 				.setPositiveButton("确定", null)
							 				.show();
							 			break;
							 		}
							 		//关键字与已选小区不一致时，先下载小区列表
									if(!strKeywords.equals(app.sharedPreferences.getString("selectedRentRegionName", "")) || 
										app.sharedPreferences.getString("selectedRentRegionID","").length()<=0) {
										String strCityCodeParam = app.citylist.CityCodeMap.get(strCityName);
										new BusinesspagePriceAnalyzeProcesser.DownloadRegionListTask(activity, tmpCondition).execute(new String[]{strCityCodeParam, strKeywords});
										break;
									}
									//将小区关键字信息转换为帖子位置信息	
									String strRegionID = app.sharedPreferences.getString("selectedRentRegionID", "");
									titleMap.put(TitleMap.keyDistrictOrGPS, strKeywords);
									
									int nLocation = 1000;
									
									// The range is parsed with a floor of 1000, and non-numeric
									// text falls back to 1000: "2000" gives 2000, "500" gives
									// 1000, and the local label gives 1000.
									try {
										if(Integer.parseInt(tmpCondition.nAreaRange)< 1000)
											nLocation = 1000;
										else
											nLocation = Integer.parseInt(tmpCondition.nAreaRange);
									} catch (Exception e1) {
										nLocation = 1000;
										e1.printStackTrace();
									}
									
									if(tmpCondition.isLocal) {
										tmpCondition.nAreaRange = activity.getString(R.string.localComm);
										titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords+"("+ activity.getString(R.string.localComm) +")");
										
										app.strRentParam += ("&ha="+ strRegionID);
									} else {
										// Only 1000, 2000 and 5000 get a distance suffix in the
										// title; for 3000 the title stays the bare keyword while
										// the parameter still carries 3000.
										switch(nLocation) {
										case 1000:
											tmpCondition.nAreaRange = "1000";
											titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords+"(1KM)");
											break;
										case 2000:
											tmpCondition.nAreaRange = "2000";
											titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords+"(2KM)");
											break;
										case 5000:
											tmpCondition.nAreaRange = "5000";
											titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords+"(5KM)");
											break;
										default:						
										}
									}
									
									app.strRentParam += ("&location="+ strRegionID +"|"+ nLocation);
							 }
						 }
						 
						 // This is the single point where the edits reach the stored condition;
						 // every early break above leaves it unchanged.
						 data.copy(tmpCondition);
						 
						 // Publishes the title map that the caption listener and
						 // changeControlDisplay read.
						 app.menuitem.RentTitle = titleMap;
						 
						 // Ordinary mode persists the city and the district spinner's selection,
						 // even when the neighborhood panel was used.
						 if(!tmpCondition.type.name().contains("Nav")) {
						 	//记下城市名称
						 	app.sharedPerferencesEditor.putString("city_rent", strCityName);
							//记下区名称
							Spinner spinnerDistrict = (Spinner) page_view.findViewById(R.id.ID_DistrictSpinner);							
							app.sharedPerferencesEditor.putInt(SharedPreferencesStrings.STR_RENT_DISTRICT, spinnerDistrict.getSelectedItemPosition());
							app.sharedPerferencesEditor.putString(SharedPreferencesStrings.STR_RENT_DISTRICT_NAME, spinnerDistrict.getSelectedItem().toString());
							app.sharedPerferencesEditor.commit();
						 }
						 
						 // The result bean receives the query string for the current mode before
						 // the handler is told to load results.
						 if( !isGps ) {
							 app.leasePriceReaultBean.setParam(app.strRentParam);
							 handler.sendEmptyMessage(1000000001);
						 } else {
							 app.leasePriceReaultBean.setParam(app.strRentNavParam);
							 handler.sendEmptyMessage(1000000004);
						 }
					}
					break;
				}
			}
		};
		
		btn_title_return_button.setOnClickListener(ButtonListener);
		btn_title_collection_button.setOnClickListener(ButtonListener);
			
		btn_settings.setOnClickListener(ButtonListener);
		
		btn_BusinessRent_DistrictSearch.setOnClickListener(ButtonListener);
		btn_BusinessRent_RegionSearch.setOnClickListener(ButtonListener);
		btn_BusinessRent_CommandSearch.setOnClickListener(ButtonListener);
		btn_one_km.setOnClickListener(ButtonListener);
		btn_two_km.setOnClickListener(ButtonListener);
		btn_five_km.setOnClickListener(ButtonListener);
		btn_local.setOnClickListener(ButtonListener);		
					
		
		//设置条件初始内容
		TitleMap titleMap = new TitleMap(TitleMap.Type.RENT);
		titleMap.put(TitleMap.keyType,"租赁");
		switch(tmpCondition.nProductType) {
		case 0:
			titleMap.put(TitleMap.keyProductType,"11");
			break;
		case 1:
			titleMap.put(TitleMap.keyProductType,"21");
			break;
		case 2:
			titleMap.put(TitleMap.keyProductType,"22");
			break;
		}
		
		//租赁面积
		EditText txt_areaLow = (EditText) page_view.findViewById(R.id.ID_AreasizeLow);
		EditText txt_areaHigh = (EditText) page_view.findViewById(R.id.ID_AreasizeHight);
		
		// If both bounds are set they are used. If only one is set, the other comes from its field
		// text or else its hint. If neither is set, no area range is added.
		String strAreaLow = tmpCondition.areaLow;
		String strAreaHigh = tmpCondition.areaHigh;
		
		String areaRange = "";
		if(strAreaLow.length()!=0 && strAreaHigh.length()!=0) {
			areaRange="&arearange="+strAreaLow+java.net.URLEncoder.encode("-")+strAreaHigh;
			titleMap.put(TitleMap.keyAreaSizeLow, strAreaLow);
			titleMap.put(TitleMap.keyAreaSizeHigh, strAreaHigh);
		} else {
			if(strAreaLow.length()!=0||strAreaHigh.length()!=0) {
				if(strAreaLow.length()==0) {
					strAreaLow = txt_areaLow.getText().toString();
					if(strAreaLow==null || strAreaLow.length()==0) {
						strAreaLow = txt_areaLow.getHint().toString();
					} 
				}
				
				if(strAreaHigh.length()==0) {
					strAreaHigh = txt_areaHigh.getText().toString();
					if(strAreaHigh==null || strAreaHigh.length()==0) {
						strAreaHigh = txt_areaHigh.getHint().toString();
					} 
				}
				areaRange="&arearange="+strAreaLow+java.net.URLEncoder.encode("-")+strAreaHigh;
				titleMap.put(TitleMap.keyAreaSizeLow, strAreaLow);
				titleMap.put(TitleMap.keyAreaSizeHigh, strAreaHigh);
			}
		}
		
		//城市信息
		String strCityName = app.sharedPreferences.getString("city_rent", activity.getString(R.string.str_qingdao));
		
		String strCityCode = app.citylist.CityCodeMap.get(strCityName);
		
		//更新更多条件参数
		app.strRentParam = "&producttype="+titleMap.get(TitleMap.keyProductType) + areaRange + "&city=" + strCityCode;
		app.strRentNavParam = "&producttype="+titleMap.get(TitleMap.keyProductType) + areaRange + "&city=" + strCityCode;
		
		// The mirror's type is forced to match the mode, and the "Nav" checks that follow depend
		// on this.
		if(isGps) {
			tmpCondition.type = ConditionSettings.Type.RentNav;
			if(tmpCondition.Distance == 0)
				tmpCondition.Distance = 1000;
		} else {
			tmpCondition.type = ConditionSettings.Type.Rent;
		} 
	
		if(tmpCondition.type.name().contains("Nav")) {
		    //计算GPS定位信息,默认1000M
		    DecimalFormat format = new DecimalFormat("###.####");
		    String strLongitude = format.format(tmpCondition.Longitude);
			String strLatitude = format.format(tmpCondition.Latitude);
			
			if(tmpCondition.Distance == 0)
				tmpCondition.Distance = 1000;
			
			if(tmpCondition.Distance > 999)
				titleMap.put(TitleMap.keyDistrictOrGPS,"GPS:"+strLongitude+","+strLatitude+"("+ (tmpCondition.Distance/1000) +"KM)");
			else
				titleMap.put(TitleMap.keyDistrictOrGPS,"GPS:"+strLongitude+","+strLatitude+"("+ tmpCondition.Distance +"M)");								  
			
			app.strRentNavParam += ("&location="+strLongitude+"|"+strLatitude+"|"+tmpCondition.Distance);				
			
		} else {
			 //关键字查询参数
			 if(tmpCondition.strKeywords==null || tmpCondition.strKeywords.length() <= 0 || !tmpCondition.strKeyworksOfCity.equals(strCityCode)) {
				tmpCondition.isDistrict = true;
				tmpCondition.strKeywords = "";
				//更新保存的关键字名称
				app.sharedPerferencesEditor.putString("selectedRentRegionName", "");
				app.sharedPerferencesEditor.commit();
			 }
			 
			 if(tmpCondition.isDistrict) {
					String strDistrict = app.sharedPreferences.getString(SharedPreferencesStrings.STR_RENT_DISTRICT_NAME, "");
					
					titleMap.put(TitleMap.keyDistrictOrGPS, strDistrict);
					int nIndex = app.sharedPreferences.getInt(SharedPreferencesStrings.STR_RENT_DISTRICT, 0);
					// A region is added only for a nonzero saved index and a non-empty code from
					// DistrictCodeMap.
					if(nIndex != 0) {	
						String strDistrictcode = app.citylist.DistrictCodeMap.get(strCityName+strDistrict);
					    if(strDistrictcode!=null && strDistrictcode.length() > 0)
					    	app.strRentParam += ("&region="+ strDistrictcode);
					}
			 } else {
			 		String strKeywords = tmpCondition.strKeywords;
					// The keyword is used only if it still matches the saved neighborhood name and
					// an id exists; otherwise no location parameter is added.
					if(strKeywords.equals( app.sharedPreferences.getString("selectedRentRegionName","")) &&	
							app.sharedPreferences.getString("selectedRentRegionID","").length()>0) {					
							String strRegionID = app.sharedPreferences.getString("selectedRentRegionID", "");
							titleMap.put(TitleMap.keyDistrictOrGPS, strKeywords);
							
							int nLocation = 1000;
							
							try {
								if(Integer.parseInt(tmpCondition.nAreaRange)<1000)
									nLocation = 1000;
								else
									nLocation = Integer.parseInt(tmpCondition.nAreaRange);
								
							} catch (Exception e1) {
								nLocation = 1000;
								e1.printStackTrace();
							}
							
							// Unlike the search click, local mode here adds only "&ha=", and the
							// location parameter is appended only for numeric ranges.
							if(tmpCondition.isLocal) {
								titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords+"("+ activity.getString(R.string.localComm) +")");
								
								app.strRentParam += ("&ha="+ strRegionID);
							} else {
								switch(nLocation) {
								case 1000:
									titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords+"(1KM)");
									break;
								case 2000:
									titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords+"(2KM)");
									break;
								case 5000:
									titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords+"(5KM)");
									break;
								default:						
								}
								app.strRentParam += ("&location="+ strRegionID +"|"+ nLocation);
							}
					}
			 }
		}
		
		// When no district, GPS or keyword text was set, the title falls back to the saved city
		// name.
		String text = titleMap.get(TitleMap.keyDistrictOrGPS);
		if(text==null || text.length()==0)
			titleMap.put(TitleMap.keyDistrictOrGPS, app.sharedPreferences.getString("city_rent", activity.getString(R.string.str_qingdao)));
		
		app.menuitem.RentTitle = titleMap;
		
		BusinesspagePriceResultView view = (BusinesspagePriceResultView)page_view.findViewById(R.id.id_businesspage_resultview);
		if(view != null) {
			// Each caption change resets the main title from the title map entry for that caption
			// and the subtitle. It also rebuilds the "X/S/Y" bookmark key, so the collect icon
			// reflects whether this view is bookmarked.
			view.setCaptionListener(new BusinesspagePriceResultView.CaptionChangeListener() {
				@Override
				public  void onCpationChanged(String caption) {
															
					TextView txt = (TextView) page_view.findViewById(R.id.id_businesspage_chageable_title_text);						
					String strTitle = app.menuitem.RentTitle.get(caption);
					String strSubTitle = app.menuitem.RentTitle.getSubTitle();
					if(txt != null)	txt.setText(strTitle);
					
					txt = (TextView) page_view.findViewById(R.id.id_sub_title_text);
					if(txt != null) {
						txt.setText(strSubTitle!=null?strSubTitle:"");
					}
					
					ImageButton btn_title_collection_button = (ImageButton) page_view.findViewById(R.id.id_businesspage_title_collection_button);					
					strTitle = strTitle.substring(0,strTitle.indexOf("-"))+"/"+strSubTitle+"/"+strTitle.substring(strTitle.indexOf("-")+1);
					
					BookmarkKey key = new BookmarkKey();
					key.type = BookmarkStructure.Type.Rent;
					key.title = strTitle;
					if(app.getBookMark().hasBookmark(key))
						btn_title_collection_button.setImageResource(R.drawable.collected);								
					else
						btn_title_collection_button.setImageResource(R.drawable.uncollect);								
				}
			});
		}			
		
		// Shows the area layout or the notice according to the mirror's location state.
		setAreaSearchViewContent();
		
		return true;
	}

	@Override
	public boolean changeControlDisplay() {
		if(app == null || activity == null || handler == null || page_view == null)
			return false;
		
		String localClsName = activity.getClass().getSimpleName();
		
		ConditionSettings.UIData    condition = null;
		if(!isGps)
			condition = app.getConditionSetting().getUIData(ConditionSettings.Type.Rent);
		else
			condition = app.getConditionSetting().getUIData(ConditionSettings.Type.RentNav);		

		if(condition == null)
			return false;
		
		// The result bean is created lazily and shares the application's menu items.
		if(app.leasePriceReaultBean == null) {
			app.leasePriceReaultBean = new PriceResultBean();
			app.leasePriceReaultBean.menuitems = app.menuitem;
		}
		
		//重新设定帖子参数
		if(tmpCondition.type.name().contains("Nav")) {
			app.leasePriceReaultBean.setParam( app.strRentNavParam );						
		} else {
			app.leasePriceReaultBean.setParam( app.strRentParam );
		}
		
		BusinesspagePriceResultView view = (BusinesspagePriceResultView)page_view.findViewById(R.id.id_businesspage_resultview);
		if(view != null)
			view.setParentView(page_view.findViewById(R.id.id_businesspage_resultview_parent));
		app.leasePriceReaultBean.setView(view, PriceResultBean.emPriceType.Lease);
		
		TextView txt = (TextView) page_view.findViewById(R.id.id_businesspage_chageable_title_text);	
		// The caption key passed here selects which title-map entry is shown first.
		if(txt != null)
			txt.setText(app.menuitem.RentTitle.get("总价"));
		
		txt = (TextView) page_view.findViewById(R.id.id_sub_title_text);
		if(txt != null) {
			txt.setText(app.menuitem.RentTitle.getSubTitle()!=null?app.menuitem.RentTitle.getSubTitle():"");
		}
		
		String strTitle = app.menuitem.RentTitle.get("总价");
		String strSubTitle = app.menuitem.RentTitle.getSubTitle();
		// Builds the same "X/S/Y" key as the caption listener, so the collect icon agrees with the
		// bookmark toggle.
		strTitle = strTitle.substring(0,strTitle.indexOf("-"))+"/"+strSubTitle+"/"+strTitle.substring(strTitle.indexOf("-")+1);
		ImageButton btn_title_collection_button = (ImageButton) page_view.findViewById(R.id.id_businesspage_title_collection_button);	
		BookmarkKey key = new BookmarkKey();
		key.type = BookmarkStructure.Type.Rent;
		key.title = strTitle;
		if(app.getBookMark().hasBookmark(key))
			btn_title_collection_button.setImageResource(R.drawable.collected);								
		else
			btn_title_collection_button.setImageResource(R.drawable.uncollect);		
		
		if(!tmpCondition.type.name().contains("Nav")) { //普通地图搜索
			
			Button btn_BusinessRent_DistrictSearch = null;
			Button btn_BusinessRent_RegionSearch = null;
			
			btn_BusinessRent_DistrictSearch = (Button) page_view.findViewById(R.id.ID_BusinessRent_DistrictSearch);
			btn_BusinessRent_RegionSearch   = (Button) page_view.findViewById(R.id.ID_BusinessRent_Region_Search);
			
			String strCityName = app.sharedPreferences.getString("city_rent", activity.getString(R.string.str_qingdao));
			// This district list puts the city name at position 0 and the districts after it,
			// which is why a saved index of 0 adds no region.
			ArrayList<String> SpinnerData = new ArrayList<String>();
			SpinnerData.add(strCityName);
			
			if( app.citylist == null)
				return false;
			
			ArrayList<String> CityListData = app.citylist.DistrictListMap.get(strCityName);
			
			ListIterator<String> listIterator = CityListData.listIterator();
		     
		    while (listIterator.hasNext()){                
		    	SpinnerData.add(listIterator.next());
		    }
		    
		    ArrayAdapter<String> DistrictSpinnerAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_item,SpinnerData);
		    DistrictSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        
		    Spinner spinnerDistrict = (Spinner) page_view.findViewById(R.id.ID_DistrictSpinner);        
		    spinnerDistrict.setAdapter(DistrictSpinnerAdapter);
		    
		    int nIndex = app.sharedPreferences.getInt(SharedPreferencesStrings.STR_RENT_DISTRICT, 0);	  
		    String strSavedDistrictName = app.sharedPreferences.getString(SharedPreferencesStrings.STR_RENT_DISTRICT_NAME, "");
		    try {
		    	// The saved index is kept only if the name at that position matches the saved
		    	// name, ignoring case. An index past the end throws, which is caught and resets to
		    	// 0.
		    	String strDistrictName =  (String) spinnerDistrict.getItemAtPosition(nIndex);
		    	if( !strDistrictName.equalsIgnoreCase(strSavedDistrictName) )
		    		nIndex = 0;
		   } catch (Exception e) {
		    	nIndex = 0;
				e.printStackTrace();
		   }
		    spinnerDistrict.setSelection(nIndex);
			    		    			    
		    RelativeLayout  area_select_district_layout = (RelativeLayout) page_view.findViewById(R.id.ID_BusinessRent_District_Layout);
		    LinearLayout    area_select_region_layout = (LinearLayout) page_view.findViewById(R.id.ID_BusinessRent_Region_Layout);
			if(area_select_district_layout == null || area_select_region_layout == null)
				return false;
		    
			
			// Panels and segmented button backgrounds follow isDistrict, the same layout
			// showCityArea produces.
			if(tmpCondition.isDistrict) {
				btn_BusinessRent_DistrictSearch.setBackgroundResource(R.drawable.btnleft);
			    	
		    	btn_BusinessRent_RegionSearch.setBackgroundResource(R.drawable.btnrightunclick);
			    	
				area_select_district_layout.setVisibility(View.VISIBLE);
				area_select_region_layout.setVisibility(View.GONE);
			} else {
				btn_BusinessRent_DistrictSearch.setBackgroundResource(R.drawable.btnleftunclick);
					    
				btn_BusinessRent_RegionSearch.setBackgroundResource(R.drawable.btnright);
				area_select_district_layout.setVisibility(View.GONE);
				area_select_region_layout.setVisibility(View.VISIBLE);
			}
			
			Spinner districtSpinner = (Spinner) page_view.findViewById(R.id.ID_DistrictSpinner);        
		    
			int nSpinnerItemIndex = 0;
			int nSpinnerItemSum = districtSpinner.getCount();
			
			int nSpinnerItemSaved = app.sharedPreferences.getInt(SharedPreferencesStrings.STR_RENT_DISTRICT,0);
			
			// A saved index equal to the item count passes this check, but getItemAtPosition then
			// throws and the selection stays 0.
			if(nSpinnerItemSaved > nSpinnerItemSum)
				nSpinnerItemIndex = 0;
			else {
				String strItemNameSaved = app.sharedPreferences.getString(SharedPreferencesStrings.STR_RENT_DISTRICT_NAME,activity.getString(R.string.str_qingdao));
				String strItemNameDisplay;
				try {
					strItemNameDisplay =  (String) districtSpinner.getItemAtPosition(nSpinnerItemSaved);
					if(strItemNameSaved.equalsIgnoreCase(strItemNameDisplay))
						nSpinnerItemIndex = nSpinnerItemSaved;
				} catch (Exception e1) {
				}
			}
			
			districtSpinner.setSelection(nSpinnerItemIndex);
		}
		
		Spinner spinner = (Spinner) page_view.findViewById(R.id.ID_ProductSpinner);
		EditText  txt_areaLow   = (EditText) page_view.findViewById(R.id.ID_AreasizeLow);
		EditText  txt_areaHigh  = (EditText) page_view.findViewById(R.id.ID_AreasizeHight);
		
		// Restores the product type, and from now on keeps the mirror in step with every spinner
		// change.
		spinner.setSelection(tmpCondition.nProductType);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				tmpCondition.nProductType = position;									
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
						
		txt_areaLow.setText(tmpCondition.areaLow);
		txt_areaHigh.setText(tmpCondition.areaHigh);
		
		txt_areaLow.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		txt_areaHigh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		if(!tmpCondition.type.name().contains("Nav")) {
			TextView txt_keywords = (TextView) page_view.findViewById(R.id.id_region_keywords);
			Button btn_one_km = (Button) page_view.findViewById(R.id.ID_one_km);
			Button btn_two_km = (Button) page_view.findViewById(R.id.ID_two_km);
			Button   btn_five_km = (Button) page_view.findViewById(R.id.ID_five_km);
			Button btn_local   = (Button) page_view.findViewById(R.id.ID_local);
			
			// The keyword field shows the last neighborhood name saved by onCitySearchListResult.
			txt_keywords.setText(app.sharedPreferences.getString("selectedRentRegionName", ""));
			
			// A range that is not a number, such as the local label, parses to 0 and highlights
			// the local button.
			int nLocationRange;
			try {
				nLocationRange = Integer.parseInt(tmpCondition.nAreaRange);
			} catch (Exception e) {
				nLocationRange = 0;
				e.printStackTrace();
			}
			setDistanceView(nLocationRange);
			// Ranges other than 1000, 2000 and 5000, or not a number such as the local label,
			// switch to local mode and store the local label.
			switch(nLocationRange) {
				case 1000:
				case 2000:
				case 5000:
					tmpCondition.isLocal = false;
					break;
				default:
					tmpCondition.isLocal = true;
					tmpCondition.nAreaRange = activity.getString(R.string.localComm);
					break;
			}
			
			
		}
					
		return true;
	}

	@Override
	public boolean loadDelayControlData() {
		if(app == null || activity == null || handler == null || page_view == null){
			return false;
		}
		return true;
	}
	
	public void showCitySearchActivity(ConditionSettings.UIData condition) {
	    // Opens the neighborhood picker for the selected city, passing the current keyword,
	    // product code and area bounds. An invalid area range shows a toast and stops.
	    Spinner spinner = (Spinner) page_view.findViewById(R.id.ID_ProductSpinner);								
		EditText  txt_areaLow   = (EditText) page_view.findViewById(R.id.ID_AreasizeLow);
		EditText  txt_areaHigh  = (EditText) page_view.findViewById(R.id.ID_AreasizeHight);

		TextView txt_keywords = (TextView) page_view.findViewById(R.id.id_region_keywords);
		
		if( spinner != null && txt_areaLow != null && txt_areaHigh != null) {
			//面积范围不正确时提示
			if(!isAreaConditionCorrect()){
				Toast.makeText(activity, activity.getText(R.string.sizeAreaErr), Toast.LENGTH_SHORT).show(); 
				return;
			}
			
			String strCityName;
			
			Intent inte = new Intent();
			inte.setClass(activity, CityListActivity.class);
			
			//开启小区选择
			Spinner CitySpinner = (Spinner) page_view.findViewById(R.id.ID_CitySpinner);
			strCityName =  CitySpinner.getSelectedItem().toString();
			inte.putExtra("type",SearchCondition.CONDITION_TYPE.TYPE_XIAOQU.name());			
			// The city code comes from the selected spinner city, so the picker searches the city
			// on screen.
			inte.putExtra("cityCode",app.citylist.getCityCode(strCityName));
			
			inte.putExtra("city", txt_keywords.getText().toString());
				
				TitleMap titleMap = new TitleMap(TitleMap.Type.BUSINESS);
				titleMap.put(TitleMap.keyType,"买卖");
				// Product spinner ids 0, 1 and 2 map to building types 11, 21 and 22, the same
				// codes used for the rent query.
				switch((int)spinner.getSelectedItemId()) {
				case 0:
					inte.putExtra("buildingtype", "11");
					break;
				case 1:
					inte.putExtra("buildingtype", "21");
					break;
				case 2:
					inte.putExtra("buildingtype", "22");
					break;
				}
				
				//面积范围
				String strAreaLow = txt_areaLow.getText().toString();
				String strAreaHigh = txt_areaHigh.getText().toString();
				//计算面积范围
				if(strAreaLow!=null && strAreaLow.length() > 0) {
					tmpCondition.areaLow = strAreaLow;
				} else 	{
					strAreaLow="10";
					
					tmpCondition.areaLow = "";
				}
				
				//计算面积范围
				if(strAreaHigh!=null && strAreaHigh.length() > 0) {
					tmpCondition.areaHigh = strAreaHigh;
				} else 	{
					strAreaHigh="2000";
					
					tmpCondition.areaHigh = "";
				}
				
				inte.putExtra("sizeLow",strAreaLow);
				inte.putExtra("sizeHeight",strAreaHigh);
					
				inte.putExtra("isRent", true);
						
				// Sets the application's terminate flag before the picker starts.
				app.terminate = true;	
					
				//开启选择
				activity.startActivityForResult(inte, 1);
		}	
	}
	
	/**
	 * Highlights exactly one range button. Only 1000, 2000 and 5000 match their own button; any
	 * other value, including 0 or 3000, highlights the local button.
	 */
	public void setDistanceView( int distance ) {
		Button btn_one_km = (Button) page_view.findViewById(R.id.ID_one_km);
		Button btn_two_km = (Button) page_view.findViewById(R.id.ID_two_km);
		Button btn_five_km = (Button) page_view.findViewById(R.id.ID_five_km);
		Button btn_local   = (Button) page_view.findViewById(R.id.ID_local);
		
		if(distance == 1000) {
			btn_local.setBackgroundResource(R.drawable.range_one_button_noselected_bg);
		
			btn_one_km.setBackgroundResource(R.drawable.range_two_button_selected_bg);
			btn_two_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
			btn_five_km.setBackgroundResource(R.drawable.range_five_button_noselected_bg);
		} else if(distance == 2000) {
			btn_local.setBackgroundResource(R.drawable.range_one_button_noselected_bg);
			
			btn_one_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
			btn_two_km.setBackgroundResource(R.drawable.range_two_button_selected_bg);
			btn_five_km.setBackgroundResource(R.drawable.range_five_button_noselected_bg);
		} else if(distance == 5000) {
			btn_local.setBackgroundResource(R.drawable.range_one_button_noselected_bg);
			
			btn_one_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
			btn_two_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
			btn_five_km.setBackgroundResource(R.drawable.range_five_button_selected_bg);
		} else {
			btn_local.setBackgroundResource(R.drawable.range_one_button_selected_bg);
			
			btn_one_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
			btn_two_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
			btn_five_km.setBackgroundResource(R.drawable.range_five_button_noselected_bg);

		}
	}

	/**
	 * Changes only visibility and the segmented button backgrounds; isDistrict is set from which
	 * panel is visible at search time.
	 */
	public void showCityArea(boolean isCity) {
		RelativeLayout  area_select_district_layout = (RelativeLayout) page_view.findViewById(R.id.ID_BusinessRent_District_Layout);
		LinearLayout    area_select_region_layout = (LinearLayout) page_view.findViewById(R.id.ID_BusinessRent_Region_Layout);
		
		Button btn_BusinessRent_DistrictSearch = (Button) page_view.findViewById(R.id.ID_BusinessRent_DistrictSearch);
		Button btn_BusinessRent_RegionSearch = (Button) page_view.findViewById(R.id.ID_BusinessRent_Region_Search);
		
		if(isCity) {
			btn_BusinessRent_DistrictSearch.setBackgroundResource(R.drawable.btnleftunclick);
			    	
			btn_BusinessRent_RegionSearch.setBackgroundResource(R.drawable.btnright);
			    	
			area_select_district_layout.setVisibility(View.GONE);
			area_select_region_layout.setVisibility(View.VISIBLE);
		} else {
			btn_BusinessRent_DistrictSearch.setBackgroundResource(R.drawable.btnleft);
				    	
			btn_BusinessRent_RegionSearch.setBackgroundResource(R.drawable.btnrightunclick);
					    	
			area_select_district_layout.setVisibility(View.VISIBLE);
			area_select_region_layout.setVisibility(View.GONE);				    
		}
	}
	
	/**
	 * Shows or hides the range area together with its separator view.
	 */
	public void showAreaLayout(boolean show) {
		ViewGroup areaLayout = (ViewGroup) page_view.findViewById(R.id.areaLayout);
		View view = page_view.findViewById(R.id.areaSprite);
		if(show) {
			view.setVisibility(View.VISIBLE);
			areaLayout.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
			areaLayout.setVisibility(View.GONE);
		}
	}
	
	public void showNoticeLayout(boolean show) {
		TextView tv = (TextView) page_view.findViewById(R.id.noticeText);
		if(show)
			tv.setVisibility(View.VISIBLE);
		else
			tv.setVisibility(View.GONE);
	}
	
	/**
	 * Applies a neighborhood picker result: it updates the keyword field and saved preferences,
	 * then sets the mirror's id, keyword, city code, coordinates and local mode. A null intent
	 * changes nothing.
	 */
	public void onCitySearchListResult(Intent data) {
		
		
		Spinner CitySpinner = (Spinner) page_view.findViewById(R.id.ID_CitySpinner);
		// The city is read before the result is applied, so the keyword is tied to the city
		// selected now.
		String strCityName = CitySpinner.getSelectedItem().toString();
		String strCityCode = app.citylist.CityCodeMap.get(strCityName);						

		if(data != null) {
			String name=data.getStringExtra("name");
			String id=data.getStringExtra("id");
			String lat=data.getStringExtra("lat");
			String lon=data.getStringExtra("log");
			Log.v( "search_result", name+"\n"+id+"\n"+lat+"\n"+lon);
			
			TextView txt_keywords = (TextView) this.page_view.findViewById(R.id.id_region_keywords);
			if(name==null || name.length() ==0)
				txt_keywords.setText("");
			else 
				txt_keywords.setText(name);
			
			// The saved-id keys depend on the hosting activity. Rent pages write
			// selectedRentRegionID and selectedRentRegionName, which the search click and
			// setViewControlListener compare against.
			if(this.activity.getClass().getSimpleName().contains("Business")) {//二手房情况
				((FytApplication) this.activity.getApplication()).sharedPerferencesEditor.putString("selectedRegionID", id).putString("selectedRegionName", name).commit();
				
				ConditionSettings.UIData    condition = ((FytApplication)this.activity.getApplication()).getConditionSetting().getUIData(ConditionSettings.Type.Business);
			} else {//出租房情况
				SharedPreferences.Editor editor = ((FytApplication) this.activity.getApplication()).sharedPerferencesEditor;
				editor.remove("selectedRentRegionID");
				editor.remove("selectedRentRegionName");
				
				editor.putString("selectedRentRegionID", id).putString("selectedRentRegionName", name).commit();
				
				ConditionSettings.UIData    condition = ((FytApplication)this.activity.getApplication()).getConditionSetting().getUIData(ConditionSettings.Type.Rent);
			}

			LinearLayout layout = (LinearLayout) page_view.findViewById(R.id.areaLayout);
			Button btn_one_km = (Button) page_view.findViewById(R.id.ID_one_km);
			Button btn_two_km = (Button) page_view.findViewById(R.id.ID_two_km);
			Button btn_five_km = (Button) page_view.findViewById(R.id.ID_five_km);
			Button btn_local   = (Button) page_view.findViewById(R.id.ID_local);
			
			// Without coordinates, ordinary mode zeroes the position while GPS mode keeps its own.
			// Both paths switch to local mode with the local label.
			if(lat==null || lon==null) {
				if(!isGps) {
					tmpCondition.Longitude = 0;
					tmpCondition.Latitude = 0;
				}
				tmpCondition.isLocal = true;
				tmpCondition.nAreaRange = this.activity.getString(R.string.localComm);
			} else {	
				tmpCondition.nAreaRange = this.activity.getString(R.string.localComm); 
				
				tmpCondition.isLocal = true;
				// Coordinates are parsed as floats, so text that is not a number throws a
				// NumberFormatException out of this method.
				tmpCondition.Latitude = Float.parseFloat(lat);
				tmpCondition.Longitude = Float.parseFloat(lon);
				
				btn_local.setBackgroundResource(R.drawable.range_one_button_selected_bg);
				
				btn_one_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
				btn_two_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
				btn_five_km.setBackgroundResource(R.drawable.range_five_button_noselected_bg);
			}
				
			tmpCondition.id = id;						
			// An empty name falls back to the city name. setAreaSearchViewContent checks for that
			// city-name value before showing the notice.
			if(name==null || name.length() ==0)
				tmpCondition.strKeywords = strCityName;
			else
				tmpCondition.strKeywords = name;
			
			tmpCondition.strKeyworksOfCity = strCityCode;
			
			setAreaSearchViewContent();
		
		}
	}
	
	/**
	 * 面积下限小于上限时返回true，输入为空时使用Hint提示文字
	 */
	public boolean isAreaConditionCorrect() {
		// Any failure returns false: text or hint that is not a number, or a missing hint. Equal
		// bounds also fail; low 80 and high 80 give false.
		boolean correct = false;
		try {
			EditText txt_areaLow = (EditText) this.page_view.findViewById(R.id.ID_AreasizeLow);
			EditText txt_areaHigh = (EditText) this.page_view.findViewById(R.id.ID_AreasizeHight);
			String strAreaLow,strAreaHigh;
			strAreaLow = txt_areaLow.getText().toString();
			strAreaHigh = txt_areaHigh.getText().toString();
			if (strAreaLow.length() == 0) {
				strAreaLow = txt_areaLow.getHint().toString();
			}
			if (strAreaHigh.length() == 0) {
				strAreaHigh = txt_areaHigh.getHint().toString();
			}
			if (Integer.parseInt(strAreaLow) < Integer.parseInt(strAreaHigh)) {
				correct = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return correct;
	}
	
	/**
	 * Reads the mirror's location state. An invalid location hides the range area, and shows the
	 * notice only for a real keyword that is not just the saved city name. A valid location shows
	 * the range area and hides the notice.
	 */
	public void setAreaSearchViewContent() {
		
		if(tmpCondition.isInvalidLocation()) {
			showAreaLayout(false);
			
			if(tmpCondition.strKeywords != null && tmpCondition.strKeywords.length()!=0 &&
				!tmpCondition.strKeywords.equals(app.sharedPreferences.getString("city_rent", activity.getString(R.string.str_qingdao))))
				showNoticeLayout(true);
		} else {
			showAreaLayout(true);
			showNoticeLayout(false);
		}
	}
}
