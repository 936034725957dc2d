/*
 * Builds and serves the rows of a scrolling detail screen for one listing, where resulttype picks
 * the kind: sale, lease or residential area. The constructor calls reloadDetailItem, and loadItem
 * then fills vtDetailItems in display order: title, summary grid, link rows, name/value rows,
 * description, area extras and contact. getView hands each position to its row object. Each row
 * inflates its own ContentView and reuses a recycled view only when it is that same ContentView
 * class. Taps go out through DetailActionListener with an ACT_* code. UpdateDetailItem starts
 * image downloads, and onHttpResponse stores the decoded bitmap and refreshes the list.
 */
package cn.ixrelia.android.resultitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixrelia.android.httpholder.HttpHolder;

import com.ixrelia.fytmobile.R;

import java.util.HashMap;
import java.util.Vector;

public class DetailAdapter extends ListAdapter{
	
	/**
	 * Action codes sent as the first argument of onDetailAction. ACT_DISTRICT, ACT_STREET and
	 * ACT_HA also serve as DetailListButtonItem types, so that row's click handler can pass its
	 * own type straight through.
	 */
	public final static int ACT_DISTRICT = 1;
	public final static int ACT_STREET = 2;
	public final static int ACT_HA = 3;
	public final static int ACT_IMAGELIST = 4;
	public final static int ACT_PHONE = 5;
	public final static int ACT_MORELEASE = 6;
	public final static int ACT_MORESALE = 7;

	public final static int ACT_RELATEHA = 8;
    public static final int ACT_SHOWMAP = 9;
    public static final int ACT_SMS = 10;
    public static final int ACT_PHONEBOOK = 11;
    public static final int ACT_CALCULATOR = 12;
	/**
	 * Receives user actions from the rows. item is the object the action concerns, which is
	 * resultitem or one of its district, ha or street. parm is the category name for ACT_RELATEHA
	 * and is null or "" for the other codes.
	 */
	public static interface DetailActionListener{
		public void onDetailAction(int action,ResultItem item,String parm);
	}
	
	/**
	 * May be null. Every click handler checks it first, so taps do nothing until setActionListener
	 * is called.
	 */
	DetailActionListener actionListener;
	public void setActionListener(DetailActionListener l){
		actionListener = l;
	}
	
	/**
	 * Shared by all row objects. Their getView methods and the click handlers read it directly.
	 */
	public ResultItem resultitem;
	// 1 = sale, 2 = lease, 3 = residential area
	public int resulttype;
	
	/**
	 * Row objects in display order, so an index here is the list position. Rebuilt only by
	 * reloadDetailItem.
	 */
	Vector<DetailItem> vtDetailItems;
	
	/**
	 * nType must match ri's runtime class, because the rows cast it: 1 to SaleItem, 2 to
	 * LeaseItem, 3 to HAItem. A mismatch throws ClassCastException while the rows are built. Rows
	 * exist as soon as the constructor returns, so getCount is valid at once.
	 */
	public DetailAdapter(Context ctx,HttpHolder.HttpRegister reg,ResultItem ri,int nType)
	{
		super(ctx,reg);
		type = DetailAdapter.emType.Detail;
		resultitem = ri;
		resulttype = nType;
		
		reloadDetailItem();
	}

	/**
	 * One row of the detail list. It builds or refreshes its own view from the data it captured
	 * when constructed.
	 */
	abstract public class DetailItem
	{
		public abstract View getView(int position, View convertView,	ViewGroup parent);
	}
	
	/**
	 * Base layout for every row's ContentView, created on the adapter's _context. The separate
	 * ContentView subclasses are what the instanceof checks use to decide whether a recycled view
	 * fits a row.
	 */
	public class DetailItemView extends LinearLayout
	{
		public DetailItemView()
		{
			super(_context);
		}
	}
	
	/**
	 * Title row. It shows the name and, except for residential areas, the ID and the page view
	 * count.
	 */
	public class SaleTitleItem extends DetailItem
	{
		String title;
		String id;
		public SaleTitleItem(String str,String sid,int view,int nType)
		{
			title = str;
			id = sid;
			pageview = view;
			type = nType;
		}

		int pageview;
		int type;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentView v;
			// A recycled view is reused only if this same row class inflated it. Any other view,
			// or null, gets a fresh inflation of detail_sale_title.
			if(convertView != null && convertView instanceof ContentView)
			{
				v = (ContentView)convertView;
			}
			else
			{
				v = new ContentView();
			}
			TextView tv = (TextView) v.findViewById(R.id.txt_title);
			if(tv != null)
				tv.setText(title);
			
			// Type 3 has no ID or view counter, so both side texts are hidden. This path assumes
			// both views exist, unlike the else branch.
			if(type == 3)
			{
				tv = (TextView) v.findViewById(R.id.txt_left);
				tv.setVisibility(View.GONE);
				tv = (TextView) v.findViewById(R.id.txt_right);
				tv.setVisibility(View.GONE);
			}
			else
			{
				tv = (TextView) v.findViewById(R.id.txt_left);
				if(tv != null)
					tv.setText("编号:" + id);
				tv = (TextView) v.findViewById(R.id.txt_right);
				if(tv != null)
					tv.setText("浏览:" + pageview + "次");
			}
			
		
			
			return v;
		}
		
