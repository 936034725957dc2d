/*
 * Renders a price-guide panel from a GPSGuideBean. A column on the right shows the latest supply
 * price, demand price and speed, and a chart on its left plots the supply and demand prices of
 * recent track points against distance travelled. setBean stores the data that onDraw reads on
 * every pass, and the constructor fixes the text sizes that onMeasure and onDraw both lay out
 * with. onDraw also recomputes rtLeftButton, which onTouchEvent hit-tests. A tap that starts and
 * ends inside that column calls the registered doCheckDetail listener with the newest point.
 */
package com.ixrelia.fytmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixrelia.fytmobile.beans.GPSGuideBean;
import com.ixrelia.fytmobile.beans.GPSGuideBean.PointValue;
import com.ixrelia.fytmobile.beans.GPSGuideBean.emPriceType;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Vector;

public class GuideGraphicsView extends View{

	/**
	 * Supply items (label, price, line and dots) use this colour, and CLR_DEMAND plays the same
	 * role for demand.
	 */
	final static	int	CLR_SUPPLY	= Color.rgb(0xfb,0x4e,0x01);
	final static	int	CLR_DEMAND	= Color.rgb(0x01,0x6a,0xfa);
	
	/**
	 * These are defaults only: every constructor path reaches the three-argument one, which
	 * overwrites both sizes from the screen density.
	 */
	float	iTextSize		= 30f;
	float	iTextSize_sm	= 20f;
	final float textRate	= 0.8f;
	
	/**
	 * Tap target for the info column, rewritten on every onDraw. Until the first draw it is a 1x1
	 * rectangle at the origin, so early touches fall through to View.
	 */
	Rect rtLeftButton = new Rect(0,0,1,1);
	/**
	 * Null until setBean is called. onDraw and onTouchEvent check for null and for an empty
	 * vtValues, and take the newest point from vtValues.lastElement().
	 */
	GPSGuideBean bean = null;

    /**
     * Callback for a completed tap on the info column. lat and lon come from the newest point,
     * pricetype comes from bean.type, and radius is always passed as 1000.
     */
    public interface doCheckDetail{
        public void onCheckDetail(float lat,float lon,emPriceType pricetype,float radius);
    };
    
    doCheckDetail checkDetailListener = null;
    public void setCheckDetailListener(doCheckDetail listener){checkDetailListener = listener;}
    /**
     * Only stores the reference and does not invalidate the view, so new data appears at the next
     * redraw that something else triggers.
     */
    public void setBean(GPSGuideBean value)
    {
    	bean = value;
    }
    
    //处理点击
    boolean bPress = false;
    
	/**
	 * Width comes from the parent's spec unchanged. Height stacks the info column: five small-text
	 * line heights (the first being fSpaceHeight, which works out to one small line), two
	 * large-text line heights for the prices, and 4 px.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        
        Paint paint = new Paint();
        paint.setTextSize(iTextSize);
        
        FontMetrics	fontMetrics	= paint.getFontMetrics();
        float		fTextHeight	= (fontMetrics.descent - fontMetrics.ascent);
        
        paint.setTextSize(iTextSize_sm);
        fontMetrics = paint.getFontMetrics();
        
        float fTextHeight_sm	= (fontMetrics.descent - fontMetrics.ascent);
        float fSpaceHeight		= 0.5f*fTextHeight_sm*2;
        float fTitleHeight		= fTextHeight_sm;
        float fContentHeight	= fTextHeight;
        float fTitleHeight2		= fTextHeight_sm;
        float fContentHeight2	= fTextHeight;
        float fShowingHeight	= fTextHeight_sm;
        float fGroupSpace		= 4;
        float fSpeedHeight		= fTextHeight_sm;
        
        int iTotalHeight = (int) (fSpaceHeight+fTitleHeight+fContentHeight+fTitleHeight2+fContentHeight2+fShowingHeight+fGroupSpace+fSpeedHeight);
        
        setMeasuredDimension(widthSize,iTotalHeight);
	}
	
	/**
	 * A tap counts only if both ACTION_DOWN and ACTION_UP land inside rtLeftButton, and bPress
	 * carries the down state between the two events. Returning true on the down event keeps the
	 * rest of the gesture coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction())
		{
		case MotionEvent.ACTION_UP:
			if(bPress && rtLeftButton.contains((int)(event.getX()), (int)(event.getY())))
			{
				if(checkDetailListener!=null && bean!=null && !bean.vtValues.isEmpty())
				{
					checkDetailListener.onCheckDetail(bean.vtValues.lastElement().lat,bean.vtValues.lastElement().lon,bean.type,1000.0f);
				}
				bPress = false;
				return true;
			}
			// An up event outside the target, or one without a matching down, clears the flag and
			// falls through to View's handling.
			bPress = false;
			break;
		case MotionEvent.ACTION_DOWN:
			if(rtLeftButton.contains((int)(event.getX()), (int)(event.getY())))
			{
				bPress = true;
				return true;
			}
			break;
		}
		
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Text sizes scale with display density: 18 times density for the large size and 0.8 of that
	 * for the small one. For example, density 2.0 gives 36 px and 28.8 px.
	 */
	public GuideGraphicsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		//得到屏幕分辨率
    	// 1.获得默认显示对象  
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
    	// 2.创建一个保存屏幕分辨率的对象 
    	DisplayMetrics metrics = new DisplayMetrics();
    	// 3.保存屏幕分辨率
    	
