/*
 * Base for the price-result charts: it holds one series of points read from a DOM section node,
 * plus the static text sizes and colours, and it works out the vertical scale that subclasses use
 * when painting. setData fills vtValues, strMsg and strUnit, and resets curWidth so that the next
 * paint rescales. updateStepValue then derives maxValue, stepValue and doubleValue from those
 * points for a width, using height(). setDPI rewrites the static sizes, and every sizing and
 * painting method reads them. onPaint here draws nothing, and drawMsg centres strMsg for
 * subclasses that show a message instead of a chart.
 */
package cn.ixrelia.android.priceresult;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.ixrelia.fytmobile.toolkit.PaintToolkit;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

//画图基础类
public class fytDrawItem
{
	//取得、设置设备的显示精度
	public static int DPI = 240;
	public static int TextHeight = 27;//文字高度
	public static int TextHeight_sm = 22;//缩小后文字高度
	public static int FontSize = 6;//中等字体大小
	public static int FontSize_sm = 4;//小号字体大小
	/**
	 * Initial sizes in pixels: with DPI 240 and FontSize 6, TextSize is (int)(240*6/72.0) = 20 and
	 * TextSize_sm is 13; setDPI replaces both.
	 */
	public static int TextSize = (int)(DPI * FontSize/72.0);//默认字体大小
	public static int TextSize_sm = (int)(DPI * FontSize_sm/72.0);//默认小号字体大小
	static int CLR_TEXT = Color.rgb(102, 102, 102);//文字颜色
	static int CLR_CAPTION = Color.rgb(0, 0, 0);//标题颜色
	static int CLR_SUPPLY = Color.rgb(255, 204, 1);//供应颜色
	static int CLR_DEMAND = Color.rgb(0, 168, 255);//需求颜色
	static int CLR_INC = Color.rgb(220, 2, 1);//增长颜色
	static int CLR_DEC = Color.rgb(25, 202, 8);//下降颜色
	static int CLR_LINE = Color.rgb(102, 102, 102);//线条颜色
	public static int CLR_BG = Color.rgb(236, 237, 239);//背景颜色
	/**
	 * Font sizes become 8 and 7, or 7 and 5 on screens at most 240 px wide, scaled by density
	 * times 2.2; e.g. density 1.5 and size 8 give (int)26.4 = 26. The text heights are then
	 * measured from a Paint as descent minus top plus 2, so they follow the new sizes for every
	 * item.
	 */
	public static void setDPI(DisplayMetrics dm)
	{
		DPI = (int)dm.ydpi;		
		FontSize = 8;
		FontSize_sm = 7;
		if (dm.widthPixels <= 240)
		{
			FontSize = 7;
			FontSize_sm = 5;
		}

		TextSize = (int)(dm.density * FontSize * 2.2f);
		TextSize_sm = (int)(dm.density * FontSize_sm * 2.2f);
		//获取字体上下高度
		Paint textPaint = new Paint();
		textPaint.setTextSize(TextSize);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics(); 
		TextHeight = (int)(fontMetrics.descent - fontMetrics.top) + 2;
		
		textPaint.setTextSize(TextSize_sm);
		fontMetrics = textPaint.getFontMetrics(); 
		TextHeight_sm = (int)(fontMetrics.descent - fontMetrics.top) + 2;
	}
	/**
	 * Sets only TextHeight; TextHeight_sm and the text sizes keep their values.
	 */
	public static void setTextHeight(int f)
	{
		TextHeight = f;
	}
	
	//单个数据
	public class PointValue
	{
		PointValue(float v1,float v2,String t)
		{
			val1 = v1;
			val2 = v2;
			text = t;
		}
		/**
		 * fytDrawPoly draws val1 as the supply series and val2 as the demand series; a value of 0
		 * or below is treated as no point.
		 */
		float val1,val2;
		String text;//横坐标文本
	}
	/**
	 * One entry per data child, in document order; rebuilt by each setData call.
	 */
	public Vector<PointValue> vtValues;
	public String strMsg;
	public String strUnit;
	
