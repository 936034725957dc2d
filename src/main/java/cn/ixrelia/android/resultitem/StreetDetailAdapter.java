/*
 * Builds the list rows for a street's detail screen. loadItem casts the held result item to
 * StreetItem and adds one summary row, then one row for each related HAItem, to vtDetailItems. The
 * summary row inflates a layout and fills label/value pairs, showing "--" for missing or
 * non-positive values. Each related row uses a hand-drawn view whose onMeasure height matches the
 * three text lines that onDraw paints. Related rows reuse convertView when it already has that
 * view type, and their backgrounds alternate by position.
 */
package cn.ixrelia.android.resultitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixrelia.android.httpholder.HttpHolder;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.ConfigBean;

public class StreetDetailAdapter extends DetailAdapter{

	public StreetDetailAdapter(Context ctx, HttpHolder.HttpRegister reg, ResultItem item,int type)
	{
		super(ctx, reg, item,type);
	}
	
	/**
	 * Requires resultitem to be a StreetItem. The summary row is added before the related rows,
	 * which keep their order in relateItems.
	 */
	void loadItem()
	{
		StreetItem si = (StreetItem)resultitem;
		StreetDetailItem sdi = new StreetDetailItem();
		vtDetailItems.add(sdi);
		if (!si.relateItems.isEmpty())
		{
			for (int i = 0; i < si.relateItems.size(); i++)
			{
				StreetRelateHAItem srhi = new StreetRelateHAItem(si.relateItems.elementAt(i));
				vtDetailItems.add(srhi);
			}
		}		
	}
	
	class StreetDetailItem extends DetailItem
	{
		class StreetDetailItemView extends DetailItemView
		{
			StreetDetailItemView()
			{
				super();
				((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.detail_street_summary, this);
			}	
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is ignored, unlike the
			// related rows below.
			StreetDetailItemView v = new StreetDetailItemView();
	       
	        StreetItem item = (StreetItem)resultitem;
	        
	        TextView tv = (TextView)v.findViewById(R.id.txt_streettitle);
	        tv.setText(resultitem.name);
	        
	        tv = (TextView)v.findViewById(R.id.summary_txt_11);
	        tv.setText("跨越区域:");
	        tv = (TextView)v.findViewById(R.id.summary_txt_12);
	        tv.setText((item.crossdistrict==null)?"--":item.crossdistrict);	        
	        
	        tv = (TextView)v.findViewById(R.id.summary_txt_21);
	        tv.setText("起点:");
	        tv = (TextView)v.findViewById(R.id.summary_txt_22);
	        tv.setText((item.pointfrom==null)?"--":item.pointfrom);	        

	        tv = (TextView)v.findViewById(R.id.summary_txt_31);
	        tv.setText("终点:");
	        tv = (TextView)v.findViewById(R.id.summary_txt_32);
	        tv.setText((item.pointto==null)?"--":item.pointto);	        
	        
	        tv = (TextView)v.findViewById(R.id.summary_txt_41);
	        tv.setText("街道宽度:");
	        tv = (TextView)v.findViewById(R.id.summary_txt_42);
	        // A width or length of 0 or less shows "--". For example, a streetwidth of 24 shows
	        // "24米".
	        tv.setText((item.streetwidth<=0)?"--":(item.streetwidth + "米"));	        
	        
	        tv = (TextView)v.findViewById(R.id.summary_txt_51);
	        tv.setText("街道长度:");
	        tv = (TextView)v.findViewById(R.id.summary_txt_52);
	        tv.setText((item.streetlength<=0)?"--":(item.streetlength + "米"));	 	        
	        
	        tv = (TextView)v.findViewById(R.id.streetdetail_relatetitle);
	        tv.setText(item.name + " 相关小区");	      
	        	        
	        ImageView imgview = (ImageView)v.findViewById(R.id.imageview);
	        // The layout may lack an image view. When img is null, imageReq is 0 or more and
	        // imageurl is non-empty, the image is left as the layout sets it.
	        if (imgview!=null)
	        {
		        if (resultitem.img!=null)
		        	imgview.setImageBitmap(resultitem.img);
		        else if (resultitem.imageReq<0 || resultitem.imageurl==null || resultitem.imageurl.length()==0)
		        	imgview.setImageResource(R.drawable.empty);
	        }	        		
						
			return v;
		}

	}
	
