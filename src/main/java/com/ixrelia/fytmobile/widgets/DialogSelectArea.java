/*
 * A dialog that picks the area filter for a HouseFinder search, in one of two modes shown on the
 * two pages of a ViewSwitcher. Mode 1 picks an administrative district from a spinner. Mode 3 uses
 * a named residential community plus a range spinner. onCreate fills both pages from ConfigBean's
 * city district lists and finder's saved values, and starts in mode 3 if finder already uses a
 * place. Tapping the community name launches ChooseHANameActivity, and setHA loads the chosen id
 * and name. OK writes the active mode's fields and the city code into finder.
 */
package com.ixrelia.fytmobile.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.ixrelia.android.comm.Alerts;
import cn.ixrelia.android.comm.HouseFinder;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.activities.ChooseHANameActivity;
import com.ixrelia.fytmobile.beans.ConfigBean;

import java.util.Arrays;
import java.util.Vector;

public class DialogSelectArea extends Dialog {

	/**
	 * The hosting activity is kept so the community picker can be started for a result on it. That
	 * result is delivered to the activity's onActivityResult, not to this dialog.
	 */
	Activity _activity;
	
	HouseFinder finder;
	
	/**
	 * The value 1 means district mode and 3 means community mode. Only switchArea changes it,
	 * which keeps it in step with the ViewSwitcher page.
	 */
	int areatype=1;
	
	/**
	 * These hold the chosen community's id and name. They are seeded from finder in onCreate,
	 * replaced by setHA, and required by onOk in mode 3.
	 */
	String haid;
	String haname;
	
	public DialogSelectArea(Activity context,HouseFinder finder) {
		super(context);
		this._activity =context;
		this.finder=finder;
	}

