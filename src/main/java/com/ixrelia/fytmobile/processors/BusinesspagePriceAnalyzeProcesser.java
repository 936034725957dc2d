/*
 * Drives the search form of the business price-analysis page: it wires the page's buttons and
 * spinners to a working copy of the saved search condition, builds the request parameter strings
 * and title map that it stores on the application object, and asks the host handler to run the
 * search. setViewControlListener has to run before changeControlDisplay, because it creates
 * tmpCondition, which every later method reads and changes, and it builds the first parameters.
 * changeControlDisplay then passes the parameters to the shared price result bean and restores the
 * widgets from tmpCondition and shared preferences. A region search needs a residential-area pick
 * from CityListActivity (via onCitySearchListResult) or from DownloadRegionListTask's list; both
 * save the chosen name and id to preferences, and the next search press turns them into a location
 * or ha parameter. Edits reach the live condition only when a search is committed.
 */
package com.ixrelia.fytmobile.processors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.ixrelia.fytmobile.BusinesspagePriceResultView.CaptionChangeListener;
import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.activities.CityListActivity;
import com.ixrelia.fytmobile.animation.ViewChanger;
import com.ixrelia.fytmobile.beans.PriceResultBean;
import com.ixrelia.fytmobile.conditions.SearchCondition;
import com.ixrelia.fytmobile.fytclasses.TitleMap;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings.UIData;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookMarkSettings;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkKey;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure.BookmarkType;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.toolkit.NetworkTools;

import java.io.StringReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ListIterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Controller for one business price page. It holds no views of its own and looks each widget up in
 * page_view whenever it needs it.
 */
public class BusinesspagePriceAnalyzeProcesser implements ViewControlInterface{
	private Activity activity = null;
	private android.os.Handler handler = null;	
	private ViewGroup page_view = null;
	private FytApplication app = null;
	/**
	 * True while the settings panel of the ViewChanger is showing. The return button and the
	 * settings button both read and flip it, so the two stay in step.
	 */
	private boolean isConfigureShown = false;
	private ViewChanger    viewSwitcher=null;
	/**
	 * Chooses between the BusinessNav (GPS) condition and the Business condition. It also chooses
	 * whether range buttons write the integer Distance or the string nAreaRange, and which message
	 * id is sent after a search.
	 */
	private boolean isGps = false;
	/**
	 * Working copy of the live UIData, made by mirror() in setViewControlListener. Every button
	 * and dialog edits this copy, and conditionData.copy(tmpCondition) writes it back only when a
	 * search passes validation.
	 */
	private UIData tmpCondition = null;
	
	/**
	 * Only stores references. app comes from act.getApplication(), so the activity's application
	 * must be a FytApplication or the cast throws.
	 */
	public BusinesspagePriceAnalyzeProcesser(Activity act,Handler hd,ViewGroup page_view,boolean isgps)
	{
		activity = act;
		this.page_view = page_view;
		handler = hd;
		app = (FytApplication)act.getApplication();
		this.isGps = isgps;
	}
	
	/**
	 * Replaces the district spinner's adapter with the list that
	 * citylist.getDistrictList(cityName, true) returns. The new adapter drops any earlier
	 * selection, so callers set the selection again afterwards.
	 */
	private void setDistrictSpinnerByCity(String cityName){

		Spinner spinner = (Spinner)page_view.findViewById(R.id.ID_DistrictSpinner);
		ArrayAdapter<String> adpter = new ArrayAdapter<String>
								(page_view.getContext(), android.R.layout.simple_spinner_item,
								 app.citylist.getDistrictList(cityName,true));
		adpter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner.setAdapter(adpter);
	}
	
	
	/**
	 * Sets up the whole form: it reads the condition, fills the city and district spinners,
	 * restores the panel and range state, attaches one shared click listener, and builds the first
	 * title map and parameter strings. It returns false, leaving listeners unattached, when a
	 * required reference or view is missing.
	 */
	@Override 
	public boolean setViewControlListener()	{
		if(app == null || activity == null || handler == null || page_view == null) 
			return false;
		
		UIData condition = null;
		if(!isGps)
			condition = app.getConditionSetting().getUIData(ConditionSettings.Type.Business);
		else
			condition = app.getConditionSetting().getUIData(ConditionSettings.Type.BusinessNav);

		// Cleared before the null check, so a failed call leaves no stale working copy from an
		// earlier call.
		tmpCondition = null;
		
		if (condition == null)
			return false;
		// From here on the form works on the mirror, not on the live condition, so leaving the
		// page without searching discards the edits.
		tmpCondition = condition.mirror();
		
		
		final Button   btn_title_return_button = (Button)page_view.findViewById(R.id.id_businesspage_title_return_button);
		final TextView txt_title_textview = (TextView)page_view.findViewById(R.id.id_businesspage_chageable_title_text);
		final ImageButton    btn_title_collection_button = (ImageButton)page_view.findViewById(R.id.id_businesspage_title_collection_button);
		viewSwitcher = (ViewChanger)page_view.findViewById(R.id.viewChanger);

		// These early returns happen before any listener is attached, so a layout that lacks a
		// title view leaves the page inert and not half-wired.
		if(null == btn_title_return_button || null == txt_title_textview || null == btn_title_collection_button) 
			return false;
		
		ImageButton    btn_settings = (ImageButton)page_view.findViewById(R.id.id_settings_button);
		LinearLayout charviewLayout	=(LinearLayout)page_view.findViewById(R.id.id_layout_charview);
		if(null == btn_settings||null==charviewLayout)	return false;
		
		Button btn_BusinessRent_DistrictSearch = (Button)page_view.findViewById(R.id.ID_BusinessRent_DistrictSearch);
		Button btn_BusinessRent_RegionSearch = (Button)page_view.findViewById(R.id.ID_BusinessRent_Region_Search);
		RelativeLayout area_select_district_layout = (RelativeLayout)page_view.findViewById(R.id.ID_BusinessRent_District_Layout);
		LinearLayout area_select_region_layout = (LinearLayout)page_view.findViewById(R.id.ID_BusinessRent_Region_Layout);
		
		if(null == btn_BusinessRent_DistrictSearch ||
		   null == btn_BusinessRent_RegionSearch ||
		   null == area_select_district_layout ||
		   null == area_select_region_layout)	
			return false;
		
		ArrayAdapter<String> adpter = new ArrayAdapter<String>
				(page_view.getContext(), android.R.layout.simple_spinner_item,app.citylist.allCity);
		adpter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner citySpinner = (Spinner)page_view.findViewById(R.id.ID_CitySpinner);
		citySpinner.setAdapter(adpter);
		citySpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			boolean isInit = true;
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(isInit){
					isInit = false;
					return;
				}
					
				// When the user changes city, the district list is rebuilt for it and the region
				// keyword is cleared, because a region picked for the old city would not match the
				// new city code.
				String cityname = app.citylist.allCity.get(position);
				setDistrictSpinnerByCity(cityname);
				
				TextView txt_keywords = (TextView)page_view.findViewById(R.id.id_region_keywords);
				txt_keywords.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		// City lookup falls back in two steps: the business-specific "city_busi" entry, then the
		// general saved city name, then citylist.getCityName("qd").
		String city = app.sharedPreferences.getString("city_busi",
				app.sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, app.citylist.getCityName("qd")));
		citySpinner.setSelection(app.citylist.allCity.indexOf(city));
		setDistrictSpinnerByCity(city);
		
