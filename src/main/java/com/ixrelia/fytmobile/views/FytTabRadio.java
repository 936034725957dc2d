/*
 * Radio button drawn as a tab. When it is checked, a selection mask fills the area inset by
 * PADDING. The label is drawn in bold white, centred at the bottom. The background drawable is
 * scaled as an icon into the space above the label, and its state follows the checked state. In
 * the layout editor, normal RadioButton drawing is used instead.
 */
package com.ixrelia.fytmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.ixrelia.fytmobile.R;

public class FytTabRadio extends RadioButton {
	Drawable shape_mask = null;
	Paint paint = null;
	/**
	 * Screen density that turns PADDING and TEXTSIZE from dp into pixels; it stays 1 in edit mode.
	 */
	float density = 1;
	static final int PADDING = 6;
	static final int TEXTSIZE = 12;
	public FytTabRadio(Context context) {
		this(context, null, 0);
	}

	public FytTabRadio(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FytTabRadio(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Edit mode skips resource and window-service access, leaving paint null; draw then defers
		// to super.
		if (!isInEditMode()) {
			shape_mask = this.getResources().getDrawable(
					R.drawable.bg_tab_select_mark);
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			density = dm.density;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(density * TEXTSIZE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.WHITE);
			paint.setFakeBoldText(true);
			this.setClickable(true);
		}

	}

	@Override
	public void draw(Canvas canvas) {
		if (this.isInEditMode()) {
			super.draw(canvas);
			return;
		}

		int w = this.getWidth(), h = this.getHeight();

		float lpad = PADDING * density;
		// Content area: at density 2, lpad is 12, giving (12, 6, w-12, h).
		Rect rtcontent = new Rect((int) lpad, (int) lpad / 2, (int) (w - lpad),
				h);
		if (isChecked())
			if (shape_mask != null) {
				shape_mask.setBounds(rtcontent);
				shape_mask.draw(canvas);
			}

		Drawable bg = this.getBackground();

		canvas.drawColor(Color.TRANSPARENT);

		String txt = this.getText().toString();
		if (txt != null) {
			// A baseline of h minus the descent puts the bottom of the descenders on the view's
			// bottom edge.
			canvas.drawText(txt, w / 2,
					h - paint.descent(),
					paint);
		}

		if (bg != null) {
			if (isChecked())
				bg.setState(SELECTED_STATE_SET);
			else
				bg.setState(EMPTY_STATE_SET);
			// Icon height is the content height minus the label's line height, and its width keeps
			// the intrinsic aspect ratio: content 94, text 20 gives bgh 74, and a 32x48 drawable
			// gives bgw 74*32/48 = 49.
			int bgh = (int) (rtcontent.bottom - rtcontent.top - (paint
					.descent() - paint.ascent()));
			int bgw = bgh * bg.getIntrinsicWidth() / bg.getIntrinsicHeight();
			int center = w / 2;
			bg.setBounds(center - bgw / 2, rtcontent.top, bgw / 2 + center,
					rtcontent.top + bgh);
			bg.draw(canvas);
		}
	}
}