	public fytDrawItem()
	{
		strMsg = "";
		strUnit = "";
		vtValues = new Vector<fytDrawItem.PointValue>();
	}
	
	protected float stepValue;//坐标一小格对应价值
	protected float maxValue;//最大值，用于确定一小格对应值(0-maxValue)
	protected boolean doubleValue;//是否存在双数据显示
	protected boolean bRevolve;//xml数据是否需要翻转
	/**
	 * Width the scale was last computed for; setData sets it to 0, so the first paint after it
	 * always recomputes.
	 */
	protected int curWidth;
	
	/**
	 * The point list, message and unit are cleared before reading, so an exception partway leaves
	 * only the points read so far and returns false. An invalid section still returns true but
	 * with a non-empty strMsg, which subclasses paint instead of the chart. A message child ends
	 * the scan, so no data after it is read.
	 */
	public boolean setData(Node node)//设置一个section类的数据
	{
		if (vtValues == null)
			vtValues = new Vector<fytDrawItem.PointValue>();
		else
			vtValues.clear();
		strMsg = "";
		strUnit = "";
		curWidth = 0;
		bRevolve = false;
		try
		{
			boolean bValid = true;
			NamedNodeMap attrMap = node.getAttributes();
			if (attrMap != null)
			{
				Node itm = attrMap.getNamedItem("valid");
				if (itm != null && itm.getNodeValue().equalsIgnoreCase("false"))
					bValid = false;
				itm = attrMap.getNamedItem("unit");
				if (itm != null)
					strUnit = itm.getNodeValue();
				itm = attrMap.getNamedItem("revolve");
				if (itm != null && itm.getNodeValue().equalsIgnoreCase("true"))
					bRevolve = true;
			}
			
			Node n = node.getFirstChild();
			while(n != null)
			{
				if (n.getNodeName().equalsIgnoreCase("message"))
				{
					// A message element with no text child still yields a non-empty strMsg, so the
					// item is shown as a message.
					strMsg = (n.getFirstChild() == null) ? "Wrong Message" : n.getFirstChild().getNodeValue();	
					bValid = false;
					break;
				}
				else
				if (n.getNodeName().equalsIgnoreCase("data"))
				{
					// A missing y1 or y2 element, or text that does not parse, leaves that value
					// at 0, which the painter skips.
					float v1 = 0.0f, v2 = 0.0f;
					String txt = null;
					Node data = n.getFirstChild();
					while(data != null)
					{
						if (data.getNodeName().equalsIgnoreCase("x"))
						{
							if (data.getFirstChild() != null)
							{
								txt = data.getFirstChild().getNodeValue();
								if (txt != null)//取"-"后面的数字，转成"N月"
								{
									// The text after the first '-' is parsed as an integer and
									// given the 月 suffix, e.g. "A-07" becomes "7月"; if that part
									// is not an integer, the original text is kept.
									int i = txt.indexOf("-");
									if (i != -1)
									{
										try
										{
											String str = txt.substring(i + 1);
											txt = Integer.parseInt(str) + "月";
										}
										catch(Exception ee)
										{
											ee.printStackTrace();
										}
									}
								}
							}
						}
						else
						if (data.getNodeName().equalsIgnoreCase("y1"))
						{
							if (data.getFirstChild() != null)
							{
								try
								{
									v1 = Float.parseFloat(data.getFirstChild().getNodeValue());
								}
								catch(Exception ee)
								{
									ee.printStackTrace();
								}
							}
						}
						else
						if (data.getNodeName().equalsIgnoreCase("y2"))
						{
							if (data.getFirstChild() != null)
							{
								try
								{
									v2 = Float.parseFloat(data.getFirstChild().getNodeValue());
								}
								catch(Exception ee)
								{
									ee.printStackTrace();
								}
							}
						}
						data = data.getNextSibling();
					}
					PointValue pv = new PointValue(v1, v2, txt);
					vtValues.add(pv);
				}
				n = n.getNextSibling();
			}
			if (!bValid && (strMsg == null || strMsg.length() == 0))
				strMsg = "Invalid Node.";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// getLocalizedMessage may be null, hence the fallback below.
			strMsg = e.getLocalizedMessage();
			if (strMsg == null)
				strMsg = "Invalid Node.";
			return false;
		}
		
		return true;
	}
	/**
	 * Three quarters of the width, e.g. 320 gives 240; updateStepValue sizes the plot from this
	 * value, not from the paint rectangle.
	 */
	public int height(int w)//根据宽度计算合适的高度
	{
		return w * 3 / 4;
	}
	public void onPaint(Canvas canvas,Rect rt,Paint paint,Rect clipRect)//根据区域画图
	{
		;
	}
	
