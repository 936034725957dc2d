/*
 * Shows HAItem results as custom-drawn three-row list entries. getView hands back a recycled or
 * new HAItemViewItem for each loaded item, and a LoadMoreView for any position that has no item.
 * When showDownloading is set through setShow, getCount reports at least one row, so a status
 * message can appear while lstItems is null or empty. isBusiness decides whether row two draws a
 * sale price or a rent. The height built in onMeasure must match the padding and text heights that
 * onDraw steps through, so the two change together.
 */
package cn.ixrelia.android.resultitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import cn.ixrelia.android.httpholder.HttpHolder;

import com.ixrelia.fytmobile.beans.ConfigBean;

public class HAListAdapter extends ListAdapter {

	boolean showDownloading = false;
	private boolean isBusiness = true;

	public HAListAdapter(Context ctx,
			HttpHolder.HttpRegister reg) {
		super(ctx,reg);

	}
	
	public void setShow(boolean b)
	{
		showDownloading = b;
	}
	

	public void setIsBusiness(boolean isBusiness,boolean updateNow) {
		this.isBusiness = isBusiness;
		if(updateNow)
			notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		if(showDownloading)
		{
			// With showDownloading on, a null or empty list still yields one row for the status
			// message. Otherwise the count is the exact list size, with no trailing load-more row
			// even when total exceeds it.
			return (lstItems==null||lstItems.isEmpty())?1:lstItems.size();
		}
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// getItem returns null for any position past the loaded items, which is how the status row
		// and the load-more row are recognised here.
		HAItem item = (HAItem)getItem(position);
		View view = null; 
		if(item==null)
		{
			if(showDownloading)
			{
				// A null list means the query has not returned yet, so the first message is shown.
				// A non-null list reaching this point is empty, so the second message is shown.
				if(lstItems==null)
				{
					view = new LoadMoreView(_context,"正在查询周边小区");
					view.setBackgroundColor(Color.WHITE);
				}
				else
				{
					view = new LoadMoreView(_context,"没有找到相关小区");
					view.setBackgroundColor(Color.WHITE);
				}
			}
			else
			{
				// Without showDownloading, a null item can only be the extra row that
				// super.getCount adds when total is larger than the loaded size. It gets the
				// default load-more prompt.
				view = new LoadMoreView(_context);
			}
		}
		else
		{
			HAItemViewItem viewitem;
			// Only an HAItemViewItem is recycled, so a LoadMoreView passed back as convertView is
			// dropped and a new row view is built.
			if(convertView!=null && convertView instanceof HAItemViewItem)
			{
				viewitem = (HAItemViewItem)convertView;
			}
			else
			{
				viewitem = new HAItemViewItem();	
			}
			viewitem.item = item;
			view = viewitem;
			
		}
		return view;
	}

	class HAItemViewItem extends View{
		HAItem item;
		/**
		 * Text heights come from font metrics once, at construction. A text size changed in
		 * ConfigBean later only affects views created after that change.
		 */
		float fTextHeight = 0.0f;
		float fTextHeight_sm = 0.0f;
		Paint m_paint,m_paintsm;
		public HAItemViewItem()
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
			// For example, with fTextHeight 30 and fTextHeight_sm 24, pad is 10 and h is
			// 20+30+5+24+5+24 = 108. That is the top and bottom pad, the title row, a half pad,
			// the first detail row, a half pad and the second detail row, in the same order onDraw
			// uses.
			float pad = fTextHeight / 3;
			float h = 0;
			h+=pad*2.0f;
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
					// Characters are dropped from the end of item.name, starting with 3, and an
					// ellipsis (plus the image marker) is added until the text fits. For a
					// 10-character name this tries 7, 6 and so on down to 1. If nothing fits, the
					// untruncated name is drawn.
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
					// ascent is negative, so y - ascent puts the baseline one ascent below the top
					// y of the row.
					canvas.drawText(name, x, y-m_paint.ascent(),m_paint);
				}
				