		Spinner spinner = (Spinner)page_view.findViewById(R.id.ID_DistrictSpinner);
		// Restores the saved district by name, not by index. If the name is not in the new list,
		// item 0 is selected and the saved index is reset to 0, so a later search adds no region
		// filter for a district from another city.
		String district = app.sharedPreferences.getString(SharedPreferencesStrings.STR_DISTRICT_NAME, null);
		String[] districts = app.citylist.getDistrictList(city, true);
		if(district==null || district.length()==0)
		{
			spinner.setSelection(0);
			district = districts[0];
		} else 
		{
			int id = -1;
			int len=districts.length;
			for ( int i=0;i<len;i++) {
				if(districts[i].equals(district)){
					id = i;
					break;
				}
			}
			if(id!=-1)
			{
				spinner.setSelection(id);
			} else {
				spinner.setSelection(0);
				app.sharedPerferencesEditor.putInt(SharedPreferencesStrings.STR_DISTRICT, 0);
				app.sharedPerferencesEditor.commit();
			}
		}

		TextView txt_keywords = (TextView)page_view.findViewById(R.id.id_region_keywords);
		Button   btn_one_km = (Button)page_view.findViewById(R.id.ID_one_km);
		Button   btn_two_km = (Button)page_view.findViewById(R.id.ID_two_km);
		Button   btn_five_km = (Button)page_view.findViewById(R.id.ID_five_km);
		Button   btn_local = (Button)page_view.findViewById(R.id.ID_local);

		if(txt_keywords == null || btn_one_km == null || btn_two_km == null ||
		   btn_five_km == null)
			return false;
		
		// GPS pages hide the whole location block. A non-GPS page opens on the region panel only
		// when the saved condition was a region search (isDistrict false) with a region id.
		LinearLayout settingsLayout=(LinearLayout)viewSwitcher.findViewById(R.id.id_layout_settings);
		if(this.isGps){
			ViewGroup locationLayer = (ViewGroup)settingsLayout.findViewById(R.id.location_layer);
			locationLayer.setVisibility(View.GONE);
		} else {
			if(!tmpCondition.isDistrict && tmpCondition.id!=null && tmpCondition.id.length()!=0)
				showCityArea(true);
		}

		// GPS mode defaults a zero Distance to 1000 metres. In non-GPS mode nAreaRange may hold
		// the localComm text, in which case parseInt throws, distance stays 0 and
		// setDistanceView(0) highlights the local button.
		int distance = 0;
		if(this.isGps)
		{
			if(tmpCondition.Distance == 0)
				tmpCondition.Distance = 1000;
			distance = tmpCondition.Distance;
		} else {
			try {distance = Integer.parseInt(tmpCondition.nAreaRange) ; } catch(Exception e) {}
		}
		
		setDistanceView(distance);
		