		class ContentView extends DetailItemView
		{
			public ContentView()
			{
				super();
				
				LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.detail_sale_title,this);
			}
		}
	}
	
	/**
	 * Summary grid. The constructor fills a 4x3 text table in which column 0 is the label, column
	 * 1 the value and column 2 the unit. getView only copies the table into views, so changes to
	 * the item appear only after reloadDetailItem builds a new row.
	 */
	class SaleSummaryItem extends DetailItem
	{
		/**
		 * View ids laid out in the same 4x3 shape as aValues, so aids[i][j] shows aValues[i][j].
		 */
		final int [][] aids = new int[][]{
				new int[]{R.id.summary_txt_11,R.id.summary_txt_12,R.id.summary_txt_13}	
				,new int[]{R.id.summary_txt_21,R.id.summary_txt_22,R.id.summary_txt_23}
				,new int[]{R.id.summary_txt_31,R.id.summary_txt_32,R.id.summary_txt_33}
				,new int[]{R.id.summary_txt_41,R.id.summary_txt_42,R.id.summary_txt_43}
		};
		
		/**
		 * Stays all null for any type other than 1, 2 or 3.
		 */
		String [][] aValues = new String[4][3];
		
		ResultItem item;
		int type;
		
		SaleSummaryItem(ResultItem ri,int ntype)
		{
			item = ri;
			type = ntype;
			
			if(type == 2)
			{
				aValues[0][0] = "租金:";	
				aValues[1][0] = "面积:";	
				aValues[2][0] = "单价:";	
				aValues[3][0] = "价格对比:";	
				
				LeaseItem si = (LeaseItem) item;
				
				// Any value at or below 0.01 is treated as missing and shows "--" with an empty
				// unit. The same threshold applies to every price and area below.
				if(si.price > 0.01f)
				{
					aValues[0][1] = (DetailAdapter.PriceFormat(formatType.Price).format(si.price)); 
					aValues[0][2] = "元/月";
				}
				else
				{
					aValues[0][1] = ("--"); 
					aValues[0][2] = "";
				}
				
				if(si.areasize > 0.01f)
				{
					aValues[1][1] = DetailAdapter.PriceFormat(formatType.Price).format(si.areasize); 
					aValues[1][2] = "㎡";
				}
				else
				{
					aValues[1][1] = "--"; 
					aValues[1][2] = "";
				}
				
				if(si.price > 0.01f && si.areasize > 0.01f)
				{
					// Monthly rent divided by area. For example, price 3000 and areasize 60 give
					// 50 per month per square metre, formatted with the LeasePrice format.
					float p = si.price / si.areasize;
					aValues[2][1] = DetailAdapter.PriceFormat(formatType.LeasePrice).format(p); 
					aValues[2][2] = "元/月/㎡";
				}
				else
				{
					aValues[2][1] = "--"; 
					aValues[2][2] = "";
				}
				
				// A change smaller than 0.1 in magnitude counts as no change and shows "--". A
				// positive value gets an explicit "+". getView later colours values that start
				// with "-" as falling.
				if(Math.abs(si.pricerise - 0.0f) >= 0.1f )
				{
					aValues[3][1] = (si.pricerise > 0 ? "+" : "") + DetailAdapter.PriceFormat(formatType.Percent).format(si.pricerise)+"%"; 
					aValues[3][2] = "";
				}
				else
				{
					aValues[3][1] = "--"; 
					aValues[3][2] = "";
				}
			}
			else if(type == 1)
			{
				aValues[0][0] = "总价:";	
				aValues[1][0] = "面积:";	
				aValues[2][0] = "单价:";	
				aValues[3][0] = "价格对比:";	
				
				SaleItem si = (SaleItem) item;
				
				if(si.price > 0.01f)
				{
					aValues[0][1] = (DetailAdapter.PriceFormat(formatType.Price).format(si.price)); 
					aValues[0][2] = "万元";
				}
				else
				{
					aValues[0][1] = ("--"); 
					aValues[0][2] = "";
				}
				
				if(si.areasize > 0.01f)
				{
					aValues[1][1] = DetailAdapter.PriceFormat(formatType.Price).format(si.areasize); 
					aValues[1][2] = "㎡";
				}
				else
				{
					aValues[1][1] = "--"; 
					aValues[1][2] = "";
				}
				
				if(si.price > 0.01f && si.areasize > 0.01f)
				{
					// The sale price is held in units of ten thousand, so it is scaled before
					// dividing. For example, price 150 and area 75 give 1500000 / 75 = 20000 per
					// square metre.
					float p = si.price *10000 / si.areasize;
					aValues[2][1] = DetailAdapter.PriceFormat(formatType.Price).format(p); 
					aValues[2][2] = "元/㎡";
				}
				else
				{
					aValues[2][1] = "--"; 
					aValues[2][2] = "";
				}
				
				if(Math.abs(si.pricerise - 0.0f) >= 0.1f )
				{
					aValues[3][1] = (si.pricerise > 0 ? "+" : "") + DetailAdapter.PriceFormat(formatType.Percent).format(si.pricerise)+"%"; 
					aValues[3][2] = "";
				}
				else
				{
					aValues[3][1] = "--"; 
					aValues[3][2] = "";
				}
			}
			else if(type == 3)
			{
				// Starts with the new-building label. The lines below switch to the average label
				// and price unless saleprice is missing and newsaleprice is present. For example,
				// saleprice 0 and newsaleprice 8000 keep this label and show 8000.
				String sc = "新盘价格:";
				float sp = 0;
				HAItem si = (HAItem) item;
				// the new-building price is only shown when there is no average price
				if(si.saleprice > 0.01f || si.newsaleprice <= 0.01f)
					sc = "平均房价:";
				if(si.saleprice > 0.01f || si.newsaleprice <= 0.01f)
					sp = si.saleprice;
				else
					sp = si.newsaleprice;
					
				aValues[0][0] = sc;	
				aValues[1][0] = "房价趋势:";	
				aValues[2][0] = "平均租金:";	
				aValues[3][0] = "租金趋势:";	
				
				if(sp > 0.01f )
				{
					aValues[0][1] = DetailAdapter.PriceFormat(formatType.Price).format(sp); 
					aValues[0][2] = "元/㎡";
				}
				else
				{
					aValues[0][1] = "--"; 
					aValues[0][2] = "";
				}
				
				if(Math.abs(si.salepricerise - 0.0f) >= 0.1f)
				{
					aValues[1][1] = (si.salepricerise > 0 ? "+" : "") + DetailAdapter.PriceFormat(formatType.Percent).format(si.salepricerise)+"%"; 
					aValues[1][2] = "";
				}
				else
				{
					aValues[1][1] = "--"; 
					aValues[1][2] = "";
				}

				if(si.leaseprice > 0.01f )
				{
					aValues[2][1] = DetailAdapter.PriceFormat(formatType.LeasePrice).format(si.leaseprice); 
					aValues[2][2] = "元/月/㎡";
				}
				else
				{
					aValues[2][1] = "--"; 
					aValues[2][2] = "";
				}
				
				if(Math.abs(si.leasepricerise - 0.0f) >= 0.1f )
				{
					aValues[3][1] = (si.leasepricerise > 0 ? "+" : "") + DetailAdapter.PriceFormat(formatType.Percent).format(si.leasepricerise)+"%"; 
					aValues[3][2] = "";
				}
				else
				{
					aValues[3][1] = "--"; 
					aValues[3][2] = "";
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentView v;
			if(convertView != null && convertView instanceof ContentView)
			{
				v = (ContentView)convertView;
			}
			else
			{
				v = new ContentView();
			}
			
			// Only the value column (j == 1) is coloured. Rows 0 and 2 are prices: the mark
			// colour, or the plain colour for "--". Row 1 is the area for sales and leases and
			// stays plain, but for type 3 it is a trend. Row 3 is always a trend: "--" is plain, a
			// leading "-" gets the down colour, and anything else gets the mark colour.
			for(int i=0;i<4;i++)
			{
				for(int j=0;j<3;j++)
				{
					TextView tv = (TextView) v.findViewById(aids[i][j]);
					if(tv != null)
					{
						tv.setText(aValues[i][j]);
						
						if(j == 1)
						{
							if(i == 0 || i== 2)
							{
								if(aValues[i][j].equalsIgnoreCase("--") )
									tv.setTextColor(CLR_ITEM_TEXT);
								else
									tv.setTextColor(CLR_LIST_MARK);
							}
							else if(i == 1)
							{
								if( type == 3)
								{
									if(aValues[i][j].equalsIgnoreCase("--") )
										tv.setTextColor(CLR_ITEM_TEXT);
									else
									{
										if(aValues[i][j].startsWith("-") )
											tv.setTextColor(CLR_ITEM_DOWN);
										else
											tv.setTextColor(CLR_LIST_MARK);
									}
								}
								else
									tv.setTextColor(CLR_ITEM_TEXT);
							}
							else
							{
								if(aValues[i][j].equalsIgnoreCase("--") )
									tv.setTextColor(CLR_ITEM_TEXT);
								else
								{
									if(aValues[i][j].startsWith("-") )
										tv.setTextColor(CLR_ITEM_DOWN);
									else
										tv.setTextColor(CLR_LIST_MARK);
								}
							}
						}
					
					}
				}
			}
			
			// Shows the loaded bitmap if there is one. A pending or not yet started request
			// (imageReq >= 0 with a non-empty URL) shows the downloading placeholder. Once
			// onHttpResponse sets imageReq to -1 after a failed download, the empty image shows
			// instead.
			boolean haveimage = false;
			ImageView imgview = (ImageView) v.findViewById(R.id.imageview);
			if(imgview != null)
			{
				if(resultitem.img != null)
				{
					imgview.setImageBitmap(resultitem.img);
					haveimage = true;
				}
				else if(resultitem.imageReq >= 0 && resultitem.imageurl != null && resultitem.imageurl.length() != 0)
					imgview.setImageResource(R.drawable.downloading);
				else
					imgview.setImageResource(R.drawable.empty);
				
				imgview.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Opens the image list only when the listing reports at least one image.
						if( resultitem.imagecnt > 0&& actionListener != null)
							actionListener.onDetailAction(DetailAdapter.ACT_IMAGELIST, resultitem,null);
					}
				});
			}
			
			TextView imagecount = (TextView) v.findViewById(R.id.summary_imagecount);
			if(imagecount != null)
			{
				// The count shows only when a bitmap is present. INVISIBLE keeps the text's space
				// in the layout.
				if(haveimage)
				{
					imagecount.setText("共有" + (resultitem.imageurl == null ? 0: item.imagecnt) + "张图片");
					imagecount.setVisibility(View.VISIBLE);
				}
				else
					imagecount.setVisibility(View.INVISIBLE);
			}
			// The calculator button is wired only for sales (type 1). It is hidden for every other
			// type.
			if(type != 1)
			{
				v.findViewById(R.id.btn_calucator).setVisibility(View.GONE);
			}
			else
			{
				v.findViewById(R.id.btn_calucator).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if( actionListener != null)
							actionListener.onDetailAction(DetailAdapter.ACT_CALCULATOR, resultitem, "");
					}
					
				});
			}
			return v;
		}
		
		class ContentView extends DetailItemView
		{
			public ContentView()
			{
				super();
				
				LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.detail_summary,this);
			}
		}
	}
	
	/**
	 * Contact row built from one CoItem. It holds the caption, name and address, plus at most two
	 * phone numbers taken from the space-separated phones string.
	 */
	class DetailCoItem extends DetailItem
	{
		String caption;
		String haname;
		String address;
		String phone1 = "";
		String phone2;
		DetailCoItem(CoItem et)
		{
			caption = et.caption;
			haname = et.name;
			address = et.address;
			
			if(et.phones != null)
			{
				// Splitting on single spaces leaves empty pieces for repeated spaces, and those
				// are dropped, so "a  b" yields two numbers. phone1 stays "" and phone2 stays null
				// when fewer numbers are found.
				String [] a = et.phones.split(" ");
				Vector<String> vt = new Vector<String>();
				for(int i=0;i<a.length;i++)
				{
					if(a[i] != null && a[i].length() > 0 )
						vt.add(a[i]);
				}
				if(vt.size() >= 1)
					phone1 = vt.elementAt(0);
				if(vt.size() >= 2)
					phone2 = vt.elementAt(1);
			}
			
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentView v;
			if(convertView != null && convertView instanceof ContentView)
			{
				v = (ContentView)convertView;
			}
			else
			{
				v = new ContentView();
			}
			
			TextView tv = (TextView) v.findViewById(R.id.txt_ha_name);
			// When the caption equals the publisher caption, its own label is hidden and the
			// caption is put in front of the name on the next view instead.
			if(caption != null  && caption.equalsIgnoreCase("发布人"))
				tv.setVisibility(View.GONE);
			else
				tv.setText(caption != null ? caption : "");
			
			tv = (TextView) v.findViewById(R.id.txt_co_name);
			if(caption != null  && caption.equalsIgnoreCase("发布人"))
				tv.setText(caption + " " + (haname != null ? haname : ""));
			else
				tv.setText(haname != null ? haname : "");
			
			tv = (TextView) v.findViewById(R.id.txt_co_phone);
			tv.setText("电话：" + phone1 + " " + (phone2 != null ? phone2 : ""));
			
			tv = (TextView) v.findViewById(R.id.txt_co_address);
			if(address != null && address.length() > 0)
				tv.setText("地址：" + address);
			else
				tv.setVisibility(View.INVISIBLE);
			
			ImageView imgview = (ImageView) v.findViewById(R.id.imageView);
			if(imgview != null)
			{
				// Reads the first contact of resultitem, which is the same CoItem that loadItem
				// passes to the constructor.
				CoItem  it = resultitem.lstCos.firstElement();
				if(it.img != null)
				{
					imgview.setImageBitmap(it.img);
				}
				else 
					if(it.imageReq >= 0 && it.imageurl != null && it.imageurl.length() != 0)
						imgview.setImageResource(R.drawable.downloading);
					else
						imgview.setImageResource(R.drawable.empty_people);
			}
			
			// The SMS, call and phonebook buttons are wired only if at least one number passes
			// CoItem.isValidPhone. Otherwise the whole wg_phonecall group is hidden. The actions
			// carry resultitem and an empty parm, not the number.
			if(CoItem.isValidPhone(phone1) || CoItem.isValidPhone(phone2))
			{
				Button btn = (Button)v.findViewById(R.id.btn_sendsms);
				btn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(actionListener != null)
							actionListener.onDetailAction(DetailAdapter.ACT_SMS, resultitem, "");
					}});
				btn = (Button)v.findViewById(R.id.btn_phonecall);
				btn.setOnClickListener(new View.OnClickListener(){
	
					@Override
					public void onClick(View v) {
						if(actionListener != null)
							actionListener.onDetailAction(DetailAdapter.ACT_PHONE, resultitem, "");
					}});
				btn = (Button)v.findViewById(R.id.btn_addphonebook);
				btn.setOnClickListener(new View.OnClickListener(){
	
					@Override
					public void onClick(View v) {
						if(actionListener != null)
							actionListener.onDetailAction(DetailAdapter.ACT_PHONEBOOK, resultitem, "");
					}});
			}
			else
			{
				v.findViewById(R.id.wg_phonecall).setVisibility(View.GONE);
			}
			
			return v;
		}
		class ContentView extends DetailItemView
		{
			public ContentView()
			{
				super();
				
				LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.detail_co_item,this);
			}
		}
	}
	
	/**
	 * Row with two buttons showing the sale and lease counts for the area. getView always inflates
	 * a new view and ignores convertView. A button whose count is 0 still shows the count but gets
	 * no click listener.
	 */
	class HAButtonItem extends DetailItem
	{
		int salesum;
		int leasesum;

		HAButtonItem(int nSale,int nLease )
		{
			salesum = nSale;
			leasesum = nLease;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentView v = new ContentView();
			
			Button btn = (Button)v.findViewById(R.id.btn_moresale);
			btn.setText("查询本小区二手房 (" + salesum + "套)");
			if(salesum > 0)
				btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(actionListener != null)
						actionListener.onDetailAction(DetailAdapter.ACT_MORESALE, resultitem, null);
				}});

			btn = (Button)v.findViewById(R.id.btn_morelease);
			btn.setText("查询本小区租房 (" + leasesum + "套)");
			if(leasesum > 0)
				btn.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					if(actionListener != null)
						actionListener.onDetailAction(DetailAdapter.ACT_MORELEASE, resultitem, null);
				}});
			
			return v;
		}

		class ContentView extends DetailItemView
		{
			public ContentView()
			{
				super();
				
				LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.detial_ha_button,this);
			}
		}

	}
	
	/**
	 * Row with a label and a button. type, which is ACT_DISTRICT, ACT_HA or ACT_STREET, decides
	 * which linked object the button sends.
	 */
	public class DetailListButtonItem extends DetailItem
	{
		int type;
		String left,right,add;
		boolean hasLocation = false;
		DetailListButtonItem(int nType,String l,String r,String a,boolean hl)
		{
			type = nType;
			left = l;
			
			// When a is given, the button shows a and the side text shows r with every occurrence
			// of a removed. For example, r "Main St 5" and a "Main St" give the button "Main St"
			// and the text " 5". When a is null, the button shows r and the side text is hidden.
			if(a != null)
			{
				right = a;
				add = (r != null) ? r.replace(a, "") : null;
			}
			else
			{
				right = r;
				add = null;
			}
			hasLocation = hl;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentView v;
			if(convertView != null && convertView instanceof ContentView)
			{
				v = (ContentView)convertView;
			}
			else
			{
				v = new ContentView();
			}
			
			TextView tv = (TextView) v.findViewById(R.id.txt_left);
			if(tv != null)
			{
				tv.setText(left + ":");
			}
			tv = (TextView) v.findViewById(R.id.txt_right);
			if(tv != null)
			{
				if(add != null )
				{
					tv.setText(add);
					tv.setVisibility(View.VISIBLE);
				}
				else
				{
					tv.setText("");
					tv.setVisibility(View.GONE);
				}
			}
			
			Button btn = (Button)v.findViewById(R.id.btn_detail);
			if(btn != null)
			{
				btn.setText(right == null ? "" : right);
				
				btn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(actionListener != null)
						{
							// Sends the linked district, area or street object rather than
							// resultitem. Any other type sends nothing.
							if(type == ACT_DISTRICT)
								actionListener.onDetailAction(type, resultitem.district,null);
							else if(type == ACT_HA)
								actionListener.onDetailAction(type, resultitem.ha,null);
							else if(type == ACT_STREET)
								actionListener.onDetailAction(type, resultitem.street,null);
						}
						
					}
					
				});
			}
			
			btn = (Button)v.findViewById(R.id.btn_showmap);
			if(btn != null)
			{
				// hasLocation comes from loadItem and is true only when both lat and lon are
				// positive. The map button is hidden otherwise.
				if(hasLocation)
				{
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View v) {
							if(actionListener != null)
									actionListener.onDetailAction(ACT_SHOWMAP, resultitem,null);
							
						}
						
					});
				}
				else
				{
					btn.setVisibility(View.GONE);
				}
			}
			
			return v;
		}
		
		public class ContentView extends DetailItemView
		{
			public ContentView()
			{
				super();
				
				LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.detail_listitem_button,this);
			}
		}
	}
	
	/**
	 * Plain "label: value" row. right is set as given, so a null value shows empty text.
	 */
	public class DetailListItem extends DetailItem
	{
		String left,right;
		DetailListItem(String l,String r)
		{
			left = l;
			right = r;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentView v;
			if(convertView != null && convertView instanceof ContentView)
			{
				v = (ContentView)convertView;
			}
			else
			{
				v = new ContentView();
			}
			
			TextView tv = (TextView) v.findViewById(R.id.txt_left);
			if(tv != null)
				tv.setText(left + ":");
			
			tv = (TextView) v.findViewById(R.id.txt_right);
			if(tv != null)
				tv.setText(right);
			
			return v;
		}
		
		public class ContentView extends DetailItemView
		{
			public ContentView()
			{
				super();
				
				LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.detail_listitem,this);
			}
		}

	}
	
	/**
	 * Free-text description row. Its text view is hidden when the detail is null or empty.
	 */
	class DetailInfoItem extends DetailItem
	{
		String detail;
		DetailInfoItem(ResultItem item)
		{
			detail = item.detail;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentView v;
			if(convertView != null && convertView instanceof ContentView)
			{
				v = (ContentView)convertView;
			}
			else
			{
				v = new ContentView();
			}
			
			TextView tv = (TextView) v.findViewById(R.id.txt_detail);
			if(detail != null && detail.length() != 0)
			{
				tv.setText(detail);
			}
			else
				tv.setVisibility(View.GONE);
			return v;
		}
		class ContentView extends DetailItemView
		{
			public ContentView()
			{
				super();
				
				LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.detail_info_text,this);
			}
		}
	}
	
	/**
	 * Coloured full-width bar used as a separator or spacer, with its height given in dp.
	 */
	class LineItem extends DetailItem
	{
		int bg_height = 1;
		int bg_color;
		
		LineItem(int color,int height )
		{
			bg_color = color;
			bg_height = height;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Always builds a new view rather than reusing convertView. When bg_height is 0 or
			// less, the view keeps default layout params.
			ContentView v = new ContentView();
			
			v.setBackgroundColor(bg_color);
			
			if(bg_height > 0)
			{
				// For example, height 1 at density 1.5 gives 1 pixel, raised to the 2-pixel
				// minimum. Height 10 at density 2 gives 20 pixels.
				WindowManager wm = (WindowManager) (v.getContext( ).getSystemService(Context.WINDOW_SERVICE));
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay( ).getMetrics(dm);
				
				// height is given in dp, at least 2 pixels
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,Math.max(2,(int)(bg_height * dm.density ))));
			}
			
			return v;
		}
		
		class ContentView extends DetailItemView
		{
			public ContentView()
			{
				super();
				setWillNotDraw(false);
			}
		}

	}


	/**
	 * Custom-drawn "surroundings" panel listing the categories in the area's relateItem, each with
	 * a count. Tapping a category sends ACT_RELATEHA.
	 */
	class RelateHADetailItem extends DetailItem
	{
		HAItem  item;
		
		RelateHADetailItem(HAItem it)
		{ 
			item = it;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentView v;
			if(convertView != null && convertView instanceof ContentView)
			{
				v = (ContentView)convertView;
			}
			else
			{
				// The category data is bound only in the constructor, so a reused view keeps the
				// ritem it was created with.
				v = new ContentView(item.relateItem);
			}
			
			v.setBackgroundColor(Color.WHITE);
			return v;
		}

		/**
		 * onMeasure lays out one hit rectangle per category, once. onDraw paints the rounded box,
		 * the title band and the rows. onTouchEvent tests touches against the same rectangles to
		 * highlight a category and fire the action.
		 */
		class ContentView extends DetailItemView
		{
			/**
			 * iHeight 0 means the layout has not been computed yet. vtRects[i] belongs to
			 * ritem.aItems[i]. picMap caches icons by category name. PressedIndex -1 means nothing
			 * is highlighted.
			 */
			float fTextHeight = 0;
			int iHeight = 0;
			float _density = 1;
			
			RelateHAItem ritem;
			Vector<RectF> vtRects = new Vector<RectF>();
			HashMap<String,Bitmap> picMap = new HashMap<String,Bitmap>();
			
			int PressedIndex = -1;
			
			public ContentView(RelateHAItem ri)
			{
				super();
				ritem = ri;
				
				WindowManager wm = (WindowManager) (getContext( ).getSystemService(Context.WINDOW_SERVICE));
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay( ).getMetrics(dm);
				_density = dm.density;

				m_paint = new Paint (Paint.ANTI_ALIAS_FLAG);
				// Text is 15 dp high. fTextHeight (descent minus ascent) drives the row height,
				// which is twice this value, and the width of the icon slot.
				m_paint.setTextSize((float)15 * _density);

				fTextHeight = m_paint.descent() - m_paint.ascent();
				
				bg_title = getContext().getResources().getDrawable(R.drawable.bg_btn_ha);
			}
			/**
			 * Maps a category name to an icon drawable, falling back to the "other" icon for
			 * unknown names. Each call decodes a new bitmap, so onMeasure stores the result in
			 * picMap for onDraw.
			 */
			Bitmap getIcon(String cap)
			{
				if(cap.equalsIgnoreCase("楼盘小区"))
					return BitmapFactory.decodeResource(_context.getResources(), R.drawable.hotel);
				else if(cap.equalsIgnoreCase("商业"))
					return BitmapFactory.decodeResource(_context.getResources(), R.drawable.shangye);
				else if(cap.equalsIgnoreCase("医疗"))
					return BitmapFactory.decodeResource(_context.getResources(), R.drawable.medic);
				else if(cap.equalsIgnoreCase("教育"))
					return BitmapFactory.decodeResource(_context.getResources(), R.drawable.edu);
				else if(cap.equalsIgnoreCase("宾馆"))
					return BitmapFactory.decodeResource(_context.getResources(), R.drawable.other);
				else if(cap.equalsIgnoreCase("餐饮娱乐"))
					return BitmapFactory.decodeResource(_context.getResources(), R.drawable.canyin);
				else if(cap.equalsIgnoreCase("公共场所"))
					return BitmapFactory.decodeResource(_context.getResources(), R.drawable.gongong);
				else if(cap.equalsIgnoreCase("站场码头"))
					return BitmapFactory.decodeResource(_context.getResources(), R.drawable.matou);
				else if(cap.equalsIgnoreCase("服务"))
					return BitmapFactory.decodeResource(_context.getResources(), R.drawable.service);
				else if(cap.equalsIgnoreCase("地名"))
					return BitmapFactory.decodeResource(_context.getResources(), R.drawable.diming);
				else
					return BitmapFactory.decodeResource(_context.getResources(), R.drawable.other);
			}
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
				int w = MeasureSpec.getSize(widthMeasureSpec);
				float fPadding = (float)12 * _density;
				// Layout is computed only on the first measure. Later measures reuse iHeight and
				// the stored rectangles even if the width changes.
				if(iHeight == 0) 
				{
					float rcw = w - fTextHeight;
					// For example, w 720, fTextHeight 40 and padding 24 give rcw 680 and colwidth
					// (680 - 48) / 2 = 316.
					float colwidth= ( rcw - 2 * fPadding )/ 2 ;
					float LineHeight = fTextHeight * 2;
					float startHeight = 40 * _density;
					
					// lay the categories out in two columns below the title
					vtRects.clear();
					Vector<Float> vtwidth = new Vector<Float>();
					for(int i=0;i<ritem.aItems.size();i++)
					{
						String cap = ritem.aItems.elementAt(i).name;
						
						// A rectangle's width is the "name(count)" text plus the icon width plus
						// half a text height. That matches onDraw, which starts the text at the
						// icon width plus fTextHeight / 2.
						String str = cap + "(" + ritem.aItems.elementAt(i).items.size() + ")"; 
						float fw = m_paint.measureText(str);
						Bitmap bm = getIcon(cap);
						fw += bm.getWidth();
						fw += fTextHeight / 2;
						vtwidth.add(fw);
						picMap.put(cap, bm);
						
						RectF rt;
						int row;
						// Item i goes to row i / 2 and column i % 2. For example, i = 3 lands in
						// row 1, right column, at x = 2 * padding + colwidth and y = startHeight +
						// LineHeight.
						row = i / 2;
						int col = i % 2 ==  0 ? 0 : 1;
							
						if(col == 0)
						{
							float x = fPadding + fPadding;
							float y = startHeight + row * LineHeight ;
							rt = new RectF(x,
									y,
									x + fw,
									y + LineHeight);             
						}
						else
						{
							float x = fPadding + fPadding + colwidth ;
							float y = startHeight + row * LineHeight ;
							rt = new RectF(x,
									y,
									x + fw,
									y + LineHeight);
						}
						
						vtRects.add(rt);
						
					}
					
					// Height is the 40 dp title plus ceil(n / 2) rows. For example, 5 categories
					// give 3 rows. With no categories, only the title height remains.
					iHeight = (int) (startHeight + (ritem.aItems.size() / 2 + ritem.aItems.size() % 2) * LineHeight);

				}
				setMeasuredDimension(w, iHeight);
			}
			
			/**
			 * Returns the index of the first rectangle that contains the point, or -1 if none
			 * does.
			 */
			int touchIndex(float x,float y )
			{
				int idx = -1;
				for(int i=0;i<vtRects.size();i++)
				{
					if(vtRects.elementAt(i).contains(x, y))
					{
						idx = i;
						break;
					}
				}
				return idx;
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				float x,y;
				switch(event.getAction())
				{
					// A press on a category highlights it and consumes the event. A press outside
					// every rectangle falls through to super.
					case MotionEvent.ACTION_DOWN:
						x= event.getX();
						y = event.getY();
						int pressidx = touchIndex(x,y);
						if(pressidx >= 0  && pressidx != PressedIndex)
						{
							PressedIndex = pressidx;
							invalidate();
							return true;
						}
						break;
					// The action fires only when the finger lifts on the same rectangle it
					// pressed. CANCEL, or a release elsewhere, clears the highlight without any
					// action. The category name goes out as parm.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if(PressedIndex >= 0)
						{
							x= event.getX();
							y = event.getY();
							pressidx = touchIndex(x,y);
							if(pressidx >= 0  && pressidx == PressedIndex && event.getAction() == MotionEvent.ACTION_UP)
							{
								PressedIndex = -1;
								invalidate();
								
								if(actionListener != null)
									actionListener.onDetailAction(ACT_RELATEHA, item, ritem.aItems.elementAt(pressidx).name);
								
								return true;
							}
							else
							{
								PressedIndex = -1;
								invalidate();
							}
						}
						
						break;
					// Moving onto another category moves the highlight to it. Moving off all
					// rectangles keeps the last highlight until the finger is released.
					case MotionEvent.ACTION_MOVE:
						x= event.getX();
						y = event.getY();
						pressidx = touchIndex(x,y);
						if(pressidx >= 0  && pressidx != PressedIndex)
						{
							PressedIndex = pressidx;
							invalidate();
							return true;
						}
						break;
						
				}

				return super.onTouchEvent(event);
			}
			
			Paint m_paint;
			Drawable bg_title;
			/**
			 * In dp. It must stay equal to the 40 used as startHeight in onMeasure, or the rows
			 * would be laid out and drawn at different offsets.
			 */
			final static float TITLE_HEIGHT = 40;
			@Override
			protected void onDraw(Canvas canvas) {
				
				super.onDraw(canvas);

				float lasty;
				
				float LineHeight = fTextHeight * 2;
				float fPadding = (float)12 * _density;
				float startHeight = TITLE_HEIGHT * _density;
				int w = getWidth();
				int h = getHeight();
				float radius = 6 * _density;
				
				// The content box is inset by the padding on both sides, with its top at 2 pixels
				// and its bottom at h - 4.
				w = (int)(w - 2 * fPadding);
				RectF rtcontent = new RectF(fPadding,2,w + fPadding,h-4);
				
				// Clips to the rounded box grown by 1 pixel, so the gradient band and the
				// highlights stay inside the rounded corners.
				Path clipPath = new Path();
				clipPath.addRoundRect(new RectF(rtcontent.left - 1,rtcontent.top - 1,rtcontent.right + 1,rtcontent.bottom + 1),radius, radius, Path.Direction.CW);
				canvas.clipPath(clipPath);
				
				int[] colors = new int[] {Color.WHITE, Color.rgb(236, 236, 236), Color.rgb(240, 240, 240)};
				// The gradient runs from white through light greys across the title band only,
				// from 0 down to startHeight.
				LinearGradient linear = new LinearGradient(fPadding, 0, fPadding, startHeight, colors, null, Shader.TileMode.REPEAT); // 设置渐变
		        
				m_paint.setShader(linear);
				canvas.drawRect(new RectF(rtcontent.left + 1,rtcontent.top,rtcontent.right - 1, rtcontent.top + startHeight), m_paint);
				m_paint.setShader(null);				
				m_paint.setColor(Color.rgb(51, 51, 51));
				m_paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText("周边环境", (rtcontent.right + rtcontent.left) / 2, rtcontent.top + (startHeight - fTextHeight) / 2 - m_paint.ascent(), m_paint);
				
				// The border is 2 dp wide. The divider under the title is then drawn 2 pixels
				// wide.
				m_paint.setStrokeWidth((float)2 * _density);
				m_paint.setColor(Color.rgb(175, 175, 175));
				m_paint.setStyle(Paint.Style.STROKE);
			
				canvas.drawRoundRect(rtcontent,radius,radius,m_paint);
				
				m_paint.setStrokeWidth((float)2);
				canvas.drawLine(rtcontent.left,rtcontent.top + startHeight,rtcontent.right,rtcontent.top + startHeight, m_paint);
				
				m_paint.setStyle(Paint.Style.FILL);
				
				lasty = -1;
				
				m_paint.setStrokeWidth((float)1);
				m_paint.setTextAlign(Paint.Align.LEFT);
				for(int i=0;i<vtRects.size();i++)
				{
					RectF rt = vtRects.elementAt(i);
					// separator line at the start of every new row
					if(lasty != rt.top && i > 0)
					{
						lasty = rt.top;
						m_paint.setColor(Color.rgb(207, 207,207));
						canvas.drawLine(rtcontent.left, lasty, rtcontent.right, lasty, m_paint);
					}
					else
						lasty = rt.top;
					
					// The pressed category gets a translucent black fill, inset 2 pixels from the
					// top and bottom of its row.
					if(PressedIndex == i)
					{
						  m_paint.setColor(Color.argb(125, 0, 0, 0));
						  canvas.drawRect(rt.left,rt.top + 2, rt.right,rt.bottom - 2, m_paint);
					}

					String cap = ritem.aItems.elementAt(i).name;
					int ncnt = ritem.aItems.elementAt(i).items.size();
					
					Bitmap bm = picMap.get(cap);
					if(bm != null)
					{
						int bmwidth = bm.getWidth();
						// The icon is centred in a slot fTextHeight wide and in the row's height.
						// Its bitmap width is used for both sides of the destination rectangle.
						RectF rtimg = new RectF(rt.left + (fTextHeight - bmwidth ) / 2,rt.top + LineHeight / 2 -  bmwidth / 2,
								rt.left + (fTextHeight - bmwidth ) / 2 + bmwidth,
								rt.top + LineHeight / 2 -  bmwidth / 2 + bmwidth);
						canvas.drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()), rtimg, m_paint);
					}
					
					m_paint.setColor(CLR_ITEM_TEXT);
					
					String text = cap + "(" ;

					float fw = m_paint.measureText(text);
					
					// The text starts after the icon width plus half a text height, the same
					// offsets onMeasure used for the rectangle width.
					float x = rt.left + bm.getWidth() + fTextHeight / 2;
					float y = rt.top + LineHeight / 2 - fTextHeight / 2 - m_paint.ascent();
					
					// Drawn in three pieces, "name(", the count and ")", so that only the count
					// takes the mark colour.
					canvas.drawText(text, x, y, m_paint);
					
					x += fw;
					m_paint.setColor(CLR_LIST_MARK);
					text = (ncnt)+"";
					canvas.drawText(text, x, y, m_paint);
					
					x += m_paint.measureText(text);
					m_paint.setColor(CLR_ITEM_TEXT);
					canvas.drawText(")", x, y, m_paint);
					
				}
			}
		}

	}
	
	/**
	 * Clears the rows and rebuilds them from the current resultitem. The rows snapshot their data
	 * when built, so this must run after the item changes.
	 */
	void reloadDetailItem()
	{
		if(vtDetailItems == null)
			vtDetailItems = new Vector<DetailItem>();
		vtDetailItems.clear();
		
		loadItem();
	}
	
	/**
	 * The order of the adds is the display order. Most rows appear only when their data is
	 * present.
	 */
	void loadItem()
	{
		SaleTitleItem sti = new SaleTitleItem(resultitem.name, resultitem.id,resultitem.pageview,resulttype );
		vtDetailItems.add(sti);
		vtDetailItems.add(new LineItem(Color.rgb(160, 123, 106), 1));

		SaleSummaryItem ssi = new SaleSummaryItem(resultitem,resulttype);
		vtDetailItems.add(ssi);

		vtDetailItems.add(new LineItem(Color.rgb(202, 202, 202), 1));
		
		
		if(resultitem.ha != null && resultitem.ha.name != null)
		{
			DetailListButtonItem dli = new DetailListButtonItem(ACT_HA, "小区", resultitem.ha.name, null, false);
			vtDetailItems.add(dli);
		}
		
		if(resultitem.district != null && resultitem.district.name != null)
		{
			DetailListButtonItem dli = new DetailListButtonItem(ACT_DISTRICT, "行政区", resultitem.district.name, null, false);
			vtDetailItems.add(dli);
		}
		
		// The location row appears when there is an address or positive coordinates. The button
		// shows the street name when it is known, and the side text shows the address with that
		// name removed.
		if(resultitem.address != null || (resultitem.lat > 0 && resultitem.lon > 0))
		{
			DetailListButtonItem dli = new DetailListButtonItem(ACT_STREET, "位置", resultitem.address, (resultitem.street  != null ? resultitem.street.name : null), resultitem.lat > 0 && resultitem.lon > 0);
			vtDetailItems.add(dli);
		}
		
		// One name/value row per generic text entry, in the item's own order.
		for(int i =0;i<resultitem.lstItems.size();i++)
		{
			ResultItem.TextItem ti = resultitem.lstItems.elementAt(i);
			DetailListItem dli = new DetailListItem(ti.name,ti.value);
			vtDetailItems.add(dli);
		}
		
		// Only sales and leases have a publish time. Area items skip it.
		if(resulttype == 1)
		{
			SaleItem si =(SaleItem) resultitem ;
			if(si.publishtime != null)
			{
				DetailListItem dli = new DetailListItem("发布时间",si.publishtime);
				vtDetailItems.add(dli);
			}
		}
		else if(resulttype == 2)
		{
			LeaseItem si =(LeaseItem) resultitem ;
			if(si.publishtime != null)
			{
				DetailListItem dli = new DetailListItem("发布时间",si.publishtime);
				vtDetailItems.add(dli);
			}
		}
		
		if(resultitem.detail != null)
		{
			DetailInfoItem dii = new DetailInfoItem(resultitem);
			vtDetailItems.add(dii);
		}
		
		vtDetailItems.add(new LineItem(Color.rgb(255,255,255), 10));
		
		// Area-only section, shown only when the full detail has loaded. White 12 dp LineItems
		// separate the count buttons and the surroundings panel.
		if(resulttype == 3 && resultitem.haveDetail)
		{
			HAItem ha = (HAItem) resultitem;
			if(ha.relateItem != null || ha.salesum > 0 || ha.leasesum > 0)
				vtDetailItems.add(new LineItem(Color.rgb(202, 202, 202), 1));

			if(ha.salesum > 0 || ha.leasesum > 0)
			{
				vtDetailItems.add(new LineItem(Color.rgb(255,255,255), 12));
				vtDetailItems.add(new HAButtonItem(ha.salesum,ha.leasesum));
			}
			
			if(ha.relateItem != null)
			{
				vtDetailItems.add(new LineItem(Color.rgb(255,255,255), 12));
				RelateHADetailItem rhdi = new RelateHADetailItem(ha);
				vtDetailItems.add(rhdi);
			}
			
			vtDetailItems.add(new LineItem(Color.rgb(255,255,255), 12));
		}
		
		// Only the first contact is shown, behind a thin coloured separator.
		if(!resultitem.lstCos.isEmpty())
		{
			vtDetailItems.add(new LineItem(Color.rgb(187, 166, 161), 1));
			
			DetailCoItem dci = new DetailCoItem(resultitem.lstCos.firstElement());
			vtDetailItems.add(dci);
		}
	}
	
	/**
	 * Delegates to the row at this position, which decides whether convertView can be reused.
	 * Returns null for an out-of-range position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailItem it = (DetailItem) getItem(position);
		if (it != null) {
			return it.getView(position, convertView, parent);
		}
		return null;
	}
	

	@Override
	public int getCount() {
		return vtDetailItems != null ? vtDetailItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
	
		if(vtDetailItems != null && position >= 0 && position < vtDetailItems.size())
		{
			return vtDetailItems.elementAt(position);
		}
		return null;
	}

	/**
	 * imageReq 0 means the download has not been requested yet. requestHttp's returned id is
	 * stored so onHttpResponse can match the reply. The same applies to the first contact's image.
	 * Rows are then rebuilt and the list is refreshed.
	 */
	@Override
	public void UpdateDetailItem() {
		
		if(resultitem.imageReq == 0 && resultitem.imageurl != null && resultitem.imageurl.length() > 0 )
			resultitem.imageReq = _httpReg.requestHttp(resultitem.imageurl,this,null);
		
		if(!resultitem.lstCos.isEmpty())
		{
			CoItem coitem =resultitem.lstCos.firstElement();
			if(coitem.imageReq == 0 && coitem.imageurl != null && coitem.imageurl.length() > 0 )
				coitem.imageReq = _httpReg.requestHttp(coitem.imageurl,this,null);
		}
		
		reloadDetailItem();
		this.notifyDataSetChanged();	
	}

	/**
	 * Matches the reply against the main image first, then against the first contact's image, and
	 * ignores any other id. Setting imageReq to -1 stops a repeat request and ends the downloading
	 * placeholder. Bytes are decoded only when err is 0, and the stored result is cleared in
	 * either case before the list redraws.
	 */
	@Override
	public void onHttpResponse(Integer idx, Integer err) {
		
		if( ( idx.intValue() == resultitem.imageReq))
		{
			resultitem.imageReq = -1;
			if(err.intValue() == 0)
			{
				HttpHolder.DownloadItem oitem = HttpHolder.getInstance().getResult(idx);
				if(oitem.baos != null)
					resultitem.img = BitmapFactory.decodeByteArray(oitem.baos.toByteArray(), 0, oitem.baos.size());
			}
			
			HttpHolder.getInstance().clear(idx);
			this.notifyDataSetChanged();
		}
		else if( !resultitem.lstCos.isEmpty() && ( idx.intValue() == resultitem.lstCos.firstElement().imageReq))
		{
			CoItem coitem =resultitem.lstCos.firstElement();
			coitem.imageReq = -1;
			if(err.intValue() == 0)
			{
				HttpHolder.DownloadItem oitem = HttpHolder.getInstance().getResult(idx);
				if(oitem.baos != null)
					coitem.img = BitmapFactory.decodeByteArray(oitem.baos.toByteArray(), 0, oitem.baos.size());
			}
			
			HttpHolder.getInstance().clear(idx);
			this.notifyDataSetChanged();
		}
	}
}
