/*
 * A row with an icon, a title, an optional subtitle and a right-hand image; FunctionPage inflates
 * it from a layout. setInfo fills it in, first looking up the child views lazily through init.
 * onDraw paints the background itself, choosing the pressed or empty state from the isPressed
 * flag.
 */
package com.ixrelia.fytmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelia.fytmobile.R;

public class ImageButtonItem extends RelativeLayout {
	ImageButton image = null, rightImg = null;
	TextView title = null, subTitle = null;
	LinearLayout textLayout = null;

	/**
	 * Read by onDraw to pick the pressed or empty background state.
	 */
	boolean isPressed = false;
	private OnClickListener listener = null;

	public ImageButtonItem(Context context) {
		super(context);
	}

	public ImageButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each reference is looked up only while it is still null; the first textLayout lookup also
	 * makes the row clickable.
	 */
	private void init() {
		if (textLayout == null) {
			textLayout = (LinearLayout) findViewById(R.id.textLayout);
			this.setClickable(true);
		}
		if (rightImg == null)
			rightImg = (ImageButton) findViewById(R.id.rv);
		if (image == null)
			image = (ImageButton) findViewById(R.id.image);
		if (title == null) {
			title = (TextView) findViewById(R.id.title);
		}
		if (subTitle == null) {
			subTitle = (TextView) findViewById(R.id.subTitle);
		}
	}

	/**
	 * Forwards a child's click to the stored listener with the row itself as the source view.
	 */
	private OnClickListener viewsListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null)
				listener.onClick(ImageButtonItem.this);
		}
	};

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
		this.listener = listener;
	}

	public void setBackGroundRes(int id) {
		this.setBackgroundResource(id);
	}

	/**
	 * A null title keeps the current text; a null subtitle is hidden as GONE so it takes no space;
	 * an imgRes of -1 hides the icon.
	 */
	public void setInfo(String title, String subTitle, int imgRes) {
		init();
		if (title != null)
			this.title.setText(title);

		if (subTitle != null) {
			this.subTitle.setVisibility(View.VISIBLE);
			this.subTitle.setText(subTitle);
		} else
			this.subTitle.setVisibility(View.GONE);

		if (imgRes != -1) {
			image.setImageResource(imgRes);
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
	}

	public void setInfo(String title, String subTitle, Drawable imgRes) {
		init();
		if (title != null)
			this.title.setText(title);

		if (subTitle != null) {
			this.subTitle.setText(subTitle);
			this.subTitle.setVisibility(View.VISIBLE);
		} else
			this.subTitle.setVisibility(View.GONE);

		// A null drawable hides the icon.
		if (imgRes != null) {
			image.setImageDrawable(imgRes);
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		Drawable bg = getBackground();
		if (bg == null)
			super.onDraw(canvas);
		else {
			// Overrides the drawable's own state tracking with the isPressed flag before painting
			// it.
			if (isPressed)
				bg.setState(PRESSED_FOCUSED_STATE_SET);
			else
				bg.setState(EMPTY_STATE_SET);
			bg.draw(canvas);
		}
	}

}
