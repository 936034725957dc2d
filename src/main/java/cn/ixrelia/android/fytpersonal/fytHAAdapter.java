/*
 * Feeds a list view with search results for residential communities, drawing each row directly on
 * a canvas. setList swaps in a result vector and an empty flag, then triggers a refresh. When the
 * list is missing, empty or flagged empty, getCount reports a single row; getItem returns null for
 * it, so the row draws a "not found" or "searching" message instead of data. Rows are recycled
 * views of the inner class, with alternating backgrounds. Each row sizes its text from screen
 * density and shows name, district, address, a distance badge, and either sale or lease pricing
 * chosen by the adapter's shared type field.
 */
package cn.ixrelia.android.fytpersonal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import java.text.DecimalFormat;
import java.util.Vector;

public class fytHAAdapter extends BaseAdapter {
	Vector<fytHAItem> lstItems = null;
	boolean isEmpty = false;
	Activity _context;
	public enum PriceType{
		Sale,
		Lease
	}
	/**
	 * Read by every row during drawing, so changing it affects all rows the next time they are
	 * drawn.
	 */
	public PriceType type = PriceType.Sale;
	
	public fytHAAdapter(Activity context) {
		_context = context;
	}
	
	/**
	 * The vector is kept by reference, not copied. Passing empty as true forces the placeholder
	 * message row even if the vector has entries.
	 */
	public void setList(Vector<fytHAItem> lst , boolean empty){		
		lstItems = lst;
		isEmpty = empty;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null when the adapter is flagged empty, has no list, or the index is out of range.
	 * The empty flag only matters here and in getCount.
	 */
	public fytHAItem getDataItem(int i){
		fytHAItem ret = null;
		if( isEmpty || lstItems == null )
		{}else{
			int size = lstItems.size();
			if (size != 0 && i >= 0 && i < size) {
				ret = lstItems.elementAt(i);
			}
		}
		return ret;
	}
	
	@Override
	public int getCount() {
		int ret=0;
		if( isEmpty || lstItems == null || lstItems.isEmpty() )
			ret = 1;			//一行用于提示“没有找到”或“正在查询”
		else
			ret = lstItems!=null?lstItems.size():0;
		return ret;
	}

	@Override
	public Object getItem(int position) {
		Object ret = null;
		// Out-of-range positions, including the single placeholder position of an empty list,
		// yield null. That null is what makes the row draw its message.
		if( lstItems != null && position>=0 && position<lstItems.size() )
			ret = lstItems.elementAt(position);
		return ret;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HAItemViewItem viewitem;
		// The cast assumes the list only hands back views this adapter created.
		if( convertView != null )
			viewitem = (HAItemViewItem)convertView;
		else
			viewitem = new HAItemViewItem();
		viewitem.setItem((fytHAItem) getItem(position), isEmpty);
		// Stripes the rows: odd positions are light grey and even ones are white, so position 3 is
		// grey.
		if( position%2 != 0 )
			viewitem.setBackgroundColor( Color.rgb(243, 243, 243) );
		else
			viewitem.setBackgroundColor( Color.WHITE );
		return viewitem;
	}
	
	class HAItemViewItem extends View {
		fytHAItem item = null;
		boolean isEmpty = false;
		int TextSize=32;
		public HAItemViewItem() {
			super(_context);
			WindowManager wm = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// Text size is a point size converted to pixels using horizontal dpi. For example, 8
			// pt at 320 xdpi gives 8*320/72 = 35.5, truncated to 35 px. Screens whose short side
			// is 240 px or less use 6 pt.
			int pointvalue = 8;
			if( Math.min(dm.widthPixels,dm.heightPixels) <= 240 )
				pointvalue = 6;
			float ftextsize = pointvalue*dm.xdpi / 72;
			TextSize = (int)ftextsize;
		}
		
		public void setItem(fytHAItem newItem,boolean empty){
			item = newItem;
			isEmpty = empty;
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Width follows the parent. The height stacks three padding gaps above and between
			// three text lines, plus one more gap. With TextSize 35 the small text is 28 and pad
			// is about 9.33, so h = 18.67+35+9.33+28+9.33+28 ≈ 128.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			float TextSizesm = TextSize*0.8f;
			float pad = TextSizesm/3;
			float h = pad*2+TextSize+pad+TextSizesm+pad+TextSizesm;
			setMeasuredDimension(width, (int)h);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {				
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setTextSize(TextSize);
			Rect rtdraw = new Rect(0,0,this.getWidth(),this.getHeight());
			Rect rtbound = new Rect();
			// A null item means the placeholder row. The message depends on the empty flag: "not
			// found" when it is set, otherwise "still searching".
			if (item == null) {
				String text = "";
				if( isEmpty )
					text = "没有找到相关的小区";	
				else
					text = "正在查找周边小区";
				paint.getTextBounds(text, 0, text.length(), rtbound);
				canvas.drawText(text, (rtdraw.width() - rtbound.width())/2,
						(rtdraw.height() - rtbound.height())/2 + rtbound.height()/2, paint);			
				return;
			}
			
			float x = 0, y = 0;
			String text = "";
			//小区名
			float TextSizesm = TextSize*0.8f;
			float space = TextSizesm/3;
			// y tracks the current text baseline. Each line adds a gap and then the measured text
			// height, or the nominal size when the text is missing, so row layout stays stable.
			y += space;
			paint.setColor(Color.rgb(41,88,168));
			if (item.name != null && item.name.length() > 0){
				paint.setTextSize(TextSize);
				paint.getTextBounds(item.name, 0, item.name.length(), rtbound);
				y += rtbound.height();
				canvas.drawText(item.name,x + space,y,paint);
			}else
				y += TextSize;
			//商区、地址和距离
			y += space;
			paint.setTextSize(TextSizesm);
			paint.setColor(Color.rgb(102,102,102));
			// A fixed sample string is measured to reserve a minimum district column width. The
			// width grows if the actual district is wider, so the address starts after the column.
			text = "市南区东部部 ";
			paint.getTextBounds(text, 0, text.length(), rtbound);
			int holderwidth = rtbound.width();
			if(item.district != null && item.district.length() > 0) {				
				paint.getTextBounds(item.district,0,item.district.length(),rtbound);
				y += rtbound.height();
				canvas.drawText(item.district, x + space, y, paint);
				holderwidth = Math.max(holderwidth, rtbound.width());
			}else
				y += TextSizesm;

			// The address shares the district's baseline and is drawn to the right of the reserved
			// column.
			if (item.address != null && item.address.length() > 0)
			{
				canvas.drawText(item.address, x + holderwidth + space, y,paint);
			}

			// Distance is truncated to whole metres, so 356.8 becomes "356米". The grey rounded
			// badge is drawn first and the red text over it, both right-aligned.
			text = ((int) item.dist) + "米";
			paint.getTextBounds(text,0, text.length(),rtbound);
			paint.setColor(Color.rgb(236, 234, 235));
			canvas.drawRoundRect(
					new RectF(rtdraw.right - 3*space - rtbound.width()- space,	y - rtbound.height() - space,
					 		  rtdraw.right - 2*space,	                        y + space), 
					 		  3, 3, paint);
			paint.setColor(Color.rgb(210, 8, 22));
			canvas.drawText(text, rtdraw.right - 3*space - rtbound.width(),y,	paint);
			
			//售价和套数
			y += space;
			paint.setColor(Color.rgb(102,102,102));
			float SumWidth = 0.0f;
			// The label, price field, format, unit and count all switch together on the adapter's
			// type.
			if( type==PriceType.Sale )
				text = "房价:";
			else
				text = "租金:";
				
			paint.getTextBounds(text, 0, text.length(), rtbound);
			SumWidth = space + rtbound.width();
			y += rtbound.height();
			canvas.drawText(text, x + space, y, paint);

			float price = 0.0f;
			if( type==PriceType.Sale )
				price = item.saleprice;
			else
				price = item.leaseprice;
			// Sale prices use thousands grouping, for example 23456.7 becomes "23,457". Lease
			// prices keep up to two decimals, for example 45.5 stays "45.5". A zero or negative
			// price shows "--" instead, with no unit.
			if (price > 0) {
				DecimalFormat df;
				if( type==PriceType.Sale )
					df = new DecimalFormat("###,###");
				else
					df = new DecimalFormat("##.##");
				text = df.format(price);
				paint.setColor(Color.rgb(210, 8, 22));
				paint.getTextBounds(text, 0, text.length(), rtbound);
				canvas.drawText(text, x + SumWidth + 2, y, paint);
				if( type==PriceType.Sale )
					text = "元/㎡";
				else
					text = "元/月/㎡";
			} else {
				text = "--  ";
				paint.setColor(Color.rgb(210, 8, 22));
				paint.getTextBounds(text, 0, text.length(), rtbound);
				canvas.drawText(text, x + SumWidth + 2, y, paint);
				text = " ";
			}
			// rtbound still holds the bounds of the price or dash just drawn, so the unit text
			// starts after it plus 3 px.
			SumWidth += rtbound.width();
			SumWidth += 3;
			
			int sum = 0;
			if( type==PriceType.Sale )
				sum = item.salesum;
			else
				sum = item.leasesum;
			// The count suffix appears only when positive, for example 12 gives "元/㎡    (12套)".
			if (sum > 0) {
				text = text +"    (" + String.valueOf(sum);
				text = text+"套)";
			}
			paint.setColor(Color.rgb(102, 102, 102));
			canvas.drawText(text, x + SumWidth, y, paint);
		}
	}
}