    	wm.getDefaultDisplay().getMetrics(metrics); 
    	
    	int FontSize	= 18;
    	iTextSize = metrics.density * FontSize;
    	iTextSize_sm = iTextSize * textRate;
    	
	}
	
	public GuideGraphicsView(Context context) {
		this(context,null);
	}

	public GuideGraphicsView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	/**
	 * Draws the background, then the info column, then the grid, axis labels and the two price
	 * polylines. rtdraw is shrunk in place along the way: first by a 6 px inset, then by the
	 * column width and one small text size at the bottom. Each stage uses the rectangle left by
	 * the previous one.
	 */
	protected void onDraw(Canvas canvas){
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		Rect rtdraw = new Rect(0,0,getWidth(),getHeight());//路基图和信息图总矩形
		//vertical gradual background
        paint.setShader(new LinearGradient(
        		0,0,
        		0,rtdraw.height()
        		,Color.WHITE
        		,Color.rgb(0xea, 0xeb, 0xed)
        		,Shader.TileMode.MIRROR));
        
        canvas.drawRect(rtdraw,paint);
        
		paint.setShader(null);
        
        rtdraw.left += 6;
        rtdraw.top += 6;
        rtdraw.right -= 6;
        rtdraw.bottom -= 6;
        		
        String strunit = " (元/㎡)";
        if(bean!=null && bean.type==emPriceType.Lease)
        	strunit = " (元/月/㎡)";
        
        Rect rtbound = new Rect();
        
        PointValue curPoint = null;
        if(bean!=null && !bean.vtValues.isEmpty())
        {
        	curPoint = bean.vtValues.lastElement();
        }
        
        // Lease prices show up to two decimals, while sale prices show as whole numbers with
        // thousands grouping, e.g. 15000 becomes "15,000".
        DecimalFormat dfprice = null;
        if(bean!=null && bean.type==emPriceType.Lease)
            dfprice = new DecimalFormat("##.##");
        else
        	dfprice = new DecimalFormat("###,###");

		paint.setTextSize(iTextSize_sm);
		String str = "供给 (元/月/㎡)";
		paint.getTextBounds(str, 0, str.length(), rtbound);
        
        // The column width is the lease unit label measured at the small size plus one small text
        // size on each side. Text starts at left+iTextSize_sm, and the width does not change
        // between sale and lease.
        float rightwidth = iTextSize_sm*2 + rtbound.width();
        //点击区域
        rtLeftButton.left = (int) (rtdraw.right - rightwidth);
        // The tap target spans the info column from the top of the view down to the inset bottom
        // edge.
        rtLeftButton.top = 0;
        rtLeftButton.right = rtdraw.right;
        rtLeftButton.bottom = rtdraw.bottom;
        
        float rspace = 0.6f*(iTextSize_sm);
        
        float textheight_sm = paint.descent() - paint.ascent();
        
        // Each row is drawn with baseline y - ascent so that its top sits at y, then y advances by
        // that row's line height.
        float y = rtdraw.top;
        float left = rtdraw.right - rightwidth;
        
        paint.setColor(CLR_SUPPLY);
        str = "供给";
        paint.getTextBounds(str, 0, str.length(), rtbound);
        canvas.drawText(str,left+iTextSize_sm , y - paint.ascent(), paint);
        
		paint.setColor(Color.rgb(0x5e, 0x5e, 0x5e));
        canvas.drawText(strunit,left+iTextSize_sm+rtbound.width(), y - paint.ascent(), paint);
        
		y += textheight_sm;
		
		// A positive price is formatted and a negative one shows 正在获取. Zero, or no point at all,
		// leaves "--".
		String strsupply = "--";	//供给价格
		if(curPoint!=null && curPoint.supplyPrice > 0)
			strsupply = dfprice.format(curPoint.supplyPrice);
		else if(curPoint!=null && curPoint.supplyPrice < 0)
		{
			strsupply = "正在获取";
		}
		
		paint.setTextSize(iTextSize);
		float textheight = paint.descent() - paint.ascent();

        paint.setColor(CLR_SUPPLY);
        canvas.drawText(strsupply,left+iTextSize_sm, y - paint.ascent(), paint);
        
        y += textheight;
        
        paint.setTextSize(iTextSize_sm);
        paint.setColor(CLR_DEMAND);
        str = "需求";
        paint.getTextBounds(str, 0, str.length(), rtbound);
        canvas.drawText(str,left+iTextSize_sm, y - paint.ascent(), paint);
        
		paint.setColor(Color.rgb(0x5e, 0x5e, 0x5e));
        canvas.drawText(strunit,left+iTextSize_sm+rtbound.width(), y - paint.ascent(), paint);
        
		y += textheight_sm;
		
		String strdemand = "--";	//需求价格
		if(curPoint!=null && curPoint.demandPrice > 0)
			strdemand = dfprice.format(curPoint.demandPrice);
		else if(curPoint!=null && curPoint.demandPrice < 0)
		{
			strdemand = "正在获取";
		}
		
		paint.setTextSize(iTextSize);
        paint.setColor(CLR_DEMAND);
        canvas.drawText(strdemand,left+iTextSize_sm, y - paint.ascent(), paint);
        
        y += textheight;
        
        str = "点击查看详细";
        paint.setTextSize(iTextSize_sm*0.8f);
        paint.setColor(Color.rgb(0x5e, 0x5e, 0x5e));
        canvas.drawText(str,left+iTextSize_sm, y - paint.ascent(), paint);
        
        y += paint.descent() - paint.ascent();
        
        // The separator sits a quarter of rspace below the hint row, and the speed row a further
        // quarter below it.
        y += rspace/4;
        
        paint.setColor(Color.rgb(0xdb, 0xdb, 0xdb));
        canvas.drawLine(left, y, rtdraw.right, y, paint);
		y += rspace/4;
		
		str="速度：";
        // speed() is multiplied by 3.6 and shown with one decimal, so 10 gives "10.0" times 3.6,
        // i.e. "36.0KM/H". Zero or negative speed shows "--".
        if(bean!=null && bean.speed()>0)
        {
           	DecimalFormat dfspeed = new DecimalFormat("##.0");
        	str+=dfspeed.format(bean.speed()*3.6);
        	str+="KM/H";
        }
        else
        {
        	str+="--";
        }
		paint.setTextSize(iTextSize_sm);
        paint.setColor(Color.rgb(0x00, 0x02, 0x01));
        canvas.drawText(str,left+iTextSize_sm, y - paint.ascent(), paint);
        
        //路基图
        rtdraw.right -= rightwidth;
        
        // The chart keeps what is left of rtdraw, with one small text size reserved underneath for
        // the distance labels.
        rtdraw.bottom -= iTextSize_sm;
        //得到10,000米范围内的价格波动，最大供需值
        float pricemax = 0;
        // Starts high so any positive price replaces it. Math.min below then caps it at two thirds
        // of the maximum.
        float pricemin = 10000000;
        
        float rangedist = 0;
        final float rangeMax = 10000.0f;
        // Walks back from the newest point until the summed dist passes 10000; the point that
        // crosses the limit is not counted. Only positive prices take part, so negative or zero
        // values never set the range.
        if(bean!=null && !bean.vtValues.isEmpty())
        {
        	for(int i=bean.vtValues.size()-1;i>=0;i--)
        	{
        		PointValue pv = bean.vtValues.elementAt(i);
        		rangedist += pv.dist;
        		if(rangedist>rangeMax)
        			break;
        		if(pv.supplyPrice > 0 && pv.supplyPrice>pricemax)
        			pricemax = pv.supplyPrice;
        		if(pv.demandPrice > 0 && pv.demandPrice>pricemax)
        			pricemax = pv.demandPrice;
            	
        		if(pv.supplyPrice > 0 && pv.supplyPrice<pricemin)
        			pricemin = pv.supplyPrice;
        		if(pv.demandPrice > 0 && pv.demandPrice<pricemin)
        			pricemin = pv.demandPrice;
        	}
        	//波动不小于pricemax/3
        	final float origprice = 15000.0f;
        	final float changerate = 3;
        	
        	// With no positive price in range, the top defaults to 15000 for Sale and 50 for any
        	// other type.
        	if(pricemax<=0)
        	{
        		if(bean.type == emPriceType.Sale)
        	       pricemax = origprice;//销售价格以15000做起始点
        		else
        			pricemax = 50.0f;
        		pricemin = 2*pricemax/3;
        	}
    		// The bottom is capped at two thirds of the top, then lowered by a third of the
    		// remaining span and clamped at 0, so the spread is at least 4/9 of the top. Example:
    		// max 12000 and min 11000 give 8000, then 8000 - 4000/3 ≈ 6666.7.
    		pricemin = Math.min(pricemin, 2*pricemax/3);
    		pricemin = pricemin - (pricemax-pricemin)/changerate;
        	pricemin = Math.max(pricemin,0);

        }
        else
        {
        	//波动不小于origprice/3
        	final float origprice = 15000.0f;
        	// Without data the same rule runs on a top of 15000: 10000 minus 5000/3 gives a bottom
        	// of about 8333.
        	final float lowprice = 2*origprice/3;
        	final float changerate = 3;        	
        	pricemax = origprice;
        	pricemin = lowprice;
    		pricemin = pricemin - (pricemax-pricemin)/changerate;
        	pricemin = Math.max(pricemin,0);
        }

        final float vertitemheight = 1.5f*iTextSize_sm;
		// maxrow is how many bands of 1.5 small text sizes fit in the chart height, and it bounds
		// the number of grid rows.
		float maxrow = rtdraw.height() / vertitemheight;
        
        //分割算法：
        // 步长依次取1,2,5,10,20,50...
        //由小到大尝试，行数不超过maxrow时停止
        int stepvalue = 1000;

		int[] stepFactors = new int[3];
		stepFactors[0] = 1;
		stepFactors[1] = 2;
		stepFactors[2] = 5;
		
		// Tries steps 1, 2, 5, 10, 20, 50 and so on, keeping the first that splits the range into
		// at most maxrow rows. The top is rounded up to a multiple of the step, adding one more
		// step when the remainder exceeds half a step, and the bottom is rounded down. Example:
		// 15000 and 8333 with maxrow 6 reject 1000 (6.67 rows) and take 2000. Since 15000 % 2000 =
		// 1000 is not over 1000, the top becomes 16000 and the bottom 8000, giving four rows.
		for(int i=0;i<1000;i++)
		{
			int step = stepFactors[i%3] * (int)Math.pow(10,i/3);
			if((pricemax - pricemin)/step <= maxrow)
			{
				stepvalue = step;
				//调整pricemax,pricemin
				if((int)pricemax % step != 0 )
					pricemax = ((int)pricemax / step + 1 + ((int)pricemax % step > step/2 ? 1 : 0)) * step ;
				else
					pricemax = (int)pricemax / step * step ;
				
				pricemin = (int)pricemin / step * step ;
				break;
			}
		}
		
		int rowcount = (int) ((pricemax - pricemin)/stepvalue);
		rowcount = Math.max(rowcount,1);

        // rtdraw.height() / rowcount is integer division, so the row height is a whole number of
        // pixels.
        float rowheight = rtdraw.height() / rowcount;
        
        //先画灰白横条，画横线
        float y1;
        DashPathEffect dasheffect  = new DashPathEffect(new float[]{5,3},1);
        // Lines run from i = 0 at the bottom to rowcount at the top. Odd rows get a grey band
        // above their line for alternate shading. Ticks and dashed lines are drawn only at
        // interior lines.
        for(int i=0;i<=rowcount;i++)
        {
        	//刻度
        	y1 = rtdraw.bottom - rowheight*i;
    		
        	paint.setColor(Color.BLACK);
        	if(i>0 && i!=rowcount)
        		canvas.drawLine(rtdraw.left,y1,rtdraw.left-3,y1,paint);
        	
        	if(i%2!=0)
        	{
        	    paint.setColor(Color.rgb(0xe0,0xe0,0xe0));
        	    canvas.drawRect(rtdraw.left+1,y1,rtdraw.right-1,y1-rowheight-1,paint);
        	}
        	//横线

        	if(i>0 && i!=rowcount)
        	{
                paint.setColor(Color.rgb(0xc7,0xc7,0xc7));
                if(i!=rowcount)
                	paint.setPathEffect(dasheffect);
        		canvas.drawLine(rtdraw.left+1,y1,rtdraw.right,y1,paint);
                paint.setPathEffect(null);
        	}
        }


        // Collects the points to plot, newest first. Leading points whose supply and demand are
        // both negative are skipped; after the first kept point every point is kept. Collection
        // stops at the point that takes the summed dist past 6500.
        Vector<PointValue> lstDraw = new Vector<PointValue>();
        rangedist = 0;
        if(bean!=null)
        {
        	for(int i=bean.vtValues.size()-1;i>=0;i--)
        	{
        		PointValue pv = bean.vtValues.elementAt(i);
        		if(lstDraw.isEmpty()
        			&& pv.supplyPrice<0
        			&& pv.demandPrice<0)
        			continue;
        		rangedist += pv.dist;
        		lstDraw.add(pv);
        		if(rangedist>6500)
        			break;
        	}
        }
        
        // When the collected track is shorter than 5000, the current-position column moves left so
        // the newest point sits there instead of at the right edge. curstart is 5 minus the whole
        // thousands, minus one more when the remainder exceeds 200. For example, 2300 gives 5 - 2
        // - 1 = 2.
        int curstart = 0;//打印时候从第几行开始
        if(rangedist<5000)
        {
        	curstart = 5 - (int)(rangedist/1000);//代表第5行是0处
        	if((int)rangedist % 1000>200)
        	    curstart-=1;
        }
        
    	float drawMaxdist = 5000;//最大打印5000米
        //横坐标
        float leftpadding = iTextSize_sm*2;
        // The chart width minus leftpadding is split into five columns, each worth 1000 of
        // distance, since distpix maps 5000 onto that same width.
        float colwidth = (rtdraw.width() - leftpadding)/5;
        //竖虚线
        
        for(int i=0;i<=5;i++)
        {
        	float x = rtdraw.right-colwidth*i;
        	
        	str = "";
        	
        	// Column curstart is labelled 当前, and columns further left are labelled with their
        	// distance from it (1KM, 2KM and so on). Columns to its right stay unlabelled.
        	if(i==curstart)
        	{
        		str="当前";
        	}
        	else if(i>curstart)
        	{
        		str = (i-curstart)+"KM";    		
        	}
        	
        	if(str.length()>0)
        	{
            	paint.setTextSize(iTextSize*0.5f);
            	paint.setColor(Color.rgb(0x51, 0x51, 0x51));
            	paint.getTextBounds(str, 0, str.length(), rtbound);
            	canvas.drawText(str, x-rtbound.width()/2, rtdraw.bottom + 3 + rtbound.height(), paint);
        	}
        	
        	if(i>=0)
        	{
        		paint.setColor(Color.rgb(0xc7, 0xc7, 0xc7));
                paint.setPathEffect(dasheffect);
        		canvas.drawLine(x,rtdraw.top+1,x,rtdraw.bottom-1,paint);
                paint.setPathEffect(null);
        	}
        }
        
        // With no drawable point, the chart is greyed out and 正在定位... is centred over it.
        if(lstDraw.isEmpty())
        {
        	//画正在定位
            paint.setColor(Color.argb(0xb4, 0xc7,0xc7,0xc7));
            canvas.drawRect(rtdraw,paint);
            paint.setTextSize(iTextSize*1.25f);
            paint.setColor(Color.BLACK);
            str = "正在定位...";
            paint.getTextBounds(str, 0, str.length(), rtbound);
            canvas.drawText(str,rtdraw.left+(rtdraw.width()-rtbound.width())/2,rtdraw.top+(rtdraw.height()-rtbound.height())/2+rtbound.height(),paint);
        	
        }
        else
        {
        	// pix converts price to pixels above the chart bottom, and distpix converts distance
        	// to pixels leftwards from rightX.
        	float pix = rtdraw.height()/(pricemax - pricemin);
        	PointF pt1 = new PointF(0,0),pt2 = new PointF(0,0);
        	float distpix =  (rtdraw.width() - leftpadding)/drawMaxdist;
        	
            float totaldist = 0;

            float rightX = rtdraw.right;

            Bitmap sdot = null, ddot = null;
            // If opening or closing the raw resources throws an IOException, the marker bitmaps
            // stay null and the lines are drawn without dots.
            try (InputStream s = getContext().getResources().openRawResource(R.drawable.supplydot);
            		InputStream d = getContext().getResources().openRawResource(R.drawable.demanddot)) {
            	sdot = new BitmapDrawable(s).getBitmap();
            	ddot = new BitmapDrawable(d).getBitmap();
            } catch (IOException e) {
            	e.printStackTrace();
            }
        	
            if(curstart!=0)
            {
            	rightX = rtdraw.right-curstart*colwidth;
            }
        	
        	// Set after the grid is drawn, so only the price lines use the 2 px stroke.
        	paint.setStrokeWidth(2.0f);
        	PointValue pv = null;
        	//供给 -- 业主放盘
        	for(int i=0;i<lstDraw.size();i++)
        	{
        		// Each point's x is rightX minus the dist summed over the newer points before it,
        		// so the newest point sits on rightX. Example: rightX 500, distpix 0.08 and 1200
        		// summed before a point places it at 404. The walk stops once the sum passes 5200
        		// or a point would fall left of the chart.
        		if(totaldist>drawMaxdist+200)//超出一部分
        			break;
        		pv = lstDraw.elementAt(i);//由大到小
        		
        		float x = rightX;
        		if(i>0)
        		{
        			x = rightX - totaldist*distpix;
        			if(x<rtdraw.left)
        				break;
                	totaldist += pv.dist;
        		}
        		else
        			totaldist += pv.dist;
        		
        		if(pv.supplyPrice>0)
        		{
                	y1 = rtdraw.bottom - (pv.supplyPrice-pricemin)*pix;
                	PointF pt = new PointF(0,y1);    			
        			pt.x = x;
        			// pt1 starts with y 0 and is set to -1 after a point without a supply price.
        			// Lines therefore join only consecutive points that both have a price, leaving
        			// gaps elsewhere.
        			if(pt1.y>0)
        			{
                		paint.setColor(CLR_SUPPLY);
                		canvas.drawLine(pt.x,pt.y,pt1.x,pt1.y,paint);
        			}
        			pt1 = pt;
        			//画圆点
        			if(sdot!=null)
        			{
        				canvas.drawBitmap(sdot, x-sdot.getWidth()/2,y1-sdot.getHeight()/2, paint);
        			}
        		}
        		else
        		{
        			pt1.y = -1;
        		}
        	}
        	
        	//需求--客户下盘
        	totaldist = 0;
        	// Runs the same walk for demand with a fresh distance sum and pt2, so gaps in one
        	// series do not affect the other.
        	for(int i=0;i<lstDraw.size();i++)
        	{
        		if(totaldist>drawMaxdist+200)//超出一部分
        			break;
        		pv = lstDraw.elementAt(i);//由大到小
        		
        		float x = rightX;
        		if(i>0)
        		{
        			x = rightX - totaldist*distpix;
        			if(x<rtdraw.left)
        				break;
                	totaldist += pv.dist;
        		}
        		else
        			totaldist += pv.dist;
        		
        		if(pv.demandPrice>0)
        		{
                	y1 = rtdraw.bottom - (pv.demandPrice-pricemin)*pix;
                	PointF pt = new PointF(0,y1);    			
        			pt.x = x;
        			if(pt2.y>0)
        			{
        				paint.setColor(CLR_DEMAND);
        				canvas.drawLine(pt.x,pt.y,pt2.x,pt2.y,paint);
        			}
        			pt2 = pt;
        			//画圆点
        			if(ddot!=null)
        			{
        				canvas.drawBitmap(ddot, x-sdot.getWidth()/2,y1-sdot.getHeight()/2, paint);
        			}        			
        		}
        		else
        		{
        			pt2.y = -1;
        		}
        	}
        }
	}
	

}
