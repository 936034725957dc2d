/*
 * Provides the shared base for the result list adapters. It keeps the loaded items, the
 * server-reported total and paging counters, a row background, colours and a price formatter.
 * getCount adds one extra row while total exceeds the loaded items, and getItem returns null for
 * it. Subclasses turn that null into a LoadMoreView. setListItems replaces the list, addListItems
 * appends a page, and clearItems empties it. Each of these resets errmsg and calls
 * notifyDataSetChanged so the list redraws.
 */
package cn.ixrelia.android.resultitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;

import cn.ixrelia.android.comm.HouseFinder;
import cn.ixrelia.android.httpholder.HttpHolder;
import cn.ixrelia.android.httpholder.HttpResponseEvent;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.ConfigBean;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

public abstract class ListAdapter extends BaseAdapter implements HttpResponseEvent {
	public enum emType
	{List,Detail,RelateHAList};
	public emType type=emType.List;
	
	public static final int CLR_LIST_TITLE = Color.rgb(0x28, 0x59, 0xa5);
	public static final int CLR_LIST_DETAIL = Color.rgb(99, 93, 93);
	public static final int CLR_LIST_MARK = Color.rgb(212, 8, 20);
	public static final int CLR_ITEM_BG = Color.rgb(245,245,245);
	public static final int CLR_ITEM_TEXT = Color.rgb(50,50,50);
	public static final int CLR_ITEM_DOWN = Color.rgb(26,155,2);

	/**
	 * total is the full result count the list is told about. skip is the index where the last
	 * appended page began.
	 */
	public int total = 0;
	public int skip = 0;
	public int page = 1;
	public int httpidx = 0;
	
	public Vector<ResultItem> lstItems;
	
	Drawable bg;
	Context _context;
	HttpHolder.HttpRegister _httpReg;
	public HouseFinder finder;
	
	String errmsg;
	
	public enum formatType{Price,LeasePrice,Percent};
	/**
	 * A new formatter is built on each call from the default locale, so grouping and decimal
	 * symbols follow that locale. For example, Price turns 1234567 into "1,234,567", LeasePrice
	 * turns 12.5 into "12.50", and Percent turns 3.14 into "3.1".
	 */
	public static DecimalFormat PriceFormat(formatType ft)
	{
		NumberFormat f = NumberFormat.getInstance();
		DecimalFormat df;
		if(f instanceof DecimalFormat)
		{
			df = (DecimalFormat)f;
		}
		else
		{
			df = new DecimalFormat();
		}
		if(ft==formatType.Price)
		{
			df.applyPattern("###,###");
		}
		else if(ft==formatType.LeasePrice)
		{
			df.applyPattern("###,###.00");
		}
		else if(ft==formatType.Percent)
		{
			df.applyPattern("#0.0");
		}
		return df;
	}
	public ListAdapter(Context ctx,HttpHolder.HttpRegister reg)
	{
		_context = ctx;
		_httpReg = reg;
		// One background drawable is shared by every row this adapter creates. Each onDraw resets
		// its bounds before drawing, because the rows can differ in size.
		bg = ctx.getResources().getDrawable(R.drawable.item_resultlist);		
	}
	class LoadMoreView extends View{

		float fTextHeight = 0.0f;
		Paint m_paint;
		String strtext;
		public LoadMoreView(Context context) {
			super(context);
			
			m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			m_paint.setTextSize(ConfigBean.Inst().TextSize);
			fTextHeight = m_paint.descent()-m_paint.ascent();
		}
		
		public LoadMoreView(Context ctx,String text)
		{
			this(ctx);
			strtext = text;
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			float pad = fTextHeight / 3;
			float h = 0;
			// The height is two text heights plus a pad of a third of the text height at top and
			// bottom. With a text height of 30, that is 20+60 = 80.
			h+=pad*2.0f;
			h+=fTextHeight*2.0f;
			
			setMeasuredDimension(widthSize, (int)h);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			bg.setBounds(0,0,getWidth(),getHeight());//设置背景
			bg.draw(canvas);
			m_paint.setColor(CLR_LIST_TITLE);
			String s = (strtext==null)?"加载更多":strtext;
			float fw = m_paint.measureText(s);
			// The text is centred horizontally by its measured width. Vertically, its top is
			// placed half a text height above the middle and then shifted by ascent to get the
			// baseline.
			canvas.drawText(s, (getWidth()-fw)/2, getHeight()/2-fTextHeight/2-m_paint.ascent(),m_paint);			
		}
	}

	public void setErrMsg(String err)
	{
		errmsg=err;
	}

	public String getErrMsg()
	{
		return errmsg;
	}

	public void setListItems(Vector<ResultItem> vt,int all)
	{
		// The given vector is stored as it is, so addListItems later appends into that same
		// vector.
		lstItems = vt;
		skip = 0;
		total = all;
		errmsg = null;
		this.notifyDataSetChanged();
	}
	public void addListItems(Vector<ResultItem> vt,int all)
	{
		// lstItems must already have been set by setListItems. skip records the old size, where
		// the newly appended page starts.
		if(lstItems!=null)
			skip = lstItems.size();
		total = all;
		for(int i=0;i<vt.size();i++){
			lstItems.add(vt.elementAt(i));
		}
		errmsg=null;
		this.notifyDataSetChanged();
	}
	public void clearItems()
	{
		if(lstItems!=null)
			lstItems.clear();
		total = 0;
		skip = 0;
		errmsg=null;
		this.notifyDataSetChanged();
	}
	public void UpdateDetailItem()
	{
		
	}
	@Override
	public int getCount() {
		if(lstItems!=null)
		{
			// For example, total 50 with 20 loaded gives 21 rows, the last being the load-more
			// row. With 50 loaded it gives exactly 50.
			if(total>lstItems.size())
				return lstItems.size()+1;
			return lstItems.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or an out-of-range position yields null rather than an exception. Subclasses
		// rely on this to pick a placeholder view.
		return (lstItems!=null&&position>=0&&position<lstItems.size())?lstItems.elementAt(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onHttpResponse(Integer sockid, Integer errcode) {
		
	}
}