	View.OnClickListener onHaNameClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_activity.startActivityForResult(new Intent(getContext(),ChooseHANameActivity.class),
					101);			
		}
	};
	
	View.OnClickListener onBtnSwitchAreaClicked = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switchArea();
		}
	};
	
	View.OnClickListener onCancel =new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			cancel();
		}
	};
	
	View.OnClickListener onOk =new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// In community mode, an empty name box blocks OK. The dialog stays open behind the
			// alert.
			if(areatype==3){
				EditText edit =(EditText) findViewById(R.id.edit_haname);
				String txt=edit.getText().toString();
				if(txt.length()==0){
					Alerts.showAlert("错误", "您必须输入小区名.", _activity);
					return;
				}
				
				// Without an id and name, mode 3 writes none of AreaType, PlaceID, PlaceName and
				// PlaceRange, yet still dismisses.
				if(haid!=null && haid.length()>0 && haname!=null && haname.length()>0){
					finder.set(HouseFinder.AreaType, HouseFinder.UsePlace);
					finder.set(HouseFinder.PlaceID, haid);
					finder.set(HouseFinder.PlaceName, haname);								
					
					Spinner cbo = (Spinner) findViewById(R.id.cbo_range);
					// The range is stored as the spinner position, where position 0 is the
					// prepended "只查本小区" entry.
					finder.set(HouseFinder.PlaceRange, cbo.getSelectedItemPosition());
				}
			}
			else{
				finder.set(HouseFinder.AreaType, HouseFinder.UseArea);
				
				// Element 0 holds district codes and element 1 the display names, in parallel. The
				// spinner has "不限" prepended, so its positions are shifted by one. For example,
				// position 3 picks code index 2, and position 0 stores an empty code.
				Vector<Vector<String>> vt = ConfigBean.Inst().citylistBean.getDistrictLists(ConfigBean.Inst().get("cityjm"));
				Spinner cbo = (Spinner) findViewById(R.id.cbo_district);
				if(cbo.getSelectedItemPosition()==0){
					finder.set(HouseFinder.AreaJM, "");
				}
				else{
					finder.set(HouseFinder.AreaJM, vt.elementAt(0).elementAt(cbo.getSelectedItemPosition()-1));	
				}								
			}			
			// The city code is written in both modes, taken from the current config.
			finder.set(HouseFinder.CityJM, ConfigBean.Inst().get("cityjm"));			
			dismiss();
		}
	};
	
	/**
	 * Flips areatype between 1 and 3 and advances the two-page ViewSwitcher. The page and the mode
	 * only match if every toggle goes through this method.
	 */
	void switchArea(){
		if(areatype==1)
			areatype=3;
		else 
			areatype=1;
		
		Button btn = (Button) findViewById(R.id.btn_switchareatype);
		if(areatype==1)
			btn.setText("使用行政区查询");
		else
			btn.setText("使用小区范围查询");
		
		ViewSwitcher vs =(ViewSwitcher) findViewById(R.id.switchView);
		vs.showNext();	
	}
	
	/**
	 * Needs the content view from onCreate, otherwise the findViewById lookups return null.
	 * Without GPS, the range list shrinks to the single own-community entry and a toast explains
	 * why. The saved PlaceRange is then bounded to the rebuilt spinner's index range.
	 */
	public void setHA(String id,String name,boolean hasgps){
		haid=id;
		haname=name;
		
		EditText txt =(EditText) findViewById(R.id.edit_haname);
		txt.setText(haname);
		
		Spinner cbo = (Spinner) findViewById(R.id.cbo_range);
		
		Vector<String> vtrange=null;
		if(hasgps){
			vtrange =new Vector<String>(Arrays.asList(HouseFinder.sRange));	
			vtrange.add(0, "只查本小区");
		}
		else{
			vtrange=new Vector<String>();
			vtrange.add(0, "只查本小区");
			Toast.makeText(getContext(), "此小区暂不支持范围查询，只能查询本小区", Toast.LENGTH_LONG).show();
		}
		
		ArrayAdapter<String> rangeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,vtrange);
		cbo.setAdapter(rangeAdapter);
		rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		int idx= finder.getInt(HouseFinder.PlaceRange);
		idx=ConfigBean.bound(0, idx, cbo.getCount()-1);
		cbo.setSelection(idx);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_selectarea);
		setTitle("请选择您要查询的区域：");
		
		ViewGroup.LayoutParams params =getWindow().getAttributes();
		params.width=ViewGroup.LayoutParams.FILL_PARENT;
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		
		Button btn = (Button) findViewById(R.id.btn_switchareatype);
		btn.setText("使用行政区查询");
		btn.setOnClickListener(onBtnSwitchAreaClicked);
		
		Spinner cbodistrict = (Spinner) findViewById(R.id.cbo_district);
		
		String cityjm = ConfigBean.Inst().get("cityjm");
		Vector<Vector<String>> vt = ConfigBean.Inst().citylistBean.getDistrictLists(cityjm);
		
		// A copy of the names is taken before "不限" is inserted, so the config list itself is not
		// changed.
		Vector<String> vtdistrict = new Vector<String>(vt.elementAt(1));
		vtdistrict.add(0, "不限");
		ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, vtdistrict);		
		cbodistrict.setAdapter(districtAdapter);		
		districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String str =finder.get(HouseFinder.AreaJM);
		if(str!=null){
			// The saved code is looked up among the codes and shifted by one for "不限". An unknown
			// code keeps the default position 0.
			int idxt =vt.elementAt(0).indexOf(str);
			if(idxt!=-1)
				cbodistrict.setSelection(idxt+1);
		}
		
		Spinner cbo = (Spinner) findViewById(R.id.cbo_range);
		
		// The range spinner starts with the full list. setHA may later replace it when the chosen
		// community has no GPS.
		Vector<String> vtrange =new Vector<String>(Arrays.asList(HouseFinder.sRange));
		vtrange.add(0, "只查本小区");
		
		ArrayAdapter<String> rangeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,vtrange);
		cbo.setAdapter(rangeAdapter);
		rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		int idx= finder.getInt(HouseFinder.PlaceRange);
		idx=ConfigBean.bound(0, idx, cbo.getCount()-1);
		cbo.setSelection(idx);		
		
		EditText txt =(EditText) findViewById(R.id.edit_haname);
		txt.setText(finder.get(HouseFinder.PlaceName));
		txt.setOnClickListener(onHaNameClicked);
		
		haid =finder.get(HouseFinder.PlaceID);
		haname =finder.get(HouseFinder.PlaceName);
		
		// A saved place-based filter opens the dialog on the community page, with areatype set to
		// 3.
		if(finder.getInt(HouseFinder.AreaType)==HouseFinder.UsePlace){
			switchArea();
		}
		
		btn =(Button) findViewById(R.id.btn_ok);
		btn.setOnClickListener(onOk);
		
		btn =(Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(onCancel);		
	}

}
