/*
 * List adapter whose rows draw a SaleItem straight onto a canvas. getView pairs each item with a
 * reused or new SaleItemView, or returns a LoadMoreView when getItem yields null. Row height comes
 * from the two paints' text heights, measured once in the view's constructor, and onDraw lays out
 * a title line and two detail lines using the same padding.
 */
package cn.ixrelia.android.resultitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import cn.ixrelia.android.httpholder.HttpHolder;

import com.ixrelia.fytmobile.beans.ConfigBean;

public class SaleListAdapter extends ListAdapter {

	public SaleListAdapter(Context ctx, HttpHolder.HttpRegister reg) {
		super(ctx, reg);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item associated with this position in the data set
		final SaleItem item = (SaleItem) getItem(position);
		
		if (item==null) {
			return new LoadMoreView(_context);
		}
		
		// A recycled view is reused only if it is a SaleItemView, since this adapter also hands
		// out LoadMoreView rows.
		SaleItemView v;

		// Check if an existing view is being reused, otherwise create a new one
		if (convertView==null || !(convertView instanceof SaleItemView)) {
			v = new SaleItemView();
		} else {
			v = (SaleItemView)convertView;
		}
		
		v.item = item;
		
		return v;
	}    
	
	
	class SaleItemView extends View  {
		Paint m_paint;
		Paint m_paintsm;
		float fTextHeight = 0;
		float fTextHeight_sm = 0;
		
		SaleItem item;
		
	    public SaleItemView() { 
	        super(_context);
	        
	        m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        m_paint.setTextSize(ConfigBean.Inst().TextSize);
	        // Text height is descent minus ascent, fixed at construction, so a later change to the
	        // ConfigBean text sizes affects only new views.
	        fTextHeight = m_paint.descent()-m_paint.ascent();

	        m_paintsm = new Paint(Paint.ANTI_ALIAS_FLAG);
	        m_paintsm.setTextSize(ConfigBean.Inst().TextSize_sm);
	        fTextHeight_sm = m_paintsm.descent()-m_paintsm.ascent();
	    }
	   
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    	
	    	final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        	
        	// Padding size = Font size / 3
        	float fPad = (fTextHeight / 3.0f);

        	// Padding is a third of the title text height. With title height 30 and small height
        	// 24, pad is 10 and h = 20 + 30 + 5 + 24 + 5 + 24 = 108.
        	float h = (fPad * 2) + fTextHeight + fPad/2 + fTextHeight_sm + fPad/2 + 
        			  fTextHeight_sm; 
	    	