		// Final alias of the live condition, so the anonymous listeners below can write the
		// committed working copy back into it.
		final UIData conditionData = condition;
		// Tapping the keyword field opens CityListActivity through showCitySearchActivity, after
		// the area inputs pass validation.
		txt_keywords.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showCitySearchActivity(conditionData);
			}
		});
		
		Button btn_BusinessRent_CommandSearch = (Button)page_view.findViewById(R.id.ID_BusinessRent_CommandSearch);
		if(btn_BusinessRent_CommandSearch == null)
			return false;
		
		// One listener serves every button on the page and branches on the view id. It closes over
		// the local views found above, which is why those were null-checked before this point.
		OnClickListener ButtonListener = new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				switch (v.getId()) {
				case R.id.id_businesspage_title_return_button:
					// The return button first closes the settings panel if it is open. Only when
					// the panel is closed does it ask the handler to leave the page.
					if(isConfigureShown)
					{
						isConfigureShown = false;
						viewSwitcher.showPreviousItem();
					} else {
						handler.sendEmptyMessage(CommMessage.BACK_LAST_PAGE);
					}
					break;
				// Toggles a bookmark for the current result. The title "A-B" with subtitle "S"
				// becomes the key text "A/S/B". With an empty subtitle nothing happens. An
				// existing bookmark with that key is deleted; otherwise a new one is added with
				// the parameter string for the current mode.
				case R.id.id_businesspage_title_collection_button:
					BookMarkSettings bookMarks = app.getBookMark();
					String strTitle = txt_title_textview.getText().toString();
					TextView txt_subTitle = (TextView)page_view.findViewById(R.id.id_sub_title_text);
					String strSubTitle = "" ;
					if(txt_subTitle != null)
						strSubTitle = txt_subTitle.getText().toString();
					
					if(strSubTitle.length()>0){
						strTitle = strTitle.substring(0, strTitle.indexOf("-")) + "/" + strSubTitle +
								"/" + strTitle.substring(strTitle.indexOf("-") +1);
						BookmarkKey key = new BookmarkKey( strTitle , BookmarkStructure.Type.Business, BookmarkType.Normal);
						BookmarkStructure data = bookMarks.query(key); 
						String strParam = "";
						if(tmpCondition.type.name().contains("Nav")){
							strParam = app.strNavParam;
						} else {
							strParam = app.strParam;
						}
						if(data != null){
							boolean	isSuccess=bookMarks.deleteBookmark(key);
							if(isSuccess){
								btn_title_collection_button.setImageResource(R.drawable.uncollect);
								Toast.makeText(activity.getApplicationContext(), "删除收藏成功", Toast.LENGTH_SHORT).show();
							}
						}else{
							//保存至收藏夹
							data = new BookmarkStructure();
							data.type = BookmarkStructure.Type.Business;		
							data.title = strTitle;
							data.param = strParam;
							// The supply class comes from the text after the last '/', so for
							// "A/S/B" it is converted from "B".
							data.supply = BookmarkStructure.convertSupplyClassFromCHS(strTitle.substring(strTitle.lastIndexOf('/')+1));
							Log.v("mylog", "add bookmark: "+strTitle);
							if (isGps)
								data.bookmarkType = BookmarkType.Gps_Analyze;
							else
								data.bookmarkType = BookmarkType.Normal;
							
							boolean	isSuccess=bookMarks.addBookmark(data,false);
							if(isSuccess)	{
								btn_title_collection_button.setImageResource(R.drawable.collected);
								Toast.makeText(activity.getApplicationContext(), "加入收藏成功", Toast.LENGTH_SHORT).show();
							}					
						}	
					} 
					break;
				// Switches to the district panel. The area layout is shown again only when a
				// region id exists, so the range row keeps its last state otherwise.
				case R.id.ID_BusinessRent_DistrictSearch:
					showCityArea(false);
					if(tmpCondition.id!=null && tmpCondition.id.length()!=0){
						showAreaLayout(true);
						showNoticeLayout(false);
						setDistanceView(tmpCondition.Distance);
					}
					break;
				case R.id.ID_BusinessRent_Region_Search:
					showCityArea(true);
					setAreaSearchViewContent();
					setDistanceView(tmpCondition.Distance);
					break;
				// Range buttons write into the working copy only. In GPS mode "local" stores a
				// 1000 m Distance but still sets isLocal. setDistanceView(0) falls through to
				// highlighting the local button.
				case R.id.ID_local:
					if(isGps) tmpCondition.Distance = 1000;
					else tmpCondition.nAreaRange = activity.getString(R.string.localComm);
					tmpCondition.isLocal  = true;
					setDistanceView(0);
					break;
				case R.id.ID_one_km: 
					if(isGps) tmpCondition.Distance = 1000;
					else tmpCondition.nAreaRange = "1000";
					tmpCondition.isLocal  = false;
					setDistanceView(1000);
					break;
				case R.id.ID_two_km:
					if(isGps) tmpCondition.Distance = 2000;
					else tmpCondition.nAreaRange = "2000";
					tmpCondition.isLocal  = false;
					setDistanceView(2000);
					break;
				case R.id.ID_five_km:				
					if(isGps) tmpCondition.Distance = 5000;
					else tmpCondition.nAreaRange = "5000";
					tmpCondition.isLocal  = false;
					setDistanceView(5000);
					break;				
				// Committing a search: decide district or region mode, validate the area inputs,
				// map the product, build the area range, assemble strParam or strNavParam plus the
				// title map, copy the working condition back, save the choices, and notify the
				// handler. Any early break or return skips the copy-back and the notification.
				case R.id.ID_BusinessRent_CommandSearch:
				{
					if(!tmpCondition.type.name().contains("Nav")){
						if(area_select_district_layout.isShown())
						{
							tmpCondition.isDistrict  = true;
							Spinner spinnerDistrict = (Spinner)page_view.findViewById(R.id.ID_DistrictSpinner);
							if(spinnerDistrict != null){
								app.sharedPerferencesEditor.putString(SharedPreferencesStrings.STR_DISTRICT_NAME, 
										spinnerDistrict.getSelectedItem().toString())
										.putInt(SharedPreferencesStrings.STR_DISTRICT, spinnerDistrict.getSelectedItemPosition()).commit();
							}
						} else {
							tmpCondition.isDistrict  = false;
						}
					}
						
					Spinner spinner = (Spinner)page_view.findViewById(R.id.ID_ProductSpinner);
					EditText txt_areaLow = (EditText)page_view.findViewById(R.id.ID_AreasizeLow);
					EditText txt_areaHigh = (EditText)page_view.findViewById(R.id.ID_AreasizeHight);
					if(spinner == null || txt_areaLow == null || txt_areaHigh == null)
						break;
					
					// Blank fields are judged by their hints (see isAreaConditionCorrect). Failing
					// validation shows a toast and sends nothing.
					if(!isAreaConditionCorrect())
					{
						Toast.makeText(activity,activity.getText(R.string.sizeAreaErr), Toast.LENGTH_SHORT).show();
						break;
					}
					
					TitleMap titleMap = new TitleMap(TitleMap.Type.BUSINESS);
					titleMap.put(TitleMap.keyType, "买卖");	
					// Spinner item ids 0, 1 and 2 map to product codes "11", "21" and "22". Any
					// other id leaves nProductType unchanged and keyProductType unset, which then
					// appears as "null" in the parameter.
					switch((int)spinner.getSelectedItemId()){
					
					case 0:
						{
							tmpCondition.nProductType  = 0;
							titleMap.put(TitleMap.keyProductType, "11");
						}
						break;
					case 1:
						{
							tmpCondition.nProductType  = 1;
							titleMap.put(TitleMap.keyProductType, "21");
						}
						break;	
					case 2:						
						{
							tmpCondition.nProductType  = 2;
							titleMap.put(TitleMap.keyProductType, "22");	
						}
						break;	
					}
					
					String strAreaLow = txt_areaLow.getText().toString();
					String strAreaHigh = txt_areaHigh.getText().toString();
					String areaRange = "";
					// When either bound is filled, the blank one takes its field hint. URLEncoder
					// leaves "-" as it is, so low "50" with a high hint of "200" gives
					// "&arearange=50-200". With both blank, no range is sent and the stored bounds
					// are cleared.
					if((strAreaLow != null && strAreaLow.length() != 0) ||
							(strAreaHigh != null && strAreaHigh.length() != 0))
					{
						if(strAreaLow == null || strAreaLow.length() == 0 
								)
							strAreaLow = txt_areaLow.getHint().toString();
						
						tmpCondition.areaLow  = strAreaLow;
						if(strAreaHigh == null || strAreaHigh.length() == 0)
							strAreaHigh = txt_areaHigh.getHint().toString();
						
						tmpCondition.areaHigh  = strAreaHigh;
						
						titleMap.put(TitleMap.keyAreaSizeLow, strAreaLow);
						titleMap.put(TitleMap.keyAreaSizeHigh, strAreaHigh);
						areaRange = "&arearange=" + strAreaLow + 
						URLEncoder.encode("-") +strAreaHigh;
					}else
					{
						tmpCondition.areaLow = "";
						tmpCondition.areaHigh = "";
					}
					
					// GPS searches use the saved business city. Map searches use the city
					// spinner's current item, and both feed CityCodeMap to get the code.
					String strCityName = app.sharedPreferences.getString("city_busi", activity.getString(R.string.str_qingdao));
					if(!tmpCondition.type.name().contains("Nav"))
						strCityName=citySpinner.getSelectedItem().toString();
					String strCityCode = app.citylist.CityCodeMap.get(strCityName);	
					
					// The parameter string is rebuilt from scratch on each search, so region or
					// location parts appended by an earlier search do not carry over.
					if(!tmpCondition.type.name().contains("Nav")){
						app.strParam = "&producttype=" + titleMap.get(TitleMap.keyProductType) + areaRange + "&city=" + strCityCode;
					}else{
						app.strNavParam ="&producttype=" + titleMap.get(TitleMap.keyProductType) + areaRange + "&city=" + strCityCode;
					}
					
					if(tmpCondition.type.name().contains("Nav")) {
						// Coordinates keep at most four decimals. Distance is labelled in whole
						// kilometres by integer division when it is above 999, otherwise in
						// metres: 2000 gives "(2KM)", 1500 gives "(1KM)", 500 gives "(500M)". The
						// query adds "lon|lat|distance".
						DecimalFormat f = new DecimalFormat("###.####");
						String strLongitude = f.format(tmpCondition.Longitude);
						String strLatitude = f.format(tmpCondition.Latitude);
						if(tmpCondition.Distance == 0) tmpCondition.Distance = 1000;
						if(tmpCondition.Distance > 999)
							titleMap.put(TitleMap.keyDistrictOrGPS, "GPS:" + strLongitude + "," + 
									strLatitude + "(" + tmpCondition.Distance / 1000 + "KM)");
						else
							titleMap.put(TitleMap.keyDistrictOrGPS, "GPS:" + strLongitude + "," + 
									strLatitude + "(" + tmpCondition.Distance + "M)");
						app.strNavParam += "&location=" + strLongitude + "|" + strLatitude + "|" + tmpCondition.Distance;
					} else {
						// District mode labels the title with the spinner's district. A region
						// code is appended only for a non-zero saved index and only if the string
						// has no "&region" yet.
						if(((RelativeLayout)page_view.findViewById(R.id.ID_BusinessRent_District_Layout)).isShown()){	
							String strDistrict = app.sharedPreferences.getString(SharedPreferencesStrings.STR_DISTRICT_NAME, "");
							strDistrict = ((Spinner)page_view.findViewById(R.id.ID_DistrictSpinner)).getSelectedItem().toString();
							titleMap.put(TitleMap.keyDistrictOrGPS,strDistrict);
							if(app.sharedPreferences.getInt(SharedPreferencesStrings.STR_DISTRICT, 0) != 0){
	            				String strDistrictcode = app.citylist.DistrictCodeMap.get(strCityName + strDistrict);
	                			if(app.strParam.indexOf("&region") == -1)
	        						app.strParam += "&region=" + strDistrictcode;
	            			}				
						} else {							
							String strKeywords = txt_keywords.getText().toString();
							// Region mode with an empty keyword shows an alert and returns without
							// committing anything.
							if( strKeywords == null || strKeywords.length() <= 0){
								new AlertDialog.Builder(activity).
								setTitle(app.getString(R.string.fyt_app_name)).
		    					setMessage("请输入要搜索的小区关键字！")
		    					.setPositiveButton("确定",null)
		    					.show();
								return ;
							}
							String currentRegionName = app.sharedPreferences.getString("selectedRegionName", "");
							String currentRegionId=app.sharedPreferences.getString("selectedRegionID", "");
							// If the typed keyword is not the saved selected region, or no region
							// id is saved, the region list is downloaded first and this press ends
							// there. Picking an entry saves its name and id, so the next press
							// passes this check.
							if(!strKeywords.equals(currentRegionName) || currentRegionId.length()<=0)	{
								strCityCode = app.citylist.CityCodeMap.get(strCityName);
								new DownloadRegionListTask(activity, tmpCondition).execute(new String[]{strCityCode,strKeywords});								
								return;
							}
							String strRegionID = currentRegionId;
							titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords);
							// Turns nAreaRange into a radius in metres with a floor of 1000:
							// "2000" gives 2000, "500" gives 1000, and non-numeric text such as
							// localComm gives 1000 via the catch.
							int nLocation = 0;
            				try {
            					if( Integer.parseInt(tmpCondition.nAreaRange) < 1000 )
            						nLocation = 1000;
            					else
            						nLocation = Integer.parseInt(tmpCondition.nAreaRange);
            				} catch(Exception e) { nLocation = 1000; e.printStackTrace();}
							
							// A local search sends the region id as "&ha" with no radius.
							// Otherwise "&location=id|radius" is sent, and radii other than 1000,
							// 2000 or 5000 keep the plain keyword as the title.
							if(tmpCondition.isLocal)
							{
								tmpCondition.nAreaRange = activity.getString(R.string.localComm);
								titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords + "(" + activity.getString(R.string.localComm) + ")");
            					app.strParam += "&ha=" + strRegionID;
							} else {
								switch(nLocation)
								{
								case 1000: 
									tmpCondition.nAreaRange = "1000";
									titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords + "(1KM)");
								    break;
								case 2000:
									tmpCondition.nAreaRange = "2000";
									titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords + "(2KM)");
									break;
								case 5000:
									tmpCondition.nAreaRange = "5000";
									titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords + "(5KM)");
									break;
								}
								app.strParam += "&location=" + strRegionID + "|" + nLocation; 
							}
						}
					}
					// The title map is shared through app.menuitem, which the caption listener and
					// changeControlDisplay read later.
					app.menuitem.BusinessTitle = titleMap;
					
					// The only point where the working copy reaches the live condition, so only a
					// completed search changes what the next page load restores.
					conditionData.copy(tmpCondition);

					// Map searches save city, district index and district name, which the next
					// setViewControlListener and changeControlDisplay use to restore the spinners.
					if(!tmpCondition.type.name().contains("Nav")){
						app.sharedPerferencesEditor.putString("city_busi", strCityName);
						Spinner spinnerDistrict = (Spinner)page_view.findViewById(R.id.ID_DistrictSpinner);
						app.sharedPerferencesEditor.putInt(SharedPreferencesStrings.STR_DISTRICT, spinnerDistrict.getSelectedItemPosition());
						app.sharedPerferencesEditor.putString(SharedPreferencesStrings.STR_DISTRICT_NAME, spinnerDistrict.getSelectedItem().toString());
						app.sharedPerferencesEditor.commit();	
					}
					

					if(!isGps)
						handler.sendEmptyMessage(1000000001);
					else
						handler.sendEmptyMessage(1000000004);
				}
				 break;
				// The settings button toggles the panel flag and moves the ViewChanger forward or
				// back to match.
				case R.id.id_settings_button:
					isConfigureShown = !isConfigureShown;
					if(isConfigureShown)
					viewSwitcher.showNextItem();
					else
					{	
						viewSwitcher.showPreviousItem();	
					}
					break;	
				default:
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

		//选择产品类型
		TitleMap titleMap = new TitleMap(TitleMap.Type.BUSINESS);
		titleMap.put(TitleMap.keyType, "买卖");	
		switch(tmpCondition.nProductType){
			case 0:
				{
					titleMap.put(TitleMap.keyProductType, "11");
				}
					break;
			case 1:
				{
					titleMap.put(TitleMap.keyProductType, "21");
				}
					break;	
			case 2:						
				{
					titleMap.put(TitleMap.keyProductType, "22");	
				}
					break;	
		}
		
		EditText txt_areaLow = (EditText)page_view.findViewById(R.id.ID_AreasizeLow);
		EditText txt_areaHigh = (EditText)page_view.findViewById(R.id.ID_AreasizeHight);
		
		String strAreaLow = tmpCondition.areaLow;
		String strAreaHigh = tmpCondition.areaHigh;
		String areaRange = "";
		// Both bounds saved means they are used as they are. When only one is saved, the other
		// comes from its field text or else its hint. Neither saved means no area range. Both
		// fields must be non-null strings here.
		if(strAreaLow.length()!=0 && strAreaHigh.length()!=0){
			areaRange =  "&arearange=" + strAreaLow + URLEncoder.encode("-") + strAreaHigh;
			titleMap.put(TitleMap.keyAreaSizeLow, strAreaLow);
			titleMap.put(TitleMap.keyAreaSizeHigh, strAreaHigh);
		} else if (strAreaLow.length()!=0 || strAreaHigh.length()!=0) {
			if(strAreaLow.length()==0){
				strAreaLow = txt_areaLow.getText().toString();
				if(strAreaLow == null||strAreaLow.length() == 0)
					strAreaLow = txt_areaLow.getHint().toString();
			}
			if(strAreaHigh.length() ==0){
				strAreaHigh = txt_areaHigh.getText().toString();
				if(strAreaHigh == null||strAreaHigh.length() == 0)
					strAreaHigh = txt_areaHigh.getHint().toString();
			}

			areaRange =  "&arearange=" + strAreaLow + URLEncoder.encode("-") + strAreaHigh;
			titleMap.put(TitleMap.keyAreaSizeLow, strAreaLow);
			titleMap.put(TitleMap.keyAreaSizeHigh, strAreaHigh);
		}
		
		// Map mode uses the saved business city. GPS mode uses the general saved city name
		// instead.
		String strCityName =app.sharedPreferences.getString("city_busi", activity.getString(R.string.str_qingdao));	
		if(tmpCondition.type.name().contains("Nav"))	
			strCityName=app.sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, activity.getString(R.string.str_qingdao));
		String strCityCode = app.citylist.CityCodeMap.get(strCityName);
		

		app.strParam = "&producttype=" + titleMap.get(TitleMap.keyProductType) + areaRange + "&city=" + strCityCode;
		
		// A region is added only in district mode, for a non-zero saved district index and only once.
		if(tmpCondition.isDistrict && app.sharedPreferences.getInt(SharedPreferencesStrings.STR_DISTRICT, 0) != 0){
			String strDistrictcode = app.citylist.DistrictCodeMap.get(strCityName + app.sharedPreferences.getString(SharedPreferencesStrings.STR_DISTRICT_NAME, ""));
			if(app.strParam.indexOf("&region") == -1)
				app.strParam += "&region=" + strDistrictcode;
		}
		
		app.strNavParam = "&producttype=" + titleMap.get(TitleMap.keyProductType) + areaRange + "&city=" + strCityCode;

		// The condition type is set from isGps here, so the type checks below and in
		// changeControlDisplay follow the page's mode.
		if(isGps) {
			tmpCondition.type = ConditionSettings.Type.BusinessNav;
			if(tmpCondition.Distance == 0) tmpCondition.Distance = 1000;
		} else
			tmpCondition.type = ConditionSettings.Type.Business;
			
		// Falls back to district mode, clearing the keyword and the saved region name, when no
		// keyword is stored or the keyword belongs to another city: a stored city code "A" against
		// current code "B" triggers the reset.
		if(!tmpCondition.type.name().contains("Nav")){
			if(tmpCondition.strKeywords == null || tmpCondition.strKeywords.length()==0 ||
					!tmpCondition.strKeyworksOfCity.equals(strCityCode))	{
				tmpCondition.isDistrict  = true;
				tmpCondition.strKeywords = "";
				app.sharedPerferencesEditor.putString("selectedRegionName", "").commit();
			}
			if(tmpCondition.isDistrict )
			{		
				String strDistrict = app.sharedPreferences.getString(SharedPreferencesStrings.STR_DISTRICT_NAME, "");
				titleMap.put(TitleMap.keyDistrictOrGPS, strDistrict);
    			if(app.sharedPreferences.getInt(SharedPreferencesStrings.STR_DISTRICT, 0) != 0){
            		String strDistrictcode = app.citylist.DistrictCodeMap.get(strCityName + strDistrict);
            		if(strDistrictcode!=null && strDistrictcode.length()>0)
            			if(app.strParam.indexOf("&region") == -1)
            				app.strParam += "&region=" + strDistrictcode;
        			}
			} else {
				String strKeywords = tmpCondition.strKeywords;
				String currentRegionName = app.sharedPreferences.getString("selectedRegionName", "");
				String currentRegionId = app.sharedPreferences.getString("selectedRegionID", "");
				// A region title and a location or ha part are added only when the stored keyword
				// equals the saved region name and a region id is saved. Otherwise the title stays
				// empty and falls back to the city below.
				if(strKeywords.equals(currentRegionName) && currentRegionId.length()>0)	{
					String strRegionID = currentRegionId;
					titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords);
					int nLocation = 0;
    				try {
    					if( Integer.parseInt(tmpCondition.nAreaRange) < 1000 )
    						nLocation = 1000;
    					else
    						nLocation = Integer.parseInt(tmpCondition.nAreaRange);
    				} catch(Exception e) { nLocation = 1000; e.printStackTrace();}
					
					if(tmpCondition.isLocal)
					{
						titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords + "(" + activity.getString(R.string.localComm) + ")");
    					app.strParam += "&ha=" + strRegionID;
					} else {
						switch(nLocation)
						{
						case 1000: 
							titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords + "(1KM)");
						    break;
						case 2000:
							titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords + "(2KM)");
							break;
						case 5000:
							titleMap.put(TitleMap.keyDistrictOrGPS,strKeywords + "(5KM)");
							break;
						}
						app.strParam += "&location=" + strRegionID + "|" + nLocation; 
					}
				}
			}
		} else {
			// Same GPS title and location rules as in the search button, so the label and
			// strNavParam agree with what a search would send.
			DecimalFormat f = new DecimalFormat("###.####");
			String strLongitude = f.format(tmpCondition.Longitude);
			String strLatitude = f.format(tmpCondition.Latitude);
			if(tmpCondition.Distance == 0) tmpCondition.Distance = 1000;
			if(tmpCondition.Distance > 999)
				titleMap.put(TitleMap.keyDistrictOrGPS, "GPS:" + strLongitude + "," + 
						strLatitude + "(" + tmpCondition.Distance / 1000 + "KM)");
			else
				titleMap.put(TitleMap.keyDistrictOrGPS, "GPS:" + strLongitude + "," + 
						strLatitude + "(" + tmpCondition.Distance + "M)");
			
			app.strNavParam += "&location=" + strLongitude + "|" + strLatitude + "|" + tmpCondition.Distance;
			
		}
	
		String text=titleMap.get(TitleMap.keyDistrictOrGPS);
		// An empty place label falls back to the saved business city name.
		if(text==null || text.length()==0)	{
			titleMap.put(TitleMap.keyDistrictOrGPS, app.sharedPreferences.getString("city_busi",activity.getString(R.string.str_qingdao)));		
		}
		
		app.menuitem.BusinessTitle = titleMap;
		
		BusinesspagePriceResultView view = (BusinesspagePriceResultView)page_view.findViewById(R.id.id_businesspage_resultview);
		if(view != null){
			// Each time the result view changes caption, the header shows that caption's title and
			// subtitle. The bookmark icon is refreshed against the key in "A/S/B" form, the same
			// form the bookmark button uses.
			view.setCaptionListener(new CaptionChangeListener(){
				@Override
				public void onCpationChanged(String caption) {
					
					TextView txt = (TextView)page_view.findViewById(R.id.id_businesspage_chageable_title_text);
					String strTitle = app.menuitem.BusinessTitle.get(caption);
					String strSubTitle = app.menuitem.BusinessTitle.getSubTitle();
					if(txt != null)
					txt.setText(strTitle );
					
					TextView txt_subTitle = (TextView)page_view.findViewById(R.id.id_sub_title_text);
					if(txt_subTitle != null)
						txt_subTitle.setText(strSubTitle!= null ? strSubTitle : "");
					
					ImageButton btn_title_collection_button = (ImageButton)page_view.findViewById(R.id.id_businesspage_title_collection_button);
					
					strTitle = strTitle.substring(0, strTitle.indexOf("-")) + "/" + strSubTitle +
							"/" + strTitle.substring(strTitle.indexOf("-") +1);

					BookmarkKey key = new BookmarkKey( strTitle , BookmarkStructure.Type.Business, BookmarkType.Normal);
					
					if( app.getBookMark().hasBookmark(key))	{//已收藏时更换按钮样式
						btn_title_collection_button.setImageResource(R.drawable.collected);
					}else{
						btn_title_collection_button.setImageResource(R.drawable.uncollect);
					}
				}			
			});
		}	
		
		// Shows either the range row or the notice, based on the restored location and keyword.
		setAreaSearchViewContent();
		
		return true;
	}
	
	/**
	 * Opens CityListActivity to pick a residential area. It validates the size fields first, then
	 * passes the product code and size bounds. Blank sizes are sent as "10" and "2000" while the
	 * working condition stores empty strings, so the defaults do not stick to later searches.
	 */
	public void showCitySearchActivity(UIData condition){
		Spinner spinner = (Spinner)page_view.findViewById(R.id.ID_ProductSpinner);
		EditText txt_areaLow = (EditText)page_view.findViewById(R.id.ID_AreasizeLow);
		EditText txt_areaHigh = (EditText)page_view.findViewById(R.id.ID_AreasizeHight);
		TextView txt_keywords = (TextView)page_view.findViewById(R.id.id_region_keywords);
		
		if(spinner == null || txt_areaLow == null || txt_areaHigh == null)
			return ;
		
		if(!isAreaConditionCorrect())
		{
			Toast.makeText(activity,activity.getText(R.string.sizeAreaErr), Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent inte = new Intent();
		inte.setClass(activity, CityListActivity.class);	
		
		Spinner citySpinner = (Spinner)page_view.findViewById(R.id.ID_CitySpinner);
		String city = citySpinner.getSelectedItem().toString();
		
		// The current keyword text is sent under the extra name "city", and the city code comes
		// from the city spinner's selected item.
		inte.putExtra("type", SearchCondition.CONDITION_TYPE.TYPE_XIAOQU.name());	
		inte.putExtra("cityCode", app.citylist.getCityCode(city));
		inte.putExtra("city", txt_keywords.getText().toString());
		
		switch((int)spinner.getSelectedItemId()){
			case 0:
				{
					inte.putExtra("buildingtype", "11");				
				}
				
				break;
			case 1:
				{
					inte.putExtra("buildingtype", "21");				
				}
				
				break;
			case 2:
				{
					inte.putExtra("buildingtype", "22");
				}
				break;	
		}
		
		String strAreaLow = txt_areaLow.getText().toString();
		String strAreaHigh = txt_areaHigh.getText().toString();

		if(strAreaLow != null && strAreaLow.length() > 0)
			tmpCondition.areaLow  = strAreaLow;
		else{
			strAreaLow = "10";
			tmpCondition.areaLow  = "";
		}

		if(strAreaHigh != null&& strAreaHigh.length() > 0 )
			tmpCondition.areaHigh  = strAreaHigh;
		else {
			strAreaHigh = "2000";
			tmpCondition.areaHigh  ="";
		}		
		
		inte.putExtra("sizeLow", strAreaLow);
		inte.putExtra("sizeHeight", strAreaHigh);
		
		// Sets the application's terminate flag, then starts the list with request code 1.
		app.terminate = true;
		activity.startActivityForResult(inte, 1);
	}
	
	/**
	 * Highlights exactly one range button. Only 1000, 2000 and 5000 select a kilometre button; any
	 * other value, including 0, highlights the local button.
	 */
	public void setDistanceView(int distance){
		
		Button   btn_one_km = (Button)page_view.findViewById(R.id.ID_one_km);
		Button   btn_two_km = (Button)page_view.findViewById(R.id.ID_two_km);
		Button   btn_five_km = (Button)page_view.findViewById(R.id.ID_five_km);
		Button   btn_local = (Button)page_view.findViewById(R.id.ID_local);
		
		if(distance == 1000) {
			btn_local.setBackgroundResource(R.drawable.range_one_button_noselected_bg);
			btn_one_km.setBackgroundResource(R.drawable.range_two_button_selected_bg);
			btn_two_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
			btn_five_km.setBackgroundResource(R.drawable.range_five_button_noselected_bg);
		} else
		if(distance == 2000)	{
			btn_local.setBackgroundResource(R.drawable.range_one_button_noselected_bg);
			btn_one_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
			btn_two_km.setBackgroundResource(R.drawable.range_two_button_selected_bg);
			btn_five_km.setBackgroundResource(R.drawable.range_five_button_noselected_bg);
		} else
		if(distance == 5000)	{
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
	 * true shows the region (keyword) panel and marks the right tab; false shows the district
	 * panel and marks the left tab.
	 */
	public void showCityArea(boolean isCity){
		RelativeLayout area_select_district_layout = (RelativeLayout)page_view.findViewById(R.id.ID_BusinessRent_District_Layout);
		LinearLayout area_select_region_layout = (LinearLayout)page_view.findViewById(R.id.ID_BusinessRent_Region_Layout);
		Button btn_BusinessRent_DistrictSearch = (Button)page_view.findViewById(R.id.ID_BusinessRent_DistrictSearch);
		Button btn_BusinessRent_RegionSearch = (Button)page_view.findViewById(R.id.ID_BusinessRent_Region_Search);
		
		if(isCity)
		{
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
	 * Shows or hides the range row and its separator view together.
	 */
	public void showAreaLayout(boolean show){
		ViewGroup areaLayout = (ViewGroup)page_view.findViewById(R.id.areaLayout);
		View view = page_view.findViewById(R.id.areaSprite);
		if(show)
		{
			view.setVisibility(View.VISIBLE);
			areaLayout.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
			areaLayout.setVisibility(View.GONE);
		}
	}
	
	public void showNoticeLayout(boolean show){
		TextView tv = (TextView)page_view.findViewById(R.id.noticeText);
		if(show) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Refreshes the page from the state setViewControlListener built. It dereferences
	 * tmpCondition, so it needs that call to have run and succeeded first.
	 */
	@Override
	public boolean changeControlDisplay() {  					
		
		if(app == null || activity == null || handler == null || page_view == null) 
			return false;
		
		UIData condition = null;
		if(!isGps)
			condition = app.getConditionSetting().getUIData(ConditionSettings.Type.Business);
		else
			condition = app.getConditionSetting().getUIData(ConditionSettings.Type.BusinessNav);
		
		if(condition == null)
			return false;
		
		// The price result bean is created once and kept on the application, sharing the same menu
		// item and its title map.
		if(app.salePriceResultBean == null){
			app.salePriceResultBean = new PriceResultBean();
			app.salePriceResultBean.menuitems = app.menuitem;
		}
		// GPS pages query with strNavParam and map pages with strParam.
		if(!tmpCondition.type.name().contains("Nav"))
		app.salePriceResultBean.setParam(app.strParam);
		else
		app.salePriceResultBean.setParam(app.strNavParam);		
		
		BusinesspagePriceResultView view = (BusinesspagePriceResultView)
		page_view.findViewById(R.id.id_businesspage_resultview);
		if(view != null)
			view.setParentView(page_view.findViewById(R.id.id_businesspage_resultview_parent));
		app.salePriceResultBean.setView(view,PriceResultBean.emPriceType.Sale);
		
		TextView txt = (TextView)page_view.findViewById(R.id.id_businesspage_chageable_title_text);
		if(txt != null)
			txt.setText(app.menuitem.BusinessTitle.get("总价"));
		
		TextView txt_subTitle = (TextView)page_view.findViewById(R.id.id_sub_title_text);
		if(txt_subTitle != null)
		txt_subTitle.setText(app.menuitem.BusinessTitle.getSubTitle() != null ? app.menuitem.BusinessTitle.getSubTitle() : "");
		
		// Rebuilds the bookmark key in "A/S/B" form from the total-price caption so the icon shows
		// whether this result is already saved.
		String strTitle = app.menuitem.BusinessTitle.get("总价");
		String strSubTitle = app.menuitem.BusinessTitle.getSubTitle();
		strTitle = strTitle.substring(0, strTitle.indexOf("-")) + "/" + strSubTitle +
				"/" + strTitle.substring(strTitle.indexOf("-") +1);
		BookmarkKey key = new BookmarkKey( strTitle , BookmarkStructure.Type.Business, BookmarkType.Normal);
		
		ImageButton btn_title_collection_button = (ImageButton)page_view.findViewById(R.id.id_businesspage_title_collection_button);
		
		if( app.getBookMark().hasBookmark(key))	{//已收藏时更换按钮样式
			btn_title_collection_button.setImageResource(R.drawable.collected);
		}else{
			btn_title_collection_button.setImageResource(R.drawable.uncollect);
		}
		
		if(!tmpCondition.type.name().contains("Nav"))	{	
			Button btn_BusinessRent_DistrictSearch = (Button)page_view.findViewById(R.id.ID_BusinessRent_DistrictSearch);
			Button btn_BusinessRent_RegionSearch = (Button)page_view.findViewById(R.id.ID_BusinessRent_Region_Search);
			
			//初始化区县数据
			String strCityName = app.sharedPreferences.getString("city_busi", activity.getString(R.string.str_qingdao));
			
			// Builds the district list with the city name as item 0, followed by the city's
			// districts from DistrictListMap.
			ArrayList<String> SpinnerData = new ArrayList<String>();
			SpinnerData.add(strCityName);
			
			if(app.citylist == null) return false;
			
			ListIterator<String> listIterator = app.citylist.DistrictListMap.get(strCityName).listIterator();
			while(listIterator.hasNext())
				SpinnerData.add(listIterator.next());
			
			ArrayAdapter<String> DistrictSpinnerAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_item, SpinnerData);
			DistrictSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinnerDistrict = (Spinner)page_view.findViewById(R.id.ID_DistrictSpinner);
			spinnerDistrict.setAdapter(DistrictSpinnerAdapter);
			
			// The saved index is kept only if the item there matches the saved name, ignoring
			// case. For example, saved index 3 with name "X" selects 3 only when item 3 is "X". An
			// out-of-range index throws and is caught, giving 0.
			int nIndex = app.sharedPreferences.getInt(SharedPreferencesStrings.STR_DISTRICT, 0);
			String strDistrictName = app.sharedPreferences.getString(SharedPreferencesStrings.STR_DISTRICT_NAME, "");
			try{
				String str = (String)spinnerDistrict.getItemAtPosition(nIndex);
				if(!str.equalsIgnoreCase(strDistrictName)){
					nIndex = 0;
				}
			}catch( Exception e)
			{	nIndex = 0; 
				e.printStackTrace();
			}
			spinnerDistrict.setSelection(nIndex);
			
			RelativeLayout area_select_district_layout = (RelativeLayout)page_view.findViewById(R.id.ID_BusinessRent_District_Layout);
			LinearLayout area_select_region_layout = (LinearLayout)page_view.findViewById(R.id.ID_BusinessRent_Region_Layout);
			if(area_select_district_layout == null || area_select_region_layout == null) return false;
			
			// The tab styling and panel visibility follow the stored isDistrict flag, the same way
			// showCityArea does.
			if(tmpCondition.isDistrict)	{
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
						
			Spinner districtSpinner = (Spinner)page_view.findViewById(R.id.ID_DistrictSpinner);
			
			int nSpinnerItemIndex = 0;
			int nSpinnerItemSum = districtSpinner.getCount() ;
			int nSpinnerItemSaved = app.sharedPreferences.getInt(SharedPreferencesStrings.STR_DISTRICT, 0);
			
			// A second pass over the same saved values. An index greater than the count gives 0.
			// An index equal to the count throws in getItemAtPosition, which is swallowed, so the
			// index also stays 0.
			if(nSpinnerItemSaved > nSpinnerItemSum )
				nSpinnerItemIndex = 0;
			else	{
				String strItemNameSaved = app.sharedPreferences.getString(SharedPreferencesStrings.STR_DISTRICT_NAME, activity.getString(R.string.str_qingdao));
				try{
					String strItemNameDisplay = (String)districtSpinner.getItemAtPosition(nSpinnerItemSaved);	
					if(strItemNameSaved.equalsIgnoreCase(strItemNameDisplay))	{
						nSpinnerItemIndex = nSpinnerItemSaved;
					}else{
						nSpinnerItemIndex = 0;
					}
				}catch(Exception e) {}	
			}
			districtSpinner.setSelection(nSpinnerItemIndex);
		}
		
		Spinner spinner = (Spinner)page_view.findViewById(R.id.ID_ProductSpinner);
		EditText txt_areaLow = (EditText)page_view.findViewById(R.id.ID_AreasizeLow);
		EditText txt_areaHigh = (EditText)page_view.findViewById(R.id.ID_AreasizeHight);
		
		// The product spinner is restored from the working copy, and each later selection writes
		// its position back, which the search button then overrides with its own id mapping.
		spinner.setSelection(tmpCondition.nProductType);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				tmpCondition.nProductType = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		txt_areaLow.setText(tmpCondition.areaLow) ;
		txt_areaHigh.setText(tmpCondition.areaHigh);
		
		txt_areaLow.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
			
		});
		
		txt_areaHigh.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}			
		});
		
		// Map pages restore the keyword text from the saved region name and normalise the range.
		// 1000, 2000 and 5000 are radius searches; anything else, including non-numeric text that
		// parses as 0, becomes a local search with nAreaRange set to localComm.
		if(!tmpCondition.type.name().contains("Nav"))	{
			TextView txt_keywords = (TextView)page_view.findViewById(R.id.id_region_keywords);
			Button   btnOneKm = (Button)page_view.findViewById(R.id.ID_one_km);
			Button   btnTwoKm = (Button)page_view.findViewById(R.id.ID_two_km);
			Button   btnFiveKm = (Button)page_view.findViewById(R.id.ID_five_km);
			Button   btnLocal = (Button)page_view.findViewById(R.id.ID_local);
			
			txt_keywords.setText(app.sharedPreferences.getString("selectedRegionName", ""));
			
			int nLocationRange = 0;
			try{ nLocationRange = Integer.parseInt(tmpCondition.nAreaRange);
			} catch(Exception e) { e.printStackTrace();	}
			setDistanceView(nLocationRange);
			switch(nLocationRange){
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

	/**
	 * Loads nothing; it only reports whether the references given to the constructor are all set.
	 */
	@Override
	public boolean loadDelayControlData() { 
		return app != null && activity != null && handler != null && page_view != null;
	}
	
	/**
	 * Applies the area picked in CityListActivity. A null intent changes nothing. Otherwise the
	 * name and id are saved under Business or Rent keys, chosen by the activity's class name. The
	 * working copy gets the id and a local range, and the keyword is tied to the city code
	 * currently in the spinner.
	 */
	public void onCitySearchListResult(Intent data)
	{
		Spinner citySpinner = (Spinner)page_view.findViewById(R.id.ID_CitySpinner);
		String strCityName = citySpinner.getSelectedItem().toString();
		String strCityCode = app.citylist.CityCodeMap.get(strCityName);
		
		if(data != null)
		{
			String name = data.getStringExtra("name");
			String id   = data.getStringExtra("id");
			String lat = data.getStringExtra("lat");
			String lon = data.getStringExtra("log");
			TextView txt_keywords = (TextView)page_view.findViewById(R.id.id_region_keywords);
			if(name != null && name.length() != 0){
				txt_keywords.setText(name);
			} else {
				txt_keywords.setText("");
			}
			
			//------设置默认选项-----------------------
			if(activity.getClass().getSimpleName().contains("Business"))
			{
				((FytApplication)activity.getApplication()).sharedPerferencesEditor.
				putString("selectedRegionID", id).
				putString("selectedRegionName", name).
				commit();
				((FytApplication)activity.getApplication()).getConditionSetting().
				getUIData(ConditionSettings.Type.Business);
			} else
			{
				((FytApplication)activity.getApplication()).sharedPerferencesEditor.
				putString("selectedRentRegionID", id).
				putString("selectedRentRegionName", name).
				commit();
				((FytApplication)activity.getApplication()).getConditionSetting().
				getUIData(ConditionSettings.Type.Rent);
			}
			
			LinearLayout layout = (LinearLayout)page_view.findViewById(R.id.areaLayout);
			
			Button   btn_one_km = (Button)page_view.findViewById(R.id.ID_one_km);
			Button   btn_two_km = (Button)page_view.findViewById(R.id.ID_two_km);
			Button   btn_five_km = (Button)page_view.findViewById(R.id.ID_five_km);
			Button   btn_local = (Button)page_view.findViewById(R.id.ID_local);
			
			tmpCondition.id = id;
			// Without coordinates, a map page clears its stored position while a GPS page keeps
			// its own. With coordinates, both are parsed as floats, and text that cannot be parsed
			// throws NumberFormatException out of this method.
			if(lat == null || lon == null) {
				if (!isGps) {
					tmpCondition.Longitude = 0;
					tmpCondition.Latitude = 0;
				}
				tmpCondition.isLocal  = true;
				tmpCondition.nAreaRange = activity.getString(R.string.localComm);
			} else {
				tmpCondition.nAreaRange = activity.getString(R.string.localComm);
				tmpCondition.isLocal  = true;
				tmpCondition.Latitude = Float.parseFloat(lat);
				tmpCondition.Longitude = Float.parseFloat(lon);
				
				btn_local.setBackgroundResource(R.drawable.range_one_button_selected_bg);
				btn_one_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
				btn_two_km.setBackgroundResource(R.drawable.range_two_button_noselected_bg);
				btn_five_km.setBackgroundResource(R.drawable.range_five_button_noselected_bg);
					
			}
			// An empty name makes the city name the keyword. setAreaSearchViewContent then shows
			// no notice, because that keyword equals the saved business city when the spinner is
			// on it.
			if(name != null && name.length() != 0)
				tmpCondition.strKeywords = name;
			else
				tmpCondition.strKeywords = strCityName;
			
			tmpCondition.strKeyworksOfCity =strCityCode;
			
			setAreaSearchViewContent();
		}
	}
	
	/**
	 * True only when both bounds parse as integers and low is strictly below high. Blank fields
	 * use their hints. "50" and "50" give false, and "abc" throws NumberFormatException, which is
	 * caught and also gives false.
	 */
	public boolean isAreaConditionCorrect()	{
		
		boolean bIsCorrect = false;

		try{
			EditText txt_areaLow = (EditText)page_view.findViewById(R.id.ID_AreasizeLow);
			EditText txt_areaHigh = (EditText)page_view.findViewById(R.id.ID_AreasizeHight);
			
			String strAreaLow = txt_areaLow.getText().toString();
			String strAreaHigh = txt_areaHigh.getText().toString();
			
			if( strAreaLow.length() == 0)
				strAreaLow = txt_areaLow.getHint().toString();
			
			if( strAreaHigh.length() == 0)
				strAreaHigh = txt_areaHigh.getHint().toString();
			
			int nAreaLow = Integer.parseInt(strAreaLow);
			int nAreaHigh = Integer.parseInt(strAreaHigh);
	
			if(nAreaLow < nAreaHigh)
				bIsCorrect = true;
		}catch ( Exception e)
		{	e.printStackTrace(); }
		
		return bIsCorrect ;
	}
	
/**
 * An invalid location hides the range row. The notice appears only when a keyword other than the
 * saved business city name is set. A valid location shows the row and hides the notice.
 */
public void setAreaSearchViewContent(){
	if(tmpCondition.isInvalidLocation()){
		showAreaLayout(false);
		if(tmpCondition.strKeywords!=null && tmpCondition.strKeywords.length()!=0
				&& !tmpCondition.strKeywords.equals(app.sharedPreferences.getString("city_busi", activity.getString(R.string.str_qingdao)))){
			showNoticeLayout(true);
		}
	} else {
		showAreaLayout(true);
		showNoticeLayout(false);
	}
	
}

/**
 * Background lookup of residential areas by keyword. It takes params[0] as the city code and
 * params[1] as the keyword, parses the XML reply into RegionInfoBean items, and shows them in a
 * pick list. A pick saves the region and writes the keyword into the working condition passed in.
 */
static class DownloadRegionListTask extends AsyncTask<String, Void, ArrayList<DownloadRegionListTask.RegionInfoBean>>{	
	// the leading "qd" is replaced by the city code
	private static final String strRegionListURL = "http://qd.regionservice.example/webservice/fythalist.html?percount=80&page=1&keyword=";
	Activity activity = null;
	UIData workCondition = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Kept from doInBackground so the UI-thread click handler can tag the chosen keyword with its
	 * city.
	 */
	String strCityCode = "";
	
	public DownloadRegionListTask(Activity activity, UIData workCondition){
		this.activity = activity;
		this.workCondition = workCondition;
	}
	
	@Override
	protected void onPreExecute()	{	
		// If the dialog cannot be shown, the field stays null and onPostExecute skips the cancel.
		try{	
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setTitle(FytApplication.app.getString(R.string.fyt_app_name));
			progressDialog.setMessage("正在下载数据，请稍后...");
			progressDialog.show();
		}catch(Exception e){
			progressDialog = null;
		}
	}
	
	@Override
	protected ArrayList<RegionInfoBean> doInBackground(String... params) {
		try {
			ArrayList<RegionInfoBean> listResult = null;
			RegionInfoBean regionBean = null;
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser XMLParser;
			XMLParser = xmlPullParserFactory.newPullParser();
			
			// An empty city code or keyword returns null, which onPostExecute reports as no
			// results.
			if( params[0].length() <= 0 || params[1].length() <= 0 )
				return null;
			strCityCode = params[0];
			// The city code replaces the first "qd" in the template and the URL-encoded keyword is
			// appended. The string returned by NetworkTools.MutilHttpGet is then parsed as XML.
			String strURL = strRegionListURL.replaceFirst("qd", params[0]) + URLEncoder.encode(params[1]);	
			XMLParser.setInput(new StringReader(NetworkTools.MutilHttpGet(strURL)));
			int XMLParserEvent = XMLParser.getEventType();
			// Each "ha" element opens a new bean, its "id", "name", "district" and "address"
			// children fill it, and the closing "ha" adds it to the list. For example,
			// "<ha><id>7</id><name>N</name></ha>" yields one bean with id "7" and name "N", and
			// empty district and address.
			String[] strNodeName = {"ha","id","name","district","address"};	
			
			while (XMLParserEvent != XmlPullParser.END_DOCUMENT) {
			    switch (XMLParserEvent) {
			        // The parser reports START_DOCUMENT first, so the list exists before any
			        // closing "ha" tries to add to it.
			        case XmlPullParser.START_DOCUMENT:
			                listResult = new ArrayList<RegionInfoBean>();
			                break;
			        case XmlPullParser.START_TAG:	
			                String strStartTag = XMLParser.getName().trim();
			                if (strStartTag.equals(strNodeName[0])) {
			                        regionBean = new RegionInfoBean();
			                } 
			                else if (strStartTag.equals(strNodeName[1])) {
			                	regionBean.id = XMLParser.nextText();
			                }
			                else if (strStartTag.equals(strNodeName[2])) {
			                	regionBean.name = XMLParser.nextText();
			                }
			                else if (strStartTag.equals(strNodeName[3])) {
			                	regionBean.district = XMLParser.nextText();
			                }
			                else if (strStartTag.equals(strNodeName[4])) {
			                	regionBean.address = XMLParser.nextText();
			                }
			                break;
			        case XmlPullParser.END_TAG:	
			        		String strEndTag = XMLParser.getName().trim();
			                if (strEndTag.equals(strNodeName[0])) {
			                        listResult.add(regionBean);
			                }
			        	break;
			    }		   
			    XMLParserEvent = XMLParser.next();
			}				
			return 	listResult;
		} catch(Exception e) {}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(final ArrayList<RegionInfoBean> listRegion){	
		if(progressDialog != null)
			progressDialog.cancel();
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity,R.layout.style_region_list);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		// An empty or null list shows an alert and no pick list.
		if(listRegion == null || listRegion.size() <= 0 )	{
			new AlertDialog.Builder(activity).
			setTitle(FytApplication.app.getString(R.string.fyt_app_name)).
			setMessage("\t没有查询到相关结果！").show();
			return;
		}
		
		// Rows read "name(district,address)", and the click index maps straight back into
		// listRegion.
		for ( RegionInfoBean item : listRegion)
			arrayAdapter.add(item.name +"("+ item.district + "," + item.address + ")");	
		
		final TextView txt_keywords = (TextView)activity.findViewById(R.id.id_region_keywords);
		
		new AlertDialog.Builder(activity)
		.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Saves the chosen id and name under Business or Rent keys, chosen by the
					// activity class name. It then writes the name and city code into the working
					// condition and the keyword view, so the next search press matches the saved
					// region and proceeds.
					if(txt_keywords != null) {
						RegionInfoBean regionInfo = listRegion.get(which);
		
						//------设置默认选项-----------------------
						UIData condition = null;
						if(activity.getClass().getSimpleName().contains("Business"))
						{
							((FytApplication)activity.getApplication()).sharedPerferencesEditor.
							putString("selectedRegionID", regionInfo.id).
							putString("selectedRegionName", regionInfo.name).
							commit();
							condition = ((FytApplication)activity.getApplication()).getConditionSetting().
							getUIData(ConditionSettings.Type.Business);
						} else
						{
							((FytApplication)activity.getApplication()).sharedPerferencesEditor.
							putString("selectedRentRegionID", regionInfo.id).
							putString("selectedRentRegionName", regionInfo.name).
							commit();
							condition = ((FytApplication)activity.getApplication()).getConditionSetting().
							getUIData(ConditionSettings.Type.Rent);
						}
						condition = workCondition;
						condition.strKeywords = regionInfo.name;
						condition.strKeyworksOfCity = strCityCode;
						txt_keywords.setText(regionInfo.name);
					}
				}
			})
		.setTitle("请选择您要查询的小区")
		.show();	
	}
	
	/**
	 * Fields start as empty strings, so tags missing from a reply leave "" instead of null in the
	 * row text.
	 */
	class RegionInfoBean	{
		public String id = "";
		public String name = "";		//名称
		public String district = "";			//区县
		public String address = "";
	}
}

}
