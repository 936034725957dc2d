/*
 * Draws a price table from a PriceListBean, one row per entry: a shaded row-number badge, then
 * name, price, month change and year change, laid out in steps of a quarter of the view width. The
 * constructor sizes text from screen density and derives a row height from font metrics.
 * valuesHeight turns that row height into a total height, which onMeasure and UpdateFromBean use
 * to size the view. setBean and SortByCol change the data and then call UpdateFromBean to resize
 * and redraw. When there is no bean, no rows, or a message in strMsg, onDraw shows one centred
 * text instead of the table.
 */
package com.ixrelia.fytmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixrelia.fytmobile.beans.PriceListBean;
import com.ixrelia.fytmobile.toolkit.PaintToolkit;

public class BusinesspagePriceChartView extends View {
	
	
	

	 /**
	  * Month and year values are drawn in CLR_UP unless they are empty or start with '-', in which
	  * case CLR_DOWN is used.
	  */
	 final int CLR_UP=Color.rgb(215,58,69);
	 final int CLR_DOWN=Color.rgb(53,205,71);
	 final int CLR_BORDER=Color.rgb(224,224,224);
	 final int CLR_NUM_START=0xffb4b4b4;
	 final int CLR_NUM_END=0xffd7d7d7;	

	 /**
	  * The badge's nominal width is the row height minus numPadding, and numleft is its left x.
	  */
	 final int numPadding=6;
	 final int numleft=3;
	/**
	 * These defaults stay in effect in the layout editor, where the constructor skips density
	 * scaling.
	 */
	float TEXTHEIGHT=20;



	int TEXTSIZE = 18;
	 Bitmap buffBmp=null;
	 int w=0;
	 int h=0;

	/**
	 * Returns null when no bean has been set.
	 */
	public PriceListBean.SortInfo getSortInfo(){
		PriceListBean.SortInfo si = null;
		if(bean!=null)
			si = bean.getSortInfo();
		return si;
	}
	
	private PaintToolkit textPainter=new PaintToolkit();

	public BusinesspagePriceChartView(Context context) {
		this(context, null, 0);
	}

