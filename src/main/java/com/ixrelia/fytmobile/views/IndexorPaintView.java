/*
 * Page indicator that draws a row of dots and highlights the dot at the current position. When
 * there are more items than fit, the dots are shown in pages of drawCount, and the page holding
 * pos is drawn. initlization works out the dot size rw and drawCount from the view size and total;
 * onMeasure reruns it, as do setInfo and setCount in some cases.
 */
package com.ixrelia.fytmobile.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class IndexorPaintView extends View {
	private int pos = 0;
	private int total = 0;
	int rw = 5; // 小圆点直径
	private static final byte max = 20;// 小圆点直径上限
	private static final byte min = 5;// 小圆点直径下限
	private static final byte edge = 4;// 小圆点与视图高度的留边
	private static final byte distance = 8;// 小圆点间距
	/**
	 * Number of dots that fit in one page; stays 0 until initlization runs with a nonzero total.
	 */
	private int drawCount = 0;
	private int selColor = 0xff0f75cc;
	private int unSelColor = 0xff656c72;

	public IndexorPaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IndexorPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexorPaintView(Context context) {
		super(context);
	}

	public int getCount() {
		return total;
	}

	public int getPosition() {
		return pos;
	}

	public void setInfo(int position, int total) {
		pos = position;
		this.total = total;
		if (total == 0)
			initlization();
		// postInvalidate lets callers on other threads request the redraw.
		this.postInvalidate();
	}

	public void setPosition(int position) {
		pos = position;
		this.postInvalidate();
	}

	public void setCount(int count) {
		int oldTotal = this.total;
		total = count;
		// Sizes are recomputed only when the previous total was 0.
		if (oldTotal == 0)
			initlization();
		this.postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		initlization();
	}

	/**
	 * Example: w 200, h 30, total 10 gives rw 20, which passes every clamp, and drawCount =
	 * 200/(20+8) = 7.
	 */
	public void initlization() {
		int w = this.getWidth(), h = this.getHeight();
		// Returning here also keeps the division below from dividing by zero.
		if (total == 0)
			return;
		rw = w / total;
		if (rw > h)
			rw = h;
		if (rw > max)
			rw = max;
		else if (rw < min)
			rw = min;
		// Keeps edge pixels free inside the view height.
		if (rw > h - edge)
			rw = h - edge;

		drawCount = w / (rw + distance);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (total == 0 || this.total == 0) {
			super.onDraw(canvas);
			return;
		}
		if (drawCount == 0)
			initlization();
		Paint p;
		int w = this.getWidth(), h = this.getHeight();
		p = new Paint();
		p.setAntiAlias(true);
		Bitmap bufferBmp = Bitmap.createBitmap(w, h,
				Bitmap.Config.ARGB_8888);
		Canvas bufferCav = new Canvas(bufferBmp);
		Drawable bg = this.getBackground();
		bg.draw(bufferCav);
		// Rounds pos down to the start of its page: pos 9 with drawCount 7 starts at 7 and draws
		// dots 7 to 9.
		int index, beginIndex = pos / drawCount * drawCount,count;
		int x;
		// A short list centres its total dots on the midpoint; otherwise a full page of drawCount
		// dots is centred.
		if (total < drawCount) {
			x=(w >> 1) - (rw + distance) * (total >> 1);
		} else {
			x=(w - (rw + distance) * drawCount) >> 1;
		}
		int y = h >> 1;
		// The radius leaves part of each rw slot empty: rw 20 gives radius 8.
		int radius = ((rw - edge) >> 1);
		
		for (index = beginIndex,count=0; index < total && count<drawCount; index++,count++) {
			if (index == pos)
				p.setColor(selColor);
			else
				p.setColor(unSelColor);
			bufferCav.drawCircle(x + radius, y, radius, p);
			x += rw + distance;
		}
		canvas.drawBitmap(bufferBmp, 0, 0, p);
	}
}