	        setMeasuredDimension(widthSize, (int)h);
	    }

	    
	    @Override
	    protected void onDraw(Canvas canvas) {
	    	bg.setBounds(0, 0, getWidth(), getHeight());
	    	bg.draw(canvas);
	    	
	    	if (item!=null) {
	    		final float w = getWidth();
	        	// Padding size = Font size / 3
	        	final float fPad = (fTextHeight / 3);
	        	float y = fPad;
	        	float x = fPad;
	        	
	            final float rightpadding = m_paint.measureText("yY");
	        	
	        	if (item.name!=null && item.name.length()>0) {
	            	// name (title)
	            	String name = item.name;
	            	if (item.imageurl!=null && item.imageurl.length()>0) {
	            		name += "(图)";
	            	}
	        		m_paint.setColor(SaleListAdapter.CLR_LIST_TITLE);
	        		float textwidth = m_paint.measureText(name);
	        		// When the title is too wide, the loop drops three or more characters from the
	        		// end and adds an ellipsis suffix until it fits; if no shorter form fits, the
	        		// full name is drawn.
	        		if (textwidth > (w-x-rightpadding)) {
	        			for (int cnt=3;cnt<item.name.length();cnt++) {
	        				String sub = item.name.substring(0, item.name.length()-cnt);
	        				if (item.imageurl!=null && item.imageurl.length()>0) {
	                    		sub += "...(图)";
	                    	} else {
	                    		sub += "...";
	                    	}
	        				if (m_paint.measureText(sub)<=(w-x-rightpadding)) {
	        					name = sub;
	        					break;
	        				}
	        			}
	        		}
	            	// Subtracting ascent, which is negative, places the top of the text at y.
	            	canvas.drawText(name, x, y - m_paint.ascent(), m_paint);
	        	}
	        	
	        	y += fTextHeight + fPad/2;
	        	
	            // line 1
	            //   district, ha, price
		    	// make left column
		        
		        m_paintsm.setColor(SaleListAdapter.CLR_LIST_DETAIL);
	            // A fixed sample string sets the left column width, so the second field on each
	            // detail line starts at the same x.
	            final float leftcolumnwidth = m_paintsm.measureText("市南区东部部 ");
	            if (item.district!=null && item.district.name!=null && item.district.name.length()>0) {
	                canvas.drawText(item.district.name, x, y - m_paintsm.ascent(), m_paintsm);
	            }
	            x += leftcolumnwidth;

	            String addr = "";
	            // A non-null ha name wins even when it is empty, in which case nothing is drawn;
	            // otherwise the address is used, then the street name.
	            if (item.ha!=null && item.ha.name!=null) {
	            	addr = item.ha.name;
	            } else if (item.address!=null && item.address.length()>0) {
	            	addr = item.address;
	            } else if (item.street!=null && item.street.name!=null) {
	            	addr = item.street.name;
	            }
	            if (addr.length()>0) {
	                canvas.drawText(addr, x, y - m_paintsm.ascent(), m_paintsm);
	            }

	            // The price is right-aligned by measuring it together with its suffix, then drawn
	            // in two colors: the number in the mark color, the suffix in the detail color.
	            String strprice = PriceFormat(formatType.Price).format(item.price);
	            float tw = m_paintsm.measureText(strprice+"万");
	            x = w - rightpadding - tw;
	            tw = m_paintsm.measureText(strprice);
	            m_paintsm.setColor(SaleListAdapter.CLR_LIST_MARK);
	            canvas.drawText(strprice, x, y - m_paintsm.ascent(), m_paintsm);
	            x += tw;
	            m_paintsm.setColor(SaleListAdapter.CLR_LIST_DETAIL);
	            canvas.drawText("万", x, y - m_paintsm.ascent(), m_paintsm);

		        y += fTextHeight_sm + fPad/2;
		        x = fPad;
		        
		        // line 2
		        //   area, floor, publish time or distance 
		        canvas.drawText((int)item.areasize+"㎡", x, y - m_paintsm.ascent(), m_paintsm);
		        x += leftcolumnwidth;
		        canvas.drawText((item.floor!=null?item.floor+"楼":"--"), x, y - m_paintsm.ascent(), m_paintsm);

		        // A distance of at least 0.01 is right-aligned like the price; otherwise the
		        // relative publish time takes that spot.
		        if (item.dist >= 0.01f) {
		        	String sdist = ""+(int)item.dist+"米";
		        	tw = m_paintsm.measureText(sdist);
		        	x = w - rightpadding - tw;
		        	sdist = ""+(int)item.dist;
		        	tw = m_paintsm.measureText(sdist);
		        	m_paintsm.setColor(SaleListAdapter.CLR_LIST_MARK);
		        	canvas.drawText(sdist, x, y - m_paintsm.ascent(), m_paintsm);
		        	x += tw;
		        	m_paintsm.setColor(SaleListAdapter.CLR_LIST_DETAIL);
		        	canvas.drawText("米", x, y - m_paintsm.ascent(), m_paintsm);
		        } else {
		        	// Right align for publish time
		        	if (item.altpublishtime!=null && item.altpublishtime.length()>0) {
		        		tw = m_paintsm.measureText(item.altpublishtime);
		        		canvas.drawText(item.altpublishtime, w - rightpadding - tw, y - m_paintsm.ascent(), m_paintsm);
		        	}
		        }
	    	} // if (item)
	    }
	}
}