	public BusinesspagePriceChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Example: at density 2, TEXTSIZE becomes 32, and TEXTHEIGHT becomes descent minus top plus 2
	 * px for that size.
	 */
	public BusinesspagePriceChartView(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
		if(!isInEditMode()  ) {
			WindowManager wm = ( WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics( dm );
			float density = dm.density;
			TEXTSIZE =(int) (16 * density);
			Paint p=new Paint();
			 p.setTextSize(TEXTSIZE);
			 Paint.FontMetrics fm = p.getFontMetrics();
			 TEXTHEIGHT=(fm.descent - fm.top) +2;

		}

		
	}
	
	/**
	 * Does nothing until a bean is set; otherwise the bean reorders its rows and the view is
	 * resized and redrawn.
	 */
	public void 	SortByCol(int iCol)
	{
		if(bean!=null)
		{
			bean.SortByCol(iCol);
			UpdateFromBean();
		}
	}
	
	PriceListBean bean=null;
	
	public void setBean(PriceListBean pBean)
	{
		this.bean=pBean;
		UpdateFromBean();
	}
	
	/**
	 * The width is only positive after layout, so earlier calls only invalidate; postInvalidate
	 * may be called off the UI thread.
	 */
	public void UpdateFromBean()
	{

		if(bean!=null  )
		{
			int iWidth=getWidth();
			if(iWidth>0)
			{
			 
				setLayoutParams(new LinearLayout.LayoutParams(iWidth, valuesHeight()));
				
			}

			postInvalidate();
		}
			
	}
 
 
	/**
	 * Example: with TEXTHEIGHT 20 each row is 26 px; 3 rows still give max(6,3)*26 = 156 px, while
	 * 10 rows give 260 px.
	 */
	int valuesHeight() {
		float rh=TEXTHEIGHT*1.3f;
		//bean可能为空，这里用三元表达式做空值判断
		return (int)(Math.max(6, bean== null ? 0 :bean.vtValues.size())*rh);
	}
	
	/**
	 * Keeps the given width but never measures shorter than the rows need.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int  wdt=MeasureSpec.getSize(widthMeasureSpec);
		int hgt=MeasureSpec.getSize(heightMeasureSpec);
		int vh=valuesHeight();
		hgt=Math.max(vh, hgt);
		setMeasuredDimension(wdt, hgt);

	}
	

		 
	/**
	 * Centres the text in rtContent, using rtInnerTotal as a scratch rect for the measured bounds;
	 * the baseline is the top of the centred text box plus its height.
	 */
	protected void drawCenter(Canvas canvas,Rect rtContent,String strContent,Rect rtInnerTotal,Paint p)
	{
		if(strContent==null||strContent.length()==0)
			return;
		p.getTextBounds(strContent,0, strContent.length(), rtInnerTotal);
		canvas.drawText(strContent, rtContent.left+(rtContent.width()-rtInnerTotal.width())/2, rtContent.top+(rtContent.height()-rtInnerTotal.height())/2+rtInnerTotal.height(), p);
	}  	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		Paint p=new Paint();

		int iWidth=getWidth();
		int iHeight=getHeight();
		p.setAntiAlias(true);
		
		 
		// bean==null is tested first, so the later field reads never see a null bean.
		if( bean==null|| bean.vtValues.isEmpty() || (bean.strMsg!=null && bean.strMsg.length()>0) )
		{
			p.setTextSize(TEXTSIZE * 1.2f);
			String strTxt = "No Valid Bean set";
			if(bean==null){

			}else if(bean.strMsg!=null && bean.strMsg.length()>0){
				strTxt = getContext().getString(R.string.dataGotErrPleaseTryAgain)+"\n没有数据或网络连接中断，请检查网络。";
			}else{
				strTxt = "正在下载数据...";
			}
			p.setColor(Color.BLACK);
			
			textPainter.drawText(canvas, p, strTxt, new Rect(0,0,iWidth,iHeight), 0);
			return;
		}
		
		Rect rtdirty=canvas.getClipBounds();
		 
		p.setTextSize(TEXTSIZE);
		float colwidth = iWidth / 4.0f;
		float rowheight=TEXTHEIGHT*1.3f;
		StringBuilder sb;
		
		Rect wndRect = new Rect();
		canvas.getClipBounds(wndRect);
		int iTop = wndRect.top;
		int iBot = wndRect.bottom;
		float y=0;
		
		Rect txtrt=new Rect();
		Rect rtContent=new Rect();
		

		
		// Example: a 26 px row gives a 20 px badge.
		int numberSize=(int) rowheight-numPadding;
		
		for(int row=0;row<bean.vtValues.size();row++)
		{
			PriceListBean.PriceValue priceInfo=bean.vtValues.get(row);
			p.setColor(Color.BLACK);
			int bottom=(int) (y+rowheight);
			
			if(y>rtdirty.bottom && y+rowheight<rtdirty.top)
			{
				y+=rowheight;
				continue;
			}
			
			sb=new StringBuilder();
			sb.append(row+1);
			String numText=sb.toString();
			int textlen=(int) p.measureText(numText);
			// Where the name column starts: 4 px right of the badge, which widens when the row
			// number is wider than numberSize.
			int numright;
			if(textlen<=numberSize)
				numright=numleft+numberSize+4;
			else
				numright=numleft+textlen + 4;
			//Draw row Label(1,2,3....)
			
			if(y<iTop-rowheight || y>iBot)
			{
				
			}else{

				// 0 矩形
				int rowNumScale=3;
				p.setColor(CLR_NUM_START);
				// 0.2 矩形范围计算
				
				if(textlen<=numberSize)
					rtContent.set(numleft, (int)y+rowNumScale, numleft+numberSize, bottom-rowNumScale);
				else
					rtContent.set(numleft, (int)y+rowNumScale, numleft+textlen + 6, bottom-rowNumScale);
				canvas.drawRect( rtContent, p)	;
				// 0.3 Text
				p.setColor(Color.BLACK);
				drawCenter(canvas, rtContent, numText, txtrt, p);
				p.setShader(null);
				
			}			

 

			
			// 1 name
			textlen=(int) p.measureText(priceInfo.name);
			// The name cell ends at the first quarter mark unless the name overflows it, in which
			// case the right edge becomes numright plus the text width.
			if(textlen+numright<=colwidth)
				rtContent.set(numright, (int)y,(int)colwidth, bottom);
			else
				rtContent.set(numright, (int)y, (int)(textlen+numright-colwidth+colwidth) , bottom);
			if(y<iTop-rowheight || y>iBot)
			{
				
			}else{
				drawCenter(canvas, rtContent, priceInfo.name, txtrt, p);
			}

			// 2 Price
			rtContent.left=(int)colwidth;
			// Each later cell moves right by one column width from the previous cell's edges.
			rtContent.right+=colwidth;
			if(y<iTop-rowheight || y>iBot)
			{

			}else
				drawCenter(canvas, rtContent, priceInfo.price, txtrt, p);
			
			// 3 MonthInc/Dec
			rtContent.left+=colwidth;
			rtContent.right+=colwidth;
			if(y<iTop-rowheight || y>iBot)
			{

			}else{ 
				// Only the first character decides the colour, so "+1.2" and "1.2" are both drawn
				// as increases.
				if(priceInfo.month!=null && priceInfo.month.length()>0 && priceInfo.month.charAt(0)!='-')
					p.setColor(CLR_UP);
				else
					p.setColor(CLR_DOWN);
				drawCenter(canvas, rtContent, priceInfo.month, txtrt, p);
			}
			// 4 YearInc/Dec
			rtContent.left+=colwidth;
			rtContent.right+=colwidth;
			if(y<iTop-rowheight || y>iBot)
			{

			}else{
				if(priceInfo.year!=null && priceInfo.year.length()>0 && priceInfo.year.charAt(0)!='-')
					p.setColor(CLR_UP);
				else
					p.setColor(CLR_DOWN);
				drawCenter(canvas, rtContent, priceInfo.year, txtrt, p);
			}
			//5 Draw Divider
			p.setColor(CLR_BORDER);
			p.setStrokeWidth(1);
			int margin=5;

			// The divider runs along the row's bottom edge, inset 5 px at both ends.
			if(y<iTop-margin || y>iBot)
			{

			}else
				canvas.drawLine(margin,rtContent.bottom,rtContent.right -margin, rtContent.bottom, p);
			
			// y advances for every row, drawn or not, so later rows keep their positions.
			y += rowheight;
		}
		super.onDraw(canvas);
		
	}
}
