/*
 * Draws one item's points as a line chart inside a rectangle: val1 in the supply colour and val2
 * in the demand colour, over one shared vertical scale. onPaint shows strMsg instead when the item
 * holds one. Otherwise it rescales through updateStepValue whenever the rectangle width differs
 * from the last one. It then draws the axes, the unit, the horizontal grid with value labels, and
 * last the points, joining lines and x-axis ticks. The height is three quarters of the width.
 */
package cn.ixrelia.android.priceresult;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixrelia.fytmobile.toolkit.PaintToolkit;

//画一个图
public class fytDrawPoly extends fytDrawItem
{	
	public fytDrawPoly()
	{
		super();
	}
	

	@Override
	public int height(int w)
	{
		return w * 3 / 4;
	}
	
	@Override
	public void onPaint(Canvas canvas,Rect rt,Paint paint,Rect clipRect)//根据区域画图
	{
		if (strMsg != null && strMsg.length() > 0)
		{
			drawMsg(canvas, rt, paint, clipRect);
			return;
		}
		
		//查看是否需要重新计算屏幕比例
		if (curWidth != rt.width())
			updateStepValue(rt.width());
		paint.setTextSize(TextSize_sm);
		Rect txtrt = new Rect();
		
		RectF tmpRect = new RectF();
		//框左右各空出半个文字高度

		float padding = TextHeight/2.0f;
		// rt is changed in place, so the caller's Rect loses the padding on each side; e.g.
		// TextHeight 27 gives padding 13.5, and the float-to-int assignment moves each side by 13.
		rt.left += padding;
		rt.right -= padding;
		
		//计算出最大宽度占用几个字符，然后向右移一个字符
		float leftwidth = TextHeight;
		// The left margin is the width of the integer part of maxValue at small text size, and at
		// least TextHeight. Every grid label is at most maxValue, so each one fits left of the y
		// axis.
		if (maxValue > 0)
		{
			String txt = "" + (int)maxValue;
			paint.getTextBounds(txt, 0, txt.length(), txtrt);
			leftwidth = Math.max(TextHeight,txtrt.width());
		}
		
		//画纵坐标轴和横坐标轴
		paint.setStrokeWidth(2);
		paint.setColor(CLR_TEXT);//TEXT的颜色
		// The y axis runs from one small text row below the top to one small text row above the
		// bottom; the x axis lies on that bottom line.
		tmpRect.set(rt.left + leftwidth + padding/2, rt.top + TextHeight_sm, rt.left + leftwidth + padding/2, rt.bottom - TextHeight_sm);
		if (!PaintToolkit.isOutOfRegion(tmpRect,clipRect))//保证有一部分跟cliprect有交集
			canvas.drawLine(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, paint);
		
		tmpRect.set(rt.left + leftwidth + padding/2, rt.bottom - TextHeight_sm, rt.right, rt.bottom - TextHeight_sm);
		if (!PaintToolkit.isOutOfRegion(tmpRect,clipRect))//保证有一部分跟cliprect有交集
			canvas.drawLine(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, paint);
		
		//画单位
		if (strUnit != null && strUnit.length() > 0)
		{
			canvas.drawText(strUnit, rt.left + leftwidth + padding, rt.top + TextHeight_sm - 4, paint);
		}
		
		//画刻度和小格，然后是数据
		if (maxValue <= 0 || stepValue <= 0)
			return;

		// valpix maps value units to pixels so that maxValue, already 25% above the largest point,
		// spans the full plot height.
		float picheight = rt.height() - TextHeight_sm * 2;//减去上下部分的高度				
		//画横坐标，最大要占用多少格，根据小格所占象素来确定每个格的高度
		int rowcount = (int)(maxValue/stepValue);
		//根据真实的maxValue和width，来决定一个值占用的象素高度
		float valpix = picheight / maxValue;		
		// When grid rows are at most 1.2 small text rows apart, even-indexed rows get only a short
		// tick and no label, so labels fall on every second step. E.g. step 1000 at 0.02 px per
		// unit is 20 px, which is below 1.2 × 20 = 24, so the rows alternate.
		boolean bsmallstep = (stepValue * valpix <= 1.2f * TextHeight_sm);

		for(int i = 0;i < rowcount;i ++)//从底部开始画框，并写下数字
		{
			paint.setColor(CLR_LINE);
			// Row i sits (i + 1) steps above the x axis; rowcount truncates, so no row is drawn
			// above maxValue.
			float y = rt.bottom - TextHeight_sm - (i + 1) * stepValue * valpix;
			{
				if (bsmallstep)
				{
					if (i % 2 == 0)
					{
						tmpRect.set(rt.left + leftwidth + padding/2 + 1, y, rt.left + leftwidth + padding/2 + 1 + padding/2, y);
						canvas.drawLine(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, paint);
						continue;
					}
				}
				tmpRect.set(rt.left + leftwidth + padding/2 + 1, y, rt.right, y);
				canvas.drawLine(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, paint);
				paint.setColor(CLR_TEXT);
				//在左边线上写下数字
				String txt = "" + (int)((i + 1) * stepValue);
				paint.getTextBounds(txt, 0, txt.length(), txtrt);
				
				// The label is right-aligned to the axis margin, and its baseline is half the text
				// height below the grid line, which roughly centres it on the line.
				tmpRect.set(rt.left + leftwidth - txtrt.width(), txtrt.height()/2 + y, rt.left + leftwidth, txtrt.height() + y);
				canvas.drawText(txt, tmpRect.left, tmpRect.top, paint);
			}
		}

		if (vtValues.isEmpty())
			return;
		
		//画点和线
		int iCountX = vtValues.size() ;
		
		// The columns split the width right of the y axis evenly. Point i sits at the right edge
		// of column i, so the last point lands on rt.right.
		float picleft = rt.left + leftwidth + padding/2 + 1;
		float picwidth = rt.right - picleft;
		float colwidth = picwidth / iCountX;
		
		// Each series keeps its previous drawn point, with 0 meaning none yet. A value of 0 or
		// below is skipped without a reset, so the line joins across it to the next positive
		// point.
		float lastx = 0, lastx2 = 0;
		float lasty = 0, lasty2 = 0;
		for(int i = 0;i < iCountX;i ++)
		{
			PointValue pv = vtValues.get(i);
			
			float x,y,y2;
			x = picleft +  (i + 1)*colwidth;
			y = rt.bottom - TextHeight_sm - pv.val1 * valpix;
			y2 = rt.bottom - TextHeight_sm - pv.val2 * valpix;
			
			if (pv.val1 > 0)
			{
				paint.setColor(CLR_SUPPLY);
				canvas.drawCircle(x, y, 3, paint);
				paint.setStrokeWidth(2);
				if (lasty > 0 && lastx > 0)
				{
					canvas.drawLine(lastx,lasty,x,y,paint);
				}
				lasty = y;
				lastx = x;
			}
			
			if (pv.val2 > 0)
			{
				paint.setColor(CLR_DEMAND);
				canvas.drawCircle(x, y2, 3, paint);
				paint.setStrokeWidth(2);
				if (lasty2 > 0 && lastx2 > 0)
				{
					canvas.drawLine(lastx2,lasty2,x,y2,paint);
				}
				lasty2 = y2;
				lastx2 = x;
			}
			//画竖线标示
			if (i == 0 || i == iCountX - 1 || i == iCountX/2)
			{
				// The first, middle and last points get a text-coloured tick with their x label
				// centred below; the other points get a line-coloured tick only.
				paint.setColor(CLR_TEXT);
				paint.setStrokeWidth(1);
				tmpRect.set(x,rt.bottom - TextHeight_sm - 1,x,rt.bottom - TextHeight_sm - padding/2 - 1);
				if (!PaintToolkit.isOutOfRegion(tmpRect,clipRect))//保证有一部分跟cliprect有交集
					canvas.drawLine(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, paint);
				//画文本
				if (pv.text != null && pv.text.length() > 0)
				{
					paint.getTextBounds(pv.text, 0, pv.text.length(), txtrt);
					
					// The label baseline sits below the axis by the label's own height plus a
					// quarter of TextHeight.
					tmpRect.set(x - (txtrt.width() >> 1), rt.bottom - TextHeight_sm + txtrt.height() + padding/2,
							       (txtrt.width()>>1) + x, rt.bottom - TextHeight_sm + txtrt.height() + padding/2 + TextHeight_sm);
					if (!PaintToolkit.isOutOfRegion(tmpRect,clipRect))//保证有一部分跟cliprect有交集
						canvas.drawText(pv.text, tmpRect.left, tmpRect.top, paint);
				}
			}
			else
			{
				paint.setColor(CLR_LINE);
				paint.setStrokeWidth(1);
				tmpRect.set(x,rt.bottom - TextHeight_sm - 1,x,rt.bottom - TextHeight_sm - padding/2 - 1);
				if (!PaintToolkit.isOutOfRegion(tmpRect,clipRect))//保证有一部分跟cliprect有交集
					canvas.drawLine(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, paint);
			}
		}
	}
};
