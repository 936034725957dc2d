/*
 * Shows LeaseItem results as custom-drawn three-row list entries, using the loaded items and
 * load-more row from ListAdapter. getView recycles or creates a LeaseItemView per item and returns
 * a LoadMoreView for the extra trailing row. Row one holds the title and row two the district, a
 * location and the monthly price. Row three holds area, floor and either distance or publish time.
 * onMeasure and onDraw share the same padding steps, so the height and the drawn rows have to
 * change together.
 */
package cn.ixrelia.android.resultitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import cn.ixrelia.android.httpholder.HttpHolder;

import com.ixrelia.fytmobile.beans.ConfigBean;

public class LeaseListAdapter extends ListAdapter {

	public LeaseListAdapter(Context ctx,
			HttpHolder.HttpRegister reg) {
		super(ctx,reg);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeaseItem item = (LeaseItem)getItem(position);
		View view = null; 
		// getItem is null only for the trailing row that ListAdapter.getCount adds while total
		// exceeds the loaded size.
		if(item==null)
		{
			view = new LoadMoreView(_context);
		}
		else
		{
			LeaseItemView viewitem;
			// Only a LeaseItemView is reused, so a recycled LoadMoreView is replaced by a new row
			// view.
			if(convertView!=null && convertView instanceof LeaseItemView)
			{
				viewitem = (LeaseItemView)convertView;
			}
			else
			{
				viewitem = new LeaseItemView();	
			}
			viewitem.item = item;
			view = viewitem;
			
		}
		return view;
	}

	class LeaseItemView extends View{
		LeaseItem item;
		float fTextHeight = 0.0f;
		float fTextHeight_sm = 0.0f;
		Paint m_paint,m_paintsm;
		
		public LeaseItemView()
		{
			super(_context);
			m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			m_paint.setTextSize(ConfigBean.Inst().TextSize);
			fTextHeight = m_paint.descent()-m_paint.ascent();
			
			m_paintsm = new Paint(Paint.ANTI_ALIAS_FLAG);
			m_paintsm.setTextSize(ConfigBean.Inst().TextSize_sm);
			fTextHeight_sm = m_paintsm.descent()-m_paintsm.ascent();	
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			// For example, fTextHeight 30 and fTextHeight_sm 24 give pad 10 and a height of
			// 20+30+5+24+5+24 = 108. This is the same stacking that onDraw follows.
			float pad = fTextHeight / 3;
			float h = 0;
			h+=pad*2.0;
			h+=fTextHeight;
			h+=pad/2.0f;
			h+=fTextHeight_sm;
			h+=pad/2.0f;
			h+=fTextHeight_sm;
			setMeasuredDimension(widthSize, (int)h);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			bg.setBounds(0,0,getWidth(),getHeight());//设置背景
			bg.draw(canvas);
			if(item!=null)
			{
				float w = getWidth();
				float pad = fTextHeight / 3;
				float x = pad , y = pad;
				//row0
				float rightpadding = m_paint.measureText("yY");
				if(item.name!=null && item.name.length()>0)
				{
					String name = item.name;
					if(item.imageurl!=null && item.imageurl.length()>0)
						name += "(图)";
					m_paint.setColor(CLR_LIST_TITLE);
					float textwidth = m_paint.measureText(name);
					// Characters are removed from the name's end, from 3 upward, with an ellipsis
					// and image marker added, until the text fits. If nothing fits, the full name
					// is drawn.
					if(textwidth>w-x-rightpadding)
					{
						for(int cnt=3;cnt<item.name.length();cnt++)
						{
							String sub = item.name.substring(0,item.name.length()-cnt);
							if(item.imageurl!=null && item.imageurl.length()>0)
								sub += "...(图)";
							else
								sub += "...";
							if(m_paint.measureText(sub)<=(w-x-rightpadding))
							{
								name = sub;
								break;
							}
						}
					}
					
					
					
					
					canvas.drawText(name, x, y-m_paint.ascent(),m_paint);
				}
				
				//row1
				y+=fTextHeight;
				y+=pad/2;
				m_paintsm.setColor(CLR_LIST_DETAIL);
				float leftcolumnwidth = m_paintsm.measureText("市南区东部部 ");
				if(item.district!=null && item.district.name!=null
						&& item.district.name.length()>0)
				{
					canvas.drawText(item.district.name, x, y-m_paintsm.ascent(),m_paintsm);
				}
				x+=leftcolumnwidth;
				String addr = "";
				// The location shown is the first present of: the linked item's name, a non-empty
				// address, or the street name.
				if(item.ha!=null && item.ha.name!=null)
					addr = item.ha.name;
				else if(item.address!=null && item.address.length()>0)
					addr = item.address;
				else if(item.street!=null && item.street.name!=null)
					addr = item.street.name;
				if(addr.length()>0)
				{
					canvas.drawText(addr, x, y-m_paintsm.ascent(),m_paintsm);
				}
				// The price is always drawn, even when zero, as a grouped whole number. It is
				// right-aligned by measuring the number together with its unit. For example, 2500
				// gives "2,500" followed by the unit.
				String strprice = PriceFormat(formatType.Price).format(item.price);
				float tw = m_paintsm.measureText(strprice+"元/月");
				x = w-rightpadding-tw;
				tw = m_paintsm.measureText(strprice);
				m_paintsm.setColor(CLR_LIST_MARK);
				canvas.drawText(strprice, x, y-m_paintsm.ascent(),m_paintsm);
				x+=tw;
				m_paintsm.setColor(CLR_LIST_DETAIL);
				canvas.drawText("元/月", x, y-m_paintsm.ascent(),m_paintsm);

				//row2
				y+=fTextHeight_sm;
				y+=pad/2;
				x = pad;
				// The int cast truncates the area, so 85.9 is shown as 85.
				canvas.drawText(new StringBuilder().append((int)item.areasize).append("㎡").toString(), x, y-m_paintsm.ascent(),m_paintsm);
				x+=leftcolumnwidth;
				// A null floor is shown as "--". Otherwise the floor text gets a floor suffix.
				canvas.drawText((item.floor!=null)?new StringBuilder().append(item.floor).append("楼").toString():"--", x, y-m_paintsm.ascent(),m_paintsm);
				// Only one item sits at the right of row three. A distance of at least 0.01 takes
				// precedence over the converted publish time.
				if(item.dist>=0.01f)
				{
					String sdist = new StringBuilder().append((int)item.dist).append("米").toString();
					tw = m_paintsm.measureText(sdist);
					x = w-rightpadding-tw;
					sdist = new StringBuilder().append((int)item.dist).toString();
					tw = m_paintsm.measureText(sdist);
					m_paintsm.setColor(CLR_LIST_MARK);
					canvas.drawText(sdist, x, y-m_paintsm.ascent(),m_paintsm);
					x+=tw;
					m_paintsm.setColor(CLR_LIST_DETAIL);
					canvas.drawText("米", x, y-m_paintsm.ascent(),m_paintsm);
				}
				else if(item.altpublishtime!=null && item.altpublishtime.length()>0 )
				{
					float altWidth = m_paintsm.measureText(item.altpublishtime);
					canvas.drawText(item.altpublishtime, w-rightpadding-altWidth, y-m_paintsm.ascent(),m_paintsm);					
				}					
			}
		}
	}

	
}
