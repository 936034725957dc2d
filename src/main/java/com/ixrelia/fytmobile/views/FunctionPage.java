/*
 * Builds a page of tappable rows split into two groups, under a title bar with a distance picker
 * and a refresh button. createInstance inflates the page from a layout. init then looks up the
 * child views lazily: it runs on measure and layout and at the start of most public setters, but
 * does its work only while title is still null. addButton inflates an ImageButtonItem row and puts
 * a thin divider before every row except the first in its group. It records each row in btns1 or
 * btns2, so getButton, setOnClickListener and setDefaultBtnBg can reach it by index. Distance
 * choices and refresh taps are passed to the actionListener given to setActionLisetener.
 */
package com.ixrelia.fytmobile.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrelia.fytmobile.R;

import java.util.Vector;

public class FunctionPage extends LinearLayout {
	/**
	 * Containers for group one and group two rows; addButton adds both rows and dividers to them.
	 */
	LinearLayout func1BtnLayout = null, func2BtnLayout = null;
	/**
	 * Also serves as init's done flag: once the lookup has found it, later init calls return at
	 * once.
	 */
	TextView title = null;

	/**
	 * Holds rows only, never dividers, so an index here is not a child index in the layout: the
	 * third row is btns1 index 2 but child 4 of func1BtnLayout (row, divider, row, divider, row).
	 */
	Vector<ImageButtonItem> btns1 = new Vector<ImageButtonItem>();
	Vector<ImageButtonItem> btns2 = new Vector<ImageButtonItem>();
	private Spinner distanceSpinner = null;
	Button distanceBtn = null;
	ImageButton refreshBtn = null;
	TextView subTitle = null;
	/**
	 * Distance labels loaded from resources, indexed by spinner position and copied onto
	 * distanceBtn.
	 */
	String[] data = null;

	public FunctionPage(Context context) {
		super(context);
	}

	public FunctionPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns whatever the inflater produces, cast to FunctionPage, so the layout's root must be
	 * this class; a null context gives null.
	 */
	public static FunctionPage createInstance(Context context,
			ViewGroup parent, boolean attachToRoot) {
		FunctionPage result = null;
		if (context != null) {
			LayoutInflater lif = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = (FunctionPage) lif.inflate(R.layout.funcbuttonpage, parent,
					attachToRoot);
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Together with onMeasure, makes sure child references are resolved as soon as the view is
		// measured or laid out, even if no setter has been called yet.
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		init();
	}

	private void init() {
		if (title == null) {
			final Context context = getContext();
			func1BtnLayout = (LinearLayout) findViewById(R.id.btns1);
			func2BtnLayout = (LinearLayout) findViewById(R.id.btns2);
			title = (TextView) findViewById(R.id.title);

			distanceSpinner = (Spinner) findViewById(R.id.distanceSpinner);
			distanceBtn = (Button) findViewById(R.id.distanceBtn);
			subTitle = (TextView) findViewById(R.id.id_sub_title_text);
			refreshBtn = (ImageButton) findViewById(R.id.id_businesspage_title_refresh_button);
			// Only the spinner's presence is checked: the listeners for distanceBtn and refreshBtn
			// are also attached inside this block.
			if (distanceSpinner != null) {
				try {
					// Any failure while loading the array or building the adapter is printed and
					// swallowed, and the listener wiring below still runs.
					data = context.getResources().getStringArray(
							R.array.distanceStrings);
					// 字符适配器
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							context,
							android.R.layout.simple_spinner_item, data);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					distanceSpinner.setPrompt(context
							.getString(R.string.pleaseSelectRange));

					distanceSpinner.setAdapter(adapter);
					distanceSpinner.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Mirrors the chosen label onto distanceBtn and reports the spinner position,
				// which is an index into data.
				distanceSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								distanceBtn.setText(data[position]);
								if (listener != null) {
									listener.onDistanceChanged(position);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
				// One listener for both buttons, dispatched on view id: distanceBtn opens the
				// spinner's drop-down through performClick, and refreshBtn forwards to listener.
				OnClickListener lis = new OnClickListener() {

					@Override
					public void onClick(View v) {
						int id = v.getId();
						switch (id) {
						case R.id.distanceBtn:
							distanceSpinner.setPressed(true);
							distanceSpinner.performClick();
							break;
						case R.id.id_businesspage_title_refresh_button:
							if (listener != null) {
								listener.onRefreshClicked();
							}
							break;
						default:
							break;
						}
					}
				};
				distanceBtn.setOnClickListener(lis);
				refreshBtn.setOnClickListener(lis);
			}
		}
	}

	/**
	 * Non-null text replaces the subtitle; null leaves the displayed text as it is and only stores
	 * an empty tag.
	 */
	public void setSubTitle(String text) {
		init();
		if (subTitle != null) {
			if (text != null)
				subTitle.setText(text);
			else
				subTitle.setTag("");
		}
	}

	public void setTitle(String title) {
		init();
		// The parameter shadows the field, so this.title is the TextView found by init.
		this.title.setText(title);
	}

	
	
	/**
	 * The single receiver for distance and refresh events; while it is null those events are
	 * dropped.
	 */
	private actionListener listener = null;

	public void setActionLisetener(actionListener listener) {
		this.listener = listener;
	}

	public void setDistanceIndex(int index) {
		init();
		// Indexes below 0 or at or beyond the spinner's item count are ignored. Otherwise the
		// button text is set directly as well as through the selection.
		if (index >= 0 && index < distanceSpinner.getCount()) {
			distanceBtn.setText(data[index]);
			distanceSpinner.setSelection(index);
		}
	}

	/**
	 * Adds a row to group one when toLayout1 is true, else to group two, and returns it for
	 * further setup; an imgRes of -1 hides the icon.
	 */
	public ImageButtonItem addButton(boolean toLayout1, String title,
			String subTitle, int imgRes) {
		init();
		LayoutInflater lif = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		ImageButtonItem result = null;
		if (toLayout1) {
			result = (ImageButtonItem) lif.inflate(R.layout.imagebuittonitem,
					func1BtnLayout, false);
			result.setInfo(title, subTitle, imgRes);
			// Divider is full width, 2 px tall with 4 px margins above and below, and goes before
			// every row except the group's first.
			if (btns1.size() > 0){
				View view = new View(getContext());
				MarginLayoutParams lp = new MarginLayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 2);
				lp.setMargins(0, 4, 0, 4);
				view.setLayoutParams(lp);
				view.setBackgroundColor(this.getContext().getResources()
						.getColor(R.color.Global_sprite));
				func1BtnLayout.addView(view);
			}
			func1BtnLayout.addView(result);
			btns1.add(result);
		} else {
			result = (ImageButtonItem) lif.inflate(R.layout.imagebuittonitem,
					func2BtnLayout, false);
			result.setInfo(title, subTitle, imgRes);
			if (btns2.size() > 0) {
				View view = new View(getContext());
				MarginLayoutParams lp = new MarginLayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 2);
				lp.setMargins(0, 4, 0, 4);
				view.setLayoutParams(lp);
				view.setBackgroundColor(this.getContext().getResources()
						.getColor(R.color.Global_sprite));
				func2BtnLayout.addView(view);
			}
			func2BtnLayout.addView(result);
			btns2.add(result);
		}

		return result;
	}

