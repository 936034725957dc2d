/*
 * Draws a bar chart of the inherited vtValues list. It uses vertical bars over labeled columns,
 * or, when bRevolve is set, horizontal bars one row per value on a percent scale. onPaint picks
 * the layout, or draws a message instead when strMsg is non-empty. Each layout recomputes its
 * scale only when the width differs from curWidth, then draws axes, tick labels and bars, skipping
 * items outside clipRect. With doubleValue set, each entry shows a supply and a demand bar side by
 * side; otherwise one bar of the larger value.
 */
package cn.ixrelia.android.priceresult;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixrelia.fytmobile.toolkit.PaintToolkit;

public class fytDrawBar extends fytDrawItem {

	protected float leftwidth=0;
	
	/**
	 * In revolve mode height grows with the rows: 1.2 TextHeight per value plus 1.5 TextHeight for
	 * the scale header; 5 values at TextHeight 20 give 120 + 30 = 150.
	 */
	@Override
	public int	height(int w)
	{
		if(bRevolve)
		{
			if(vtValues.isEmpty())
			{
				return super.height(w);
			}
			return (int)(((vtValues.size()*TextHeight*1.2f))+TextHeight*3/2);
		}
		return super.height(w);
	}
	public void onPaint(Canvas canvas,Rect rt,Paint paint,Rect clipRect)
	{
		if(strMsg!=null && strMsg.length()>0)
		{
			drawMsg(canvas,rt,paint,clipRect);
		} else
		if(bRevolve)
		{
			paint_revolve(canvas,rt,paint,clipRect);
		} else{
			paint_normal(canvas,rt,paint,clipRect);
		}
	}
	void paint_normal(Canvas canvas,Rect rt,Paint paint,Rect clipRect)
	{
		if(curWidth!=rt.width())
		{
			updateStepValue(rt.width());
		}		
		paint.setTextSize(TextSize_sm);
		Rect txtrt = new Rect();		
		RectF tmpRect = new RectF();
		float x,y=0;  
		float padding = TextHeight/2;
		// The caller's Rect is narrowed in place by padding on each side.
		rt.left = (int)(rt.left + padding);
		rt.right = (int)(rt.right - padding);
		// The gutter left of the axis fits the integer maxValue label, but is at least TextHeight
		// wide.
		float leftwidth=TextHeight;
		String txt;
		if(maxValue>0)
		{
			txt = "" + ((int)(maxValue));
			paint.getTextBounds(txt,0,txt.length(),txtrt);
			leftwidth = Math.max(leftwidth, txtrt.width());
		}
		paint.setStrokeWidth(2);
		paint.setColor(CLR_TEXT);
		tmpRect.set(rt.left+leftwidth+padding/2,rt.top+TextHeight_sm,rt.left+leftwidth+padding/2,rt.bottom-TextHeight_sm);
		PaintToolkit.getLimitedRect(tmpRect, tmpRect, clipRect);
		canvas.drawLine(tmpRect.left,tmpRect.top,tmpRect.right,tmpRect.bottom,paint);
		// The baseline sits TextHeight_sm above the bottom, leaving room for column labels below
		// it.
		tmpRect.set(rt.left+leftwidth+padding/2,rt.bottom-TextHeight_sm,rt.right,rt.bottom-TextHeight_sm);
		PaintToolkit.getLimitedRect(tmpRect, tmpRect, clipRect);
		canvas.drawLine(tmpRect.left,tmpRect.top,tmpRect.right,tmpRect.bottom,paint);
		
		if(strUnit!=null && strUnit.length()>0)
		{
			canvas.drawText(strUnit, rt.left+leftwidth+padding, rt.top+TextHeight_sm-4, paint);
		}
		// Without a positive scale only the axes and unit are drawn.
		if(maxValue<=0 || stepValue<=0)
		{
			return;
		}
		float picheight = rt.height()-TextHeight_sm*2;
		int rowcount = (int)(maxValue/stepValue);
		// Pixels per unit: height 220 with TextHeight_sm 10 gives picheight 200; maxValue 50 then
		// gives valpix 4, so a step of 5 spans 20 pixels.
		float valpix = picheight/maxValue;
		boolean bsmallstep=false;
		// A step no taller than 1.2 label heights is too crowded to label every tick.
		if(stepValue*valpix<=TextHeight_sm*1.2f)
		{
			bsmallstep=true;
		}
		for(int i=0;i<rowcount;i++)
		{
			paint.setColor(CLR_LINE);
			y = rt.bottom-TextHeight_sm-(i+1)* stepValue*valpix;			
			if(y<clipRect.top || y>clipRect.bottom+TextHeight_sm)
			{
				continue;
			}
			// When crowded, even indices get a bare tick and odd ones a label, so labels appear at
			// 2, 4, 6... steps.
			if(bsmallstep && i%2==0)
			{
				canvas.drawLine(rt.left+leftwidth+padding/2+1,y,rt.left+leftwidth+padding/2+padding/2+1,y,paint);				
			} else{				
				canvas.drawLine(rt.left+leftwidth+padding/2+1,y,rt.left+leftwidth+padding/2+padding/2+1,y,paint);
				paint.setColor(CLR_TEXT);
				txt = ""+(int)((i+1)* stepValue);
				paint.getTextBounds(txt, 0, txt.length(), txtrt);
				canvas.drawText(txt, rt.left+leftwidth-txtrt.width(), y+(txtrt.height()>>1), paint);
			}			
		}
		if(vtValues.isEmpty())
		{
			return;
		}
		
		
		float picleft = rt.left+leftwidth+padding/2+1;
		float picwidth = rt.right-picleft;
		// x is the right edge of column i; colwidth 50 gives a bar 40 wide with a 5-pixel margin
		// each side.
		float colwidth = picwidth/vtValues.size();
		float barwidth=colwidth*0.8f;
		for(int i=0;i<vtValues.size();i++)
		{
			PointValue pv = vtValues.get(i);
			x = picleft+(i+1)*colwidth;
			if(x>clipRect.right+colwidth|| x<clipRect.left)
			{
				continue;
			}
			if(doubleValue)
			{
				//供货
				if(pv.val1>0)
				{
					paint.setColor(CLR_SUPPLY);
					// Supply takes the left half of the bar and demand the right half: for
					// colwidth 50, x-45 to x-25 and x-25 to x-5. Bars stop one pixel above the
					// baseline.
					tmpRect.set(x-(colwidth-barwidth)/2-barwidth,rt.bottom-TextHeight_sm-pv.val1*valpix,x-(colwidth-barwidth)/2-barwidth/2,rt.bottom-TextHeight_sm-1);
					PaintToolkit.getLimitedRect(tmpRect, tmpRect, clipRect);
					canvas.drawRect(tmpRect.left,tmpRect.top,tmpRect.right,tmpRect.bottom,paint);
				}
				if(pv.val2>0)
				{
					//需求					
					paint.setColor(CLR_DEMAND);
					tmpRect.set(x-(colwidth-barwidth)/2-barwidth/2,rt.bottom-TextHeight_sm-pv.val2*valpix,x-(colwidth-barwidth)/2,rt.bottom-TextHeight_sm-1);
					PaintToolkit.getLimitedRect(tmpRect, tmpRect, clipRect);
					canvas.drawRect(tmpRect.left,tmpRect.top,tmpRect.right,tmpRect.bottom,paint);
				}
			}else{
				float val = Math.max(pv.val1, pv.val2);
				if(val>0)
				{
					paint.setColor(CLR_SUPPLY);
					tmpRect.set(x-(colwidth-barwidth)/2-barwidth,rt.bottom-TextHeight_sm-val*valpix,x-(colwidth-barwidth)/2,rt.bottom-TextHeight_sm-1);
					PaintToolkit.getLimitedRect(tmpRect, tmpRect, clipRect);
					canvas.drawRect(tmpRect.left,tmpRect.top,tmpRect.right,tmpRect.bottom,paint);
				}				
			}
			
			
			
			paint.setColor(CLR_LINE);
			paint.setStrokeWidth(1);
			canvas.drawLine(x, rt.bottom-TextHeight_sm-1, x, rt.bottom-TextHeight_sm-padding/2-1, paint);
			// Only odd-indexed columns get text, centered under the column.
			if(i%2>0)
			{
				paint.setColor(CLR_TEXT);
				if(pv.text!=null && pv.text.length()>0)
				{
					paint.getTextBounds(pv.text, 0, pv.text.length(), txtrt);					
					if(y>=clipRect.top || y<clipRect.bottom+txtrt.height())
					{
						canvas.drawText(pv.text,x-colwidth/2-txtrt.width()/2, rt.bottom-txtrt.height()+padding/2, paint);
					}					
				}
			}
		}
	}
	/**
	 * Computes the revolve layout: gutter width, maxValue, doubleValue and the tick step, caching
	 * width in curWidth.
	 */
	void updateStepValue_revolve(int width,Paint paint)
	{
		curWidth=width;
		stepValue=maxValue=0;
		doubleValue=false;
		int i,n;
		String txt=null;
		leftwidth=TextHeight;		
		n= 0;
		for(i=0;i<vtValues.size();i++)
		{
			// The longest label by character count, not by pixel width, sizes the gutter.
			if(vtValues.get(i).text!=null && vtValues.get(i).text.length()>n)
			{
				txt=vtValues.get(i).text;
				n=vtValues.get(i).text.length();
			}
		}
		if(txt!=null)
		{
			Rect rt = new Rect();
			paint.setTextSize(TextSize_sm);
			paint.getTextBounds(txt, 0, txt.length(), rt);
			leftwidth=Math.max(leftwidth, rt.width());
		}
		float picwidth = width-TextHeight-leftwidth-TextHeight/4;
		boolean by1=false,by2=false;
		for(i=0;i<vtValues.size();i++)
		{
			if(vtValues.get(i).val1>maxValue)
			{
				maxValue=vtValues.get(i).val1;
			}
			if(vtValues.get(i).val2>maxValue)
			{
				maxValue=vtValues.get(i).val2;
			}
			if(vtValues.get(i).val1>0)
			{
				by1=true;
			}
			if(vtValues.get(i).val2>0)
			{
				by2=true;
			}
		}
		// Two bars per row only when each series has some positive value.
		doubleValue=by1&&by2;
		float minrowheight = TextHeight_sm*1;
		stepValue=0f;
		int cnt;
		float curstepvalue,currowcount;
		// Without positive width for bars the step stays 0, and paint_revolve draws only the axes.
		if(maxValue>0 && picwidth>0)
		{
			// Pads the largest value by 25%, capped at 100 as the scale is in percent.
			maxValue*=1.25;
			maxValue = Math.min(maxValue,100);
			float[] stepFactors = {0.2f,0.5f,1};
			cnt = 0;			
			// Tries steps 0.2, 0.5, 1, 2, 5, 10, 20… until ticks are at least TextHeight_sm apart.
			// For maxValue 50, picwidth 200 and TextHeight_sm 12, the step-2 spacing is 8 and step
			// 5 gives 20, so stepValue is 5.
			do{
				cnt++;
				n = (cnt-1)%3;
				i = (cnt-1)/3;
				curstepvalue = stepFactors[n]*(float)Math.pow(10.0,i);
				currowcount = maxValue/curstepvalue;
	        }while(picwidth/currowcount<minrowheight);
			stepValue = curstepvalue;
		}
	}
	/**
	 * True only if every char is a digit; an empty string also returns true, so callers check the
	 * length first.
	 */
	public static boolean isNumeric(String str) {  
        int i = str.length();    
        while (--i >= 0) {    
            if (!Character.isDigit(str.charAt(i))) {    
                return false;    
            }    
        }    
        return true;    
    } 
	void paint_revolve(Canvas canvas,Rect rt,Paint paint,Rect clipRect)	
	{
		if(curWidth!=rt.width())
		{
			updateStepValue_revolve(rt.width(),paint);
		}		
		paint.setTextSize(TextSize_sm);
		Rect txtrt = new Rect();		
		RectF tmpRect = new RectF();
		float x,y;  
		float padding = TextHeight/2;
		rt.left = (int)(rt.left + padding);
		rt.right = (int)(rt.right - padding);
		
		// Plot area right of the gutter, below a TextHeight band for scale labels.
		RectF rtContent = new RectF();
		rtContent.left = rt.left+leftwidth+padding/2;
		rtContent.top = rt.top+TextHeight;
		rtContent.right = rt.right;
		rtContent.bottom = rt.bottom;
		paint.setColor(CLR_TEXT);
		paint.setStrokeWidth(2);
		PaintToolkit.getLimitedRect(rtContent, tmpRect, clipRect);
		canvas.drawLine(tmpRect.left, tmpRect.top, tmpRect.right,tmpRect.top, paint);
		PaintToolkit.getLimitedRect(rtContent, tmpRect, clipRect);
		canvas.drawLine(rtContent.left, rtContent.top, rtContent.left, rtContent.bottom, paint);
		
		if(maxValue<=0 || stepValue<=0 || vtValues.isEmpty())
		{
			return ;
		}
		
		float valpix = rtContent.width()/maxValue;
		int colCount=(int)(maxValue/stepValue);
		y=rtContent.top+padding/2;
		// The scale header is drawn only when its tick row lies within clipRect.
		if(y<clipRect.bottom && y>=clipRect.top)
		{
			for(int i=0;i<colCount;i++)
			{
				paint.setColor(CLR_TEXT);
				paint.setStrokeWidth(1);
				x=rtContent.left+(i+1)*valpix*stepValue;				
				canvas.drawLine(x, rtContent.top+1.0f, x, rtContent.top+padding/2, paint);
				// A "%" marks the scale origin, drawn once.
				if(i==0)
				{
					String text = "%";
					paint.getTextBounds(text, 0, text.length(), txtrt);
					paint.setColor(CLR_TEXT);
					canvas.drawText(text, rtContent.left-txtrt.width()/2, rtContent.top-padding/2, paint);
				}
				// Labels go on even indices, i.e. the 1st, 3rd, 5th... step.
				if(i%2==0)
				{
					String text = ""+(int)((i+1)*stepValue);
					paint.getTextBounds(text, 0, text.length(), txtrt);
					paint.setColor(CLR_TEXT);
					canvas.drawText(text, x-txtrt.width()/2, rtContent.top-padding/2, paint);					
				}
			}
		}
		float rowheight = TextHeight*1.2f;
		float barheight = TextHeight;
		float val;
		for(int i=0;i<vtValues.size();i++)
		{
			// y is the bottom edge of row i.
			y=rtContent.top+(i+1)*rowheight;
			if(y<clipRect.top || y>=clipRect.bottom + rowheight)
			{
				continue;
			}
			paint.setColor(CLR_LINE);
			paint.setStrokeWidth(1);
			canvas.drawLine(rtContent.left+1,y,rtContent.left+padding/2,y,paint);
			PointValue pv = vtValues.get(i);
			if(pv.text!=null && pv.text.length()>0)
			{				
				paint.setColor(CLR_TEXT);
				paint.getTextBounds(pv.text, 0, pv.text.length(), txtrt);
				// Digit-only labels sit on the row's top boundary and are skipped for the first
				// row; other labels are centered in their row.
				if(isNumeric(pv.text))
				{
					if(i!=0)
					{
						canvas.drawText(pv.text, rtContent.left-padding/2-txtrt.width(), y-rowheight+txtrt.height()/2, paint);
						canvas.drawLine(rtContent.left,y-rowheight,rtContent.left+6,y-rowheight,paint);
					}					
				}else{					
					canvas.drawText(pv.text, rtContent.left-padding/2-txtrt.width(), y-rowheight/2.0f+txtrt.height()/2, paint);
					canvas.drawLine(rtContent.left,y-rowheight,rtContent.left+6,y-rowheight,paint);
				}
			}
			if(doubleValue)
			{
				//供货
				val = pv.val1;
				if(val>0)
				{
					paint.setColor(CLR_SUPPLY);					
					// With TextHeight 20 the row is 24 tall and the bar spans 2..22: supply fills
					// the upper half, 2..12, demand the lower, 12..22.
					canvas.drawRect(rtContent.left+1,y-rowheight+(rowheight-barheight)/2,rtContent.left+1+val*valpix,y-rowheight+(rowheight-barheight)/2+barheight/2,paint);
				}
				//需求					
				val = pv.val2;
				if(val>0)
				{
					paint.setColor(CLR_DEMAND);					
					canvas.drawRect(rtContent.left+1,y-rowheight/2,rtContent.left+1+val*valpix,y-rowheight/2+barheight/2,paint);
				}
			}else{
				val = Math.max(pv.val1, pv.val2);
				if(val>0)
				{
					paint.setColor(CLR_SUPPLY);					
					canvas.drawRect(rtContent.left+1,y-(rowheight-barheight)/2-barheight,rtContent.left+1+val*valpix,y-(rowheight-barheight)/2,paint);
				}				
			}
		}
	}
}
