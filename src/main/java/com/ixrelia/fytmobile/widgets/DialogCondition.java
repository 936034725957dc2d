/*
 * A dialog that lets the user edit one search condition held in the shared HouseFinder. onCreate
 * hides the inputs the chosen EmType does not use, sets the unit label and title, and prefills the
 * fields from finder. The OK listener reads back the same widgets, checks range pairs, stores them
 * in finder as a "low-high" string and dismisses. Cancel closes the dialog and leaves finder as it
 * was.
 */
package com.ixrelia.fytmobile.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixrelia.android.comm.Alerts;
import cn.ixrelia.android.comm.HouseFinder;

import com.ixrelia.fytmobile.R;

/**
 * Edits one search condition on finder, chosen by EmType: the area pair (AreaSize), the price pair
 * (Price) or the keyword (KeyWord). The value is written back only when OK is pressed.
 */
public class DialogCondition extends Dialog {

	public enum EmType{
		InputAreaSize,
		InputPrice,
		InputKeyWord
	}
	
	/**
	 * The default is never seen, because the constructor always overwrites it. onCreate and the OK
	 * listener both branch on it, so it must not change while the dialog is shown.
	 */
	EmType type = EmType.InputAreaSize;
	
	HouseFinder finder;
	
	public DialogCondition(Context context,HouseFinder finder,EmType type) {
		super(context);
		this.finder=finder;
		this.type=type;
	}

	/**
	 * Hides the soft keyboard using the window token of edit_1. Any view in this dialog's window
	 * would give the same token.
	 */
	void hideSoftKey(){
		InputMethodManager imm = (InputMethodManager) getContext()                                                                                                                   
	                 .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.edit_1).getWindowToken(), 0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_conditionparam);
		
		// Widens the dialog to the full screen width. The changed params only take effect after
		// they are passed back through setAttributes. The cast works because a Window's attributes
		// are WindowManager.LayoutParams.
		ViewGroup.LayoutParams params =getWindow().getAttributes();
		params.width=ViewGroup.LayoutParams.FILL_PARENT;
		
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		
		
		if(type==EmType.InputAreaSize){
			findViewById(R.id.edit_keyword).setVisibility(View.GONE);
			
			TextView text = (TextView) findViewById(R.id.txt_unit);
			text.setText("㎡");
			
			// Only positive bounds are shown, so a stored 0 leaves its field empty. For example,
			// the pair {50, 0} shows 50 in the first field and leaves the second blank. This
			// mirrors the OK handler, which turns an empty field into 0.
			int vt[] =finder.getIntPair(HouseFinder.AreaSize);
			if(vt!=null && vt.length==2){
				if(vt[0]>0){
					EditText edit = (EditText) findViewById(R.id.edit_1);
					edit.setText(""+vt[0]);
				}
				if(vt[1]>0){
					EditText edit = (EditText) findViewById(R.id.edit_2);
					edit.setText(""+vt[1]);
				}
			}
			setTitle("输入您要查询的面积区间：");
		}
		else if(type==EmType.InputPrice)
		{
			findViewById(R.id.edit_keyword).setVisibility(View.GONE);
			TextView tv =(TextView) findViewById(R.id.txt_unit);
			// The unit label follows finder.type: HA, Sale, or any other value.
			tv.setText( finder.type==HouseFinder.HA?"元/㎡":(finder.type==HouseFinder.Sale?"万元":"元/月"));
			
			int vt[] =finder.getIntPair(HouseFinder.Price);
			if(vt!=null && vt.length==2){
				if(vt[0]>0){
					EditText edit = (EditText) findViewById(R.id.edit_1);
					edit.setText(""+vt[0]);
				}
				if(vt[1]>0){
					EditText edit = (EditText) findViewById(R.id.edit_2);
					edit.setText(""+vt[1]);
				}
			}
			setTitle("输入您要查询的价格区间：");
		}
		else {
			//InputKeyWord
			findViewById(R.id.wg_values).setVisibility(View.GONE);
			EditText edit =(EditText) findViewById(R.id.edit_keyword);
			edit.setText(finder.get(HouseFinder.KeyWord));
			setTitle("输入小区名、道路等作为关键字：");
		}
		
		Button btn= (Button) findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type==EmType.InputAreaSize){
					EditText e1 =(EditText) findViewById(R.id.edit_1);
					String s1=e1.getText().toString();
					
					EditText e2 =(EditText) findViewById(R.id.edit_2);
					String s2=e2.getText().toString();
					
					int v1=0,v2=0;
					
					// Empty or non-numeric text makes parseInt throw, and the exception is
					// swallowed. The bound then stays 0, meaning that side was left open.
					try{
						v1=Integer.parseInt(s1);
					}catch(Exception ex){}
					try{
						v2=Integer.parseInt(s2);
					}catch(Exception ex){}
					
					// A pair is rejected only when the upper bound is positive and smaller than
					// the lower. For example, 80 and 50 shows the alert, while 80 with a blank
					// upper field is stored as "80-0". The return skips dismiss(), so the dialog
					// stays open for correction.
					if(v2>0 && v2<v1){
						Alerts.showAlert("错误", "您输入的值无效", getContext());
						return;												
					}
					
					String s = "" + v1 +"-"+v2;
					finder.set(HouseFinder.AreaSize, s);
				}
				else if(type==EmType.InputPrice){
					EditText e1 =(EditText) findViewById(R.id.edit_1);
					String s1=e1.getText().toString();
					
					EditText e2 =(EditText) findViewById(R.id.edit_2);
					String s2=e2.getText().toString();
					
					int v1=0,v2=0;
					
					try{
						v1=Integer.parseInt(s1);
					}catch(Exception ex){}
					try{
						v2=Integer.parseInt(s2);
					}catch(Exception ex){}
					
					// Uses the same parsing and range rule as the area branch, but writes to the
					// Price key.
					if(v2>0 && v2<v1){
						Alerts.showAlert("错误", "您输入的值无效", getContext());
						return;												
					}
					
					String s = "" + v1 +"-"+v2;
					finder.set(HouseFinder.Price, s);
				}
				else {
					EditText edit =(EditText) findViewById(R.id.edit_keyword);
					finder.set(HouseFinder.KeyWord, edit.getText().toString());
				}
				
				// This is reached only after finder has been written. A rejected range returns
				// before this line.
				dismiss();
			}
		});
		
		btn= (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

}