				//row1
				y+=fTextHeight;
				y+=pad/2;
				m_paintsm.setColor(CLR_LIST_DETAIL);
				// The address column starts at a fixed offset, the width of a sample district
				// string, no matter how long the actual district name is.
				float leftcolumnwidth = m_paintsm.measureText("市南区东部部 ");
				if(item.district!=null && item.district.name!=null
						&& item.district.name.length()>0)
				{
					canvas.drawText(item.district.name, x, y-m_paintsm.ascent(),m_paintsm);
				}
				x+=leftcolumnwidth;
				String addr = "";
				// A non-null address wins even when it is empty. The street name is only used when
				// address is null.
				if(item.address!=null)
					addr = item.address;
				else if(item.street!=null && item.street.name!=null)
					addr += item.street.name;
				if(addr.length()>0)
				{
					canvas.drawText(addr, x, y-m_paintsm.ascent(),m_paintsm);
				}
				// Distances under 0.01 are treated as unknown and skipped. The number and unit are
				// measured together for right alignment, then drawn in two colours. For example,
				// 350.7 becomes "350" followed by the unit.
				if(item.dist>=0.01f)
				{
					String sdist = new StringBuilder().append((int)(item.dist)).append("米").toString();
					float tw = m_paintsm.measureText(sdist);
					x = w-rightpadding-tw;
					sdist = new StringBuilder().append((int)item.dist).toString();
					tw = m_paintsm.measureText(sdist);
					m_paintsm.setColor(CLR_LIST_MARK);
					canvas.drawText(sdist, x, y-m_paintsm.ascent(),m_paintsm);
					x+=tw;
					m_paintsm.setColor(CLR_LIST_DETAIL);
					canvas.drawText("米", x, y-m_paintsm.ascent(),m_paintsm);
				}
				
				
				//row2
				y+=fTextHeight_sm;
				y+=pad/2;
				if(isBusiness)
				{
					x = pad;
					String sc,s;
					float sp;
					// The new-development price is used when it is above 0.01. Otherwise saleprice
					// is used, and if that is below 0.01 only the label and "--" are drawn.
					if(item.newsaleprice>0.01f)
					{
						sc = "新盘：";
						sp = item.newsaleprice;
					}
					else
					{
						sc = "房价：";
						sp = item.saleprice;
					}
					float tw = m_paintsm.measureText(sc);
					canvas.drawText(sc, x, y-m_paintsm.ascent(),m_paintsm);
					x+=tw;
					
					if(sp>=0.01f)
					{
						String sprice = PriceFormat(formatType.Price).format(sp);
						m_paintsm.setColor(CLR_LIST_MARK);
						canvas.drawText(sprice, x, y-m_paintsm.ascent(),m_paintsm);
						x+=m_paintsm.measureText(sprice);
					}

					s = (sp>=0.01f)?"元/㎡":"--";
					// The colour is reset to the detail colour because the price drew in the mark
					// colour. The paint is shared across every draw of this view.
					m_paintsm.setColor(CLR_LIST_DETAIL);
					canvas.drawText(s, x, y-m_paintsm.ascent(),m_paintsm);
				}
				else
				{
					x = pad;
					float tw = m_paintsm.measureText("租金：");
					canvas.drawText("租金：", x, y-m_paintsm.ascent(),m_paintsm);
					x+=tw;

					if(item.leaseprice>=0.01f)
					{
						// Rent uses the LeasePrice pattern, with two fixed decimals, unlike the
						// whole-number sale price.
						String sprice = PriceFormat(formatType.LeasePrice).format(item.leaseprice);
						m_paintsm.setColor(CLR_LIST_MARK);
						canvas.drawText(sprice, x, y-m_paintsm.ascent(),m_paintsm);
						x+=m_paintsm.measureText(sprice);
					}

					String s = (item.leaseprice>=0.01f)?"元/月/㎡":"--";
					m_paintsm.setColor(CLR_LIST_DETAIL);
					canvas.drawText(s, x, y-m_paintsm.ascent(),m_paintsm);
				}
			}
		}
	}
}
