/*
 * Draws a stage indicator: a gray line along the top edge with a V notch that dips to the bottom
 * edge at the current stage, and slides the notch to a new stage over time. setTotalStage and
 * setCurrent compute the target x in computeDrawResource, which starts a PaintThread timer that
 * steps tridx by moveX every frameTime ms and calls postInvalidate until the target is reached.
 * The compute step and every timer step hold the view's lock, and onDraw reads tridx to place the
 * notch.
 */
package com.ixrelia.fytmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class StageView extends View 
{
	private int totalStage = 3;
	private int currentIndex = 0;
	private int lineWidth = 3;
	
	/**
	 * Half-width of the notch in pixels on each side of tridx.
	 */
	private int triw = 8;
	
	/**
	 * Current notch x; 0 means not yet placed, which onDraw takes as a cue to compute the target.
	 */
	private int tridx = 0;
	private int endDrawX = 0;
	private int frameTime = 40;
	private boolean moveRight = false;
	private int moveX = 0;
	private int moveSpeedScale = 4;
	private PaintThread  painter = null;
	public StageView(Context context) {
		super(context);
	}

	public StageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTotalStage(int total,boolean refresh)
	{
		// Zero or negative totals become one stage, and currentIndex is pulled back inside the new
		// range.
		if(total <=0)
			total = 1;
		this.totalStage = total;
		if(currentIndex >= total)
			currentIndex = total-1;
		
		computeDrawResource();
		if(refresh)
			postInvalidate();
	}
	
	public void setCurrent(int current, boolean refresh)
	{
		if(current < 0 || current >= totalStage)
			return;
		currentIndex = current;
		computeDrawResource();
		if(refresh)
			postInvalidate();
	}
	
	public int getCurrentIndex()
	{
		return currentIndex;
	}
	
	public void setLineWidth(int width ,boolean refresh)
	{
		lineWidth = width;
		if(refresh)
			postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		int w = this.getWidth();
		int h = this.getHeight();
		
		if( tridx == 0)
			computeDrawResource();
		
		if( painter == null)
		{
			// With no timer running, the notch snaps straight to the target.
			if(tridx != endDrawX)
			{
				tridx = endDrawX;
			}
		}
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeWidth(lineWidth);
		p.setColor(0xFFb2b2b2);

		canvas.drawLine(0, 0, tridx - triw, 0, p);
		canvas.drawLine(tridx - triw, 0, tridx , h, p);
		canvas.drawLine(tridx, h, tridx + triw, 0, p);
		canvas.drawLine(tridx + triw, 0, w, 0, p);
	}
	
	// works out where the marker should end up and starts animating towards it
	private synchronized void computeDrawResource()
	{
		int w = this.getWidth();

		if( tridx < 0)
			tridx = 0;
		if(tridx > w)
			tridx = 0;
		
		// Example: width 300 and 3 stages give cutw 100; stage 0 targets 66, stage 1 targets 150
		// and the last stage 233.
		int cutw = totalStage == 0 ? w : w / totalStage;
		
		if(currentIndex + 1 == totalStage)
		{
			endDrawX = currentIndex * cutw + cutw /3;
		}
		else
		{
			if(currentIndex == 0)
				endDrawX = (cutw<< 1) /3;
			else
			{
				if(currentIndex == totalStage - 1)
				{
					endDrawX = currentIndex * cutw + cutw /3;
				}
				else
				{
					endDrawX = currentIndex * cutw + (cutw >> 1) ;
				}
			}
		}
		
		// An unplaced or off-view notch jumps to the target without animating.
		if(tridx <=0 || tridx >= w)
			tridx  = endDrawX;

		if(tridx != endDrawX)
		{
			if(tridx > endDrawX)
				moveRight = false;
			else
				moveRight = true;
			
			// 1000 / 40 gives 25 steps a second; moving from 66 to 150 gives 84 / 25 = 3, times 4,
			// so 12 px per tick, reaching 150 after 7 ticks.
			moveX = (int) ((endDrawX - tridx) / (1000 / frameTime)) * moveSpeedScale;
			// Under 25 px to go the quotient is 0: move moveSpeedScale px per tick instead.
			if(moveX == 0)
				moveX = moveRight ? moveSpeedScale : -moveSpeedScale;
			// The running timer is cancelled so that only one timer moves the notch.
			if(painter != null)
			{
				painter.cancel();
				painter = null;
			}
			
			painter = new PaintThread();
			painter.start();
		}
	}
	
	private class PaintThread extends Timer 
	{
		public void start() 
		{
			this.schedule(new TimerTask() 
			{
				@Override
				public void run() 
				{
					// Holds the view's lock, as computeDrawResource does, so a new target or timer
					// set meanwhile on the UI thread is not mixed with this step.
					synchronized(StageView.this)
					{
						if(tridx != endDrawX)
						{
							// postInvalidate may be called from this timer thread; the redraw
							// happens later on the UI thread.
							postInvalidate();
							tridx += moveX;
							if(moveRight)
							{
								if(tridx > endDrawX)
									tridx = endDrawX; 
							}
							else
							{
								if(tridx < endDrawX)
									tridx = endDrawX;
							}
						}
						else
						{
							// Ends this timer; painter may already be the timer of a newer target.
							PaintThread.this.cancel();
							if(painter == PaintThread.this)
								painter = null;
						}
					}
				}
			}, 0, frameTime);
		}
	}
}