	class StreetRelateHAItem extends DetailItem
	{
		/**
		 * The related item this row shows; getView hands it to the view.
		 */
		HAItem item;
		StreetRelateHAItem(HAItem it)
		{
			super();
			item = it;
		}

		class HAItemViewItem extends DetailItemView
		{
			/**
			 * Set by getView on every bind. onDraw draws nothing while it is null.
			 */
			HAItem item;
			float fTextHeight = 0;
			Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			float fTextHeight_sm = 0;
			Paint m_paintsm;
			
			public HAItemViewItem()
			{
				super();
				m_paint.setTextSize(ConfigBean.Inst().TextSize);
				// Full line height in pixels; ascent is negative, so descent minus ascent spans
				// the whole line.
				fTextHeight = m_paint.descent() - m_paint.ascent();
				
				m_paintsm = new Paint(Paint.ANTI_ALIAS_FLAG);
				m_paintsm.setTextSize(ConfigBean.Inst().TextSize_sm);
				fTextHeight_sm = m_paintsm.descent() - m_paintsm.ascent();
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
				int widthSize=MeasureSpec.getSize(widthMeasureSpec);
				float fYOffset = 0;
				
				// Stacks a gap of two thirds of a main line, the title line, a sixth-line gap, a
				// small line, another gap and the last small line. For example, fTextHeight 30 and
				// fTextHeight_sm 24 give 20+30+5+24+5+24 = 108 px.
				fYOffset = fTextHeight/3*2;
				fYOffset += fTextHeight;	
				fYOffset += (fTextHeight/6);
				
				fYOffset += (fTextHeight_sm);	
				fYOffset += (fTextHeight/6);

				
				fYOffset += fTextHeight_sm;
				
			      int height=(int) fYOffset;
			      //Once the height is determined, you *must* call setMeasuredDimension.
			      this.setMeasuredDimension(widthSize,height);
			}

			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				if (item!=null)
				{					
					int cnt;
					String sub;
					String sdist;
					String sprice;
					
					float w = getWidth();
					float x, y;
					float tw;
					
					float leftpadding;
					float rightpadding;
					float topmargin;
					float leftcolumnwidth;
					String s;
					
					leftpadding = fTextHeight/3;
					topmargin = leftpadding;
					
					x = leftpadding;
					y = topmargin;
					// Right padding is the width of "yY" in the main paint, so that space is kept
					// free at the row's right edge.
					rightpadding = m_paint.measureText("yY");
					
					if (item.name!=null && item.name.length()>0)
					{
						boolean hasImage = item.imageurl!=null && item.imageurl.length()>0;
						s = item.name;
						if (hasImage)
							s = s + "(图)";
						
						m_paint.setColor(CLR_LIST_TITLE);
						
						tw = m_paint.measureText(s);
						// Drops cnt characters from the end of the name, starting at 3, and
						// appends "..." plus the image marker until the result fits. If no length
						// fits, s stays the full text.
						if ( tw > (w-x-rightpadding))
						{
							for (cnt=3;cnt<item.name.length();cnt++)
							{
								 sub = item.name.substring(0, item.name.length() - cnt);
								 sub += "...";
								 if (hasImage)
									 sub += "(图)";
								 
								 if (m_paint.measureText(sub) > (w-x-rightpadding))
									 continue;
								 else
								 {
									 s = sub;
									 break;
								 }
							}
						}
						
						// y tracks the top of the line; subtracting the negative ascent moves the
						// draw point down to the baseline.
						canvas.drawText(s, x, y - m_paint.ascent(), m_paint);
					}
					
					y += fTextHeight;
					y += (fTextHeight/6);
			
					//***画下一行：区域、地址、距离
					m_paintsm.setColor(CLR_LIST_DETAIL);

					// The district column has a fixed width measured from a sample string, and the
					// address starts that far to the right.
					leftcolumnwidth = m_paintsm.measureText("市南区东部部 ");
					
					//	区域	
					if (item.district!=null && item.district.name!=null && item.district.name.length()>0)
						canvas.drawText(item.district.name, x, y - m_paintsm.ascent(), m_paintsm);
					
					//	地址
					x += leftcolumnwidth;
					s = "";
					// The address is preferred over the street name. If both are absent, s stays
					// empty and nothing is drawn.
					if (item.address!=null)
						s = item.address;
					else if (item.street!=null && item.street.name!=null)
						s += item.street.name;
					
					if (s.length()>0)
						canvas.drawText(s, x, y - m_paintsm.ascent(), m_paintsm);
					

					//	距离
					if (item.dist>=0.01f)
					{
						// Distances below 0.01 count as missing. The x position comes from the
						// width of the number plus the unit, so the pair ends at the right
						// padding. For example, dist 350.7 draws "350" in the mark colour, then
						// "米".
						sdist = (int)item.dist + "米";
						tw = m_paintsm.measureText(sdist);
						
						x = w - rightpadding - tw;
						
						sdist = (int)item.dist + "";
						tw = m_paintsm.measureText(sdist);
						
						m_paintsm.setColor(CLR_LIST_MARK);
						canvas.drawText(sdist, x, y - m_paintsm.ascent(), m_paintsm);
						x += tw;
						
						m_paintsm.setColor(CLR_LIST_DETAIL);
						canvas.drawText("米", x, y - m_paintsm.ascent(), m_paintsm);
					}
					
					y += fTextHeight_sm;					
					y += (fTextHeight/6);
					
					//*** 房价、租金
					x = leftpadding;
					
					//房价：***元/㎡
					tw = m_paintsm.measureText("房价：");
					canvas.drawText("房价："	, x, y - m_paintsm.ascent(), m_paintsm);
					x += tw;
					
					// Prices below 0.01 count as missing, so only "--" follows the label.
					if (item.saleprice>=0.01f)
					{
						sprice = StreetDetailAdapter.PriceFormat(ListAdapter.formatType.Price).format(item.saleprice);
						m_paintsm.setColor(CLR_LIST_MARK);
						canvas.drawText(sprice , x, y - m_paintsm.ascent(), m_paintsm);
						x += m_paintsm.measureText(sprice);
					}
					
					s = (item.saleprice>=0.01f?"元/㎡":"--");
					m_paintsm.setColor(CLR_LIST_DETAIL);
					canvas.drawText(s , x, y - m_paintsm.ascent(), m_paintsm);
					
					
					//租金：***元/月/㎡
					x = (w - rightpadding) / 2;
					tw = m_paintsm.measureText("租金：");
					canvas.drawText("租金："	, x, y - m_paintsm.ascent(), m_paintsm);
					x += tw;
					
					if (item.leaseprice>=0.01f)
					{
						sprice = StreetDetailAdapter.PriceFormat(ListAdapter.formatType.LeasePrice).format(item.leaseprice);
						m_paintsm.setColor(CLR_LIST_MARK);
						canvas.drawText(sprice , x, y - m_paintsm.ascent(), m_paintsm);
						x += m_paintsm.measureText(sprice);
					}
					
					s = (item.leaseprice>=0.01f?"元/月/㎡":"--");
					m_paintsm.setColor(CLR_LIST_DETAIL);
					canvas.drawText(s , x, y - m_paintsm.ascent(), m_paintsm);					
				}
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HAItemViewItem viewitem;
			// A new view is built only when convertView is null or of another type; otherwise the
			// recycled view is rebound to this item.
			if (convertView==null || !(convertView instanceof HAItemViewItem) )
				viewitem =new HAItemViewItem();
			else
				viewitem = (HAItemViewItem)convertView;
			
			viewitem.item = item;
			
	        // Even positions get a light grey background and odd positions get white, giving
	        // striped rows.
	        if (position%2==0)
	        	viewitem.setBackgroundColor(Color.rgb(243, 243, 243));
	        else
	        	viewitem.setBackgroundColor(Color.WHITE);			
			return viewitem;
		}
		
	}
}