	/**
	 * strMsg must be non-null here. It is measured at TextSize and drawn in the supply colour,
	 * centred in rt, with the baseline at the vertical centre plus half the text height. Nothing
	 * is drawn when PaintToolkit.isOutOfRegion is true for rt and clipRect.
	 */
	protected void drawMsg(Canvas canvas,Rect rt,Paint paint,Rect clipRect)//画消息内容
	{
		paint.setTextSize(TextSize);
		Rect txtrt = new Rect();
		paint.getTextBounds(strMsg, 0, strMsg.length(), txtrt);
		
		if (PaintToolkit.isOutOfRegion(rt, clipRect))
			return;
		paint.setColor(CLR_SUPPLY);
		canvas.drawText(strMsg, rt.left + (rt.width() - txtrt.width())/2, rt.top + (rt.height() - txtrt.height())/2 + txtrt.height(), paint);
	}
	
	/**
	 * maxValue becomes the largest val1 or val2 and never goes below 0. doubleValue is true only
	 * when some point has val1 > 0 and some point, maybe another one, has val2 > 0. The plot
	 * height leaves two small text rows, the same space onPaint reserves for the unit and the x
	 * labels.
	 */
	protected void updateStepValue(int width)
	{
		curWidth = width;
		stepValue = 0;
		maxValue = 0;
		doubleValue = false;
		
		int iheight = height(curWidth);
		float picheight = iheight - TextHeight_sm * 2;//减去上下部分的高度
		
		boolean by1 = false,by2 = false;
		for(int i = 0;i < vtValues.size();i ++)
		{
			if (vtValues.get(i).val1 > maxValue)
				maxValue = vtValues.get(i).val1;
			if (vtValues.get(i).val2 > maxValue)
				maxValue = vtValues.get(i).val2;
			
			if (vtValues.get(i).val1 > 0)
				by1 = true;
			if (vtValues.get(i).val2 > 0)
				by2 = true;
		}
		
		doubleValue = (by1 && by2);
		//计算1小格对应的值和最大的格数
		float minrowheight = TextHeight_sm * 1.0f;
		// If no value is positive, or no height is left for the plot, stepValue stays 0 and
		// onPaint draws only the axes.
		if (maxValue > 0.0 && picheight > 0)
		{
			// After this headroom, the highest point sits at 80% of the plot height, because
			// onPaint maps the scaled maxValue to the full height.
			maxValue *= 1.25f;//要向上加25%
			float[] coeff = {0.2f,0.5f,1.0f};
			// Tries steps 0.2, 0.5, 1, 2, 5, 10, 20… and keeps the first whose rows are at least
			// TextHeight_sm tall; picheight is positive here, so the loop ends. Example: max 8000
			// becomes 10000; with picheight 200 and TextHeight_sm 20, step 500 gives 10 px rows
			// and step 1000 gives 20 px, so 1000 is chosen.
			for(int i = 0;;i ++)
			{
				// i / 3 is integer division, so each power of ten is tried with the three
				// coefficients in turn.
				float curstepvalue = coeff[i % 3] * (float)Math.pow(10.0,i / 3);
				float currowcount = maxValue/curstepvalue;
				if (picheight/currowcount >= minrowheight)
				{
					stepValue = curstepvalue;
					break;
				}
			}
		}
	}
};