	/**
	 * Styles each group like a rounded card. A single row gets the frameless shape; otherwise the
	 * first row gets top, the last gets btm and any others get mid (two rows: top, btm). An empty
	 * group is left untouched. Only rows already added are styled.
	 */
	public void setDefaultBtnBg() {
		int size = btns1.size();
		if (size == 1) {
			btns1.get(0).setBackGroundRes(R.drawable.bg_whiteroundrect_noframe);
		} else
			for (int i = 0; i < size; i++) {
				if (i == 0)
					btns1.get(i).setBackGroundRes(
							R.drawable.bg_whiteroundrect_top);
				else if (i == size - 1)
					btns1.get(i).setBackGroundRes(
							R.drawable.bg_whiteroundrect_btm);
				else
					btns1.get(i).setBackGroundRes(
							R.drawable.bg_whiteroundrect_mid);
			}
		size = btns2.size();
		if (size == 1) {
			btns2.get(0).setBackGroundRes(R.drawable.bg_whiteroundrect_noframe);
		} else
			for (int i = 0; i < size; i++) {
				if (i == 0)
					btns2.get(i).setBackGroundRes(
							R.drawable.bg_whiteroundrect_top);
				else if (i == size - 1)
					btns2.get(i).setBackGroundRes(
							R.drawable.bg_whiteroundrect_btm);
				else
					btns2.get(i).setBackGroundRes(
							R.drawable.bg_whiteroundrect_mid);
			}
	}

	/**
	 * Same as the int overload but takes a Drawable icon; null hides the icon.
	 */
	public ImageButtonItem addButton(boolean toLayout1, String title,
			String subTitle, Drawable imgRes) {
		init();
		LayoutInflater lif = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		ImageButtonItem result = null;
		if (toLayout1) {
			result = (ImageButtonItem) lif.inflate(R.layout.imagebuittonitem,
					func1BtnLayout, false);
			result.setInfo(title, subTitle, imgRes);
			if (btns1.size() > 0){
				View view = new View(getContext());
				MarginLayoutParams lp = new MarginLayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 2);
				lp.setMargins(0, 4, 0, 4);
				view.setLayoutParams(lp);
				view.setBackgroundColor(this.getContext().getResources()
						.getColor(R.color.Global_sprite));
				func1BtnLayout.addView(view);
			}
			func1BtnLayout.addView(result);
			btns1.add(result);
		} else {
			result = (ImageButtonItem) lif.inflate(R.layout.imagebuittonitem,
					func2BtnLayout, false);
			result.setInfo(title, subTitle, imgRes);
			if (btns2.size() > 0) {
				View view = new View(getContext());
				MarginLayoutParams lp = new MarginLayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 2);
				lp.setMargins(0, 4, 0, 4);
				view.setLayoutParams(lp);
				view.setBackgroundColor(this.getContext().getResources()
						.getColor(R.color.Global_sprite));
				func2BtnLayout.addView(view);
			}
			func2BtnLayout.addView(result);
			btns2.add(result);
		}

		return result;
	}
	
	
	public ImageButtonItem getButton(boolean fromLayout1, int index) {
		ImageButtonItem result = null;
		// An index out of range makes elementAt throw; the exception is printed and null is
		// returned.
		try {
			if (fromLayout1)
				result = this.btns1.elementAt(index);
			else
				result = this.btns2.elementAt(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setOnClickListener(boolean fromGroup1, int index,
			OnClickListener listener) {
		// Does nothing when no row exists at that index.
		ImageButtonItem bt = getButton(fromGroup1, index);
		if (bt != null)
			bt.setOnClickListener(listener);
	}

	/**
	 * onDistanceChanged receives the spinner position; onRefreshClicked fires on refreshBtn taps.
	 */
	public interface actionListener {
		void onDistanceChanged(int newIndex);

		void onRefreshClicked();
	}
}
