/*
 * A controller for an inflated panel with a title, a subtitle, three detail buttons (each with a
 * title, value and unit text), a back button and a refresh button. createInstance inflates the
 * layout, and the private constructor wires every button to one shared DetailBtnClickListener.
 * That listener turns clicks into calls on a single OnGpsInfoWidgetActionListener. The listener is
 * read at click time, so it can be set or replaced after creation.
 */
package com.ixrelia.fytmobile.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelia.fytmobile.R;

public class GpsInfoWidget {

	private ViewGroup view = null;
	private TextView title = null;
	private TextView subTitle = null;
	
	
	private GpsInfoWidget(ViewGroup _view){
		view = _view;
		init();
	}
	/**
	 * When attachToRoot is true, LayoutInflater.inflate returns container itself rather than the
	 * inflated layout. In that case the cast needs container to be a LinearLayout, and every later
	 * findViewById searches the whole container.
	 */
	public static GpsInfoWidget createInstance(Context context,ViewGroup container,boolean attachToRoot){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout gps_view_holder = (LinearLayout)inflater.inflate(R.layout.gps_area_anylize,container,attachToRoot);
		return new GpsInfoWidget(gps_view_holder);
	}
	/**
	 * A null title is shown as empty text.
	 */
	public void setTitle(String _title){
		if (_title != null){
			title.setText(_title);
		} else {
			title.setText("");
		}
	}
	public ViewGroup getView(){
		return view;
	}
	private void init(){
		// btnListener is still null during the constructor's call, so the views are looked up and
		// wired here. A second call would do nothing.
		if(btnListener == null ){ 
			title = (TextView)view.findViewById(R.id.title);
			subTitle = (TextView)view.findViewById(R.id.id_sub_title_text);
			Button gps_area_btn1 = (Button)view.findViewById(R.id.gps_area_btn1);
			Button gps_area_btn2 = (Button)view.findViewById(R.id.gps_area_btn2);
			Button gps_area_btn3 = (Button)view.findViewById(R.id.gps_area_btn3);
			
			Button back_btn = (Button)view.findViewById(R.id.back);
			ImageButton refresh_btn = (ImageButton)view.findViewById(R.id.refresh_btn);
			
			btnListener = new DetailBtnClickListener();
			
			gps_area_btn1.setOnClickListener(btnListener);
			gps_area_btn2.setOnClickListener(btnListener);
			gps_area_btn3.setOnClickListener(btnListener);
			back_btn.setOnClickListener(btnListener);
			refresh_btn.setOnClickListener(btnListener);
		}
	}
	public void setSubTitle(String _subTitle){
		if(_subTitle != null){
			subTitle.setText(_subTitle);
		} else{
			subTitle.setText("");
		}
	}
	private DetailBtnClickListener btnListener = null;
	public void showRefreshProgress(boolean isShow){
	}
	private OnGpsInfoWidgetActionListener listener = null;
	/**
	 * With no listener set, all clicks are ignored.
	 */
	public void setOnGpsInfoWidgetActionListener(OnGpsInfoWidgetActionListener _listener){
		listener = _listener;
	}
	/**
	 * Index must be 0 to 2; anything else returns without change. With ignoreNullValue true, a
	 * null argument leaves that view as it is; otherwise the view is cleared. For example, (1,
	 * "Avg", null, "m²", true) updates text2 and unit2 but keeps value2.
	 */
	public void setButtonInfo(int index,String text,String value,String bottomText,boolean ignoreNullValue){
			if(index < 0 || index >2 )  return;
			TextView text_title = null;
			TextView text_value = null;
			TextView text_unit = null;
			switch(index){
			case 0:
				text_title = (TextView)view.findViewById(R.id.text1);
				text_value = (TextView)view.findViewById(R.id.value1);
				text_unit = (TextView)view.findViewById(R.id.unit1);
				break;
			case 1:
				text_title = (TextView)view.findViewById(R.id.text2);
				text_value = (TextView)view.findViewById(R.id.value2);
				text_unit = (TextView)view.findViewById(R.id.unit2);
				break;
			case 2:
				text_title = (TextView)view.findViewById(R.id.text3);
				text_value = (TextView)view.findViewById(R.id.value3);
				text_unit = (TextView)view.findViewById(R.id.unit3);
				break;
			default:
				break;
			}
			if(ignoreNullValue){
				if(text != null){
					text_title.setText(text);
				}
				if(value != null){
					text_value.setText(value);
				}
				if(bottomText != null){
					text_unit.setText(bottomText);
				}
			} else {
				if(text != null){
					text_title.setText(text);
				}else {
					text_title.setText("");
				}
				if(value != null){
					text_value.setText(value);
				}else {
					text_value.setText("");
				}
				if(bottomText != null){
					text_unit.setText(bottomText);
				}else {
					text_unit.setText("");
				}
			}
	}
	/**
	 * which is the detail button index, 0 to 2, matching setButtonInfo's index.
	 */
	public interface OnGpsInfoWidgetActionListener{
		public void onDetailBtnClicked(int which,Button view);
		public void onBackClicked();
		public void onRefreshClicked();
	}
	public class DetailBtnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			// Back and refresh are handled first and return early, so only the detail buttons
			// reach the index mapping below.
			if(id == R.id.back){
				if(listener != null){
					listener.onBackClicked();
				}
				return;
			}
			
			if(id == R.id.refresh_btn){
				if(listener != null){
					listener.onRefreshClicked();
				}
				return;
			}
			
			// An unmatched id falls back to index 0. The cast to Button holds for the three detail
			// buttons this listener is attached to.
			int index = 0;
			if(id == R.id.gps_area_btn1){
				index = 0;
			}else if(id == R.id.gps_area_btn2){
				index = 1;
			}else if(id == R.id.gps_area_btn3){
				index = 2;
			}
			if(listener != null){
				listener.onDetailBtnClicked(index,(Button)v);
			}
		}
	}
}
