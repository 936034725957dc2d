/*
 * Parses a city price list from an XML download into PriceValue rows, keeping a display string and
 * a sortable float for each figure, and pushes changes to an attached chart view. The download
 * layer calls onHttpResponse with a result index and status; the handler rebuilds vtValues, or
 * sets strMsg on failure, then calls UpdateFromBean. SortByCol reorders the rows in place by one
 * of four columns and records the column and direction, which getSortInfo exposes. setView fixes
 * both the target view and whether prices use the sale or the lease format.
 */
package com.ixrelia.fytmobile.beans;

import cn.ixrelia.android.httpholder.HttpHolder;
import cn.ixrelia.android.httpholder.HttpResponseEvent;

import com.ixrelia.fytmobile.BusinesspagePriceChartView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PriceListBean implements HttpResponseEvent{
	
	/**
	 * String fields hold display text and stay null when their tag is absent; float fields drive
	 * sorting and stay 0 when missing or unparsable.
	 */
	public class PriceValue
	{
		public String name = null;
		public String price = null;
		public String month = null;
		public String year = null;
		public float fprice = 0;
		public float fmonth = 0;
		public float fyear = 0;
	}
	/**
	 * A copy of the sort state; changing it does not affect the bean.
	 */
	public class SortInfo
	{
		public int index = 0;
		public boolean isAsc = false;
	}

	public Vector<PriceValue> vtValues = null;
	public emPriceType type = emPriceType.Sale;
	/**
	 * Null after a successful parse; otherwise holds the download info, a fixed message or an
	 * exception message.
	 */
	public String strMsg = null;
	public String CityJM = null;
	
	/**
	 * Column 1 (price) descending is the default restored by clear and by each response; it only
	 * records an order, since rows are not sorted on load.
	 */
	boolean bAsc = false;
	int sortCol = 1;
	public enum emPriceType
	{
		Sale,Lease
	}
	
	BusinesspagePriceChartView view = null;
	public PriceListBean()
	{
		vtValues = new Vector<PriceListBean.PriceValue>();
	}
	/**
	 * The type picks the price format used by the next onHttpResponse, so it must be set before
	 * the download completes; setBean lets the view read back from this bean.
	 */
	public void setView(BusinesspagePriceChartView chartview,emPriceType t)
	{
		this.view = chartview;
		this.type = t;
		if(this.view!= null)
			this.view.setBean(this);
	}
	
	public void clear()
	{
		strMsg = null;
		vtValues.clear();
		bAsc = false;
		sortCol = 1;
		if(this.view != null)
		{
			view.UpdateFromBean();
		}
	}
	public SortInfo getSortInfo()
	{
		SortInfo ret = new SortInfo();
		ret.index = sortCol;
		ret.isAsc = this.bAsc;
		return ret;
	}
	/**
	 * Choosing the current column flips direction; a new column starts ascending for names (0) and
	 * descending for the numeric columns. From the default, SortByCol(1) sorts price ascending,
	 * then SortByCol(3) sorts yearly rise descending. A col outside 0 to 3 is recorded but nothing
	 * is sorted, and the view is not notified here.
	 */
	public void SortByCol(int col)
	{
		if(sortCol == col)
		{
			bAsc = !bAsc;
		}
		else
		{
			bAsc = col == 0;
		}
		sortCol = col;
		switch(col)
		{
		case 0:
			{
				if(bAsc)
					Collections.sort(vtValues,new Comparator<PriceValue>()
						{
							@Override
							public int compare(PriceValue lhs, PriceValue rhs) {
								// Null names compare as empty strings, so they come first in
								// ascending order.
								String aname = lhs.name;
								if(aname == null)
									aname = "";
								String bname = rhs.name;
								if(bname == null)
									bname = "";
								return aname.compareTo(bname);
							}
						});
				else
					Collections.sort(vtValues,new Comparator<PriceValue>()
					{
						@Override
						public int compare(PriceValue lhs, PriceValue rhs) {
							String aname = lhs.name;
							if(aname == null)
								aname = "";
							String bname = rhs.name;
							if(bname == null)
								bname = "";
							return -aname.compareTo(bname);
						}
					});
					
			}
			break;
		case 1:
			{
				if(bAsc)
					Collections.sort(vtValues,new Comparator<PriceValue>()
					{
						@Override
						public int compare(PriceValue lhs, PriceValue rhs) {
							// Float.compareTo gives a total order, so a NaN parsed from the feed
							// sorts after every number instead of breaking the sort.
							return (new Float(lhs.fprice)).compareTo(new Float(rhs.fprice));
						}
					});
				else
					Collections.sort(vtValues,new Comparator<PriceValue>()
					{
						@Override
						public int compare(PriceValue lhs, PriceValue rhs) {
							return -(new Float(lhs.fprice)).compareTo(new Float(rhs.fprice));
						}
					});
					
			}
			break;
		case 2:
			{
				if(bAsc)
					Collections.sort(vtValues,new Comparator<PriceValue>()
					{
						@Override
						public int compare(PriceValue lhs, PriceValue rhs) {
							return (new Float(lhs.fmonth)).compareTo(new Float(rhs.fmonth));
						}
					});
				else
					Collections.sort(vtValues,new Comparator<PriceValue>()
					{
						@Override
						public int compare(PriceValue lhs, PriceValue rhs) {
							return -(new Float(lhs.fmonth)).compareTo(new Float(rhs.fmonth));
						}
					});
					
			}
			break;
		case 3:
			{
				if(bAsc)
					Collections.sort(vtValues,new Comparator<PriceValue>()
					{
						@Override
						public int compare(PriceValue lhs, PriceValue rhs) {
							return (new Float(lhs.fyear)).compareTo(new Float(rhs.fyear));
						}
					});
				else
					Collections.sort(vtValues,new Comparator<PriceValue>()
					{
						@Override
						public int compare(PriceValue lhs, PriceValue rhs) {
							return -(new Float(lhs.fyear)).compareTo(new Float(rhs.fyear));
						}
					});
					
			}
			break;

		}
	}

	public boolean isEmpty() {
		return vtValues.isEmpty();
	}

	
	@Override
	public void onHttpResponse(Integer idx, Integer res) {
		strMsg =null;
		vtValues.clear();
		bAsc = false;
		sortCol = 1;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keep external entities from being resolved where the parser supports it
		try
		{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(ParserConfigurationException e)
		{
			// parser does not support these features
		}
		DocumentBuilder db;
		Document dom;
		try
		{
			HttpHolder.DownloadItem di = HttpHolder.getInstance().getResult(idx);
			// A non-zero status means failure: strMsg takes the download's info text, or a fixed
			// message when there is no download item, and HttpHolder.clear is called for this
			// index.
			if(res != 0)
			{
				strMsg = di != null ? di.info : "Download Error";
				HttpHolder.getInstance().clear(idx);
				if(this.view != null)
				{
					view.UpdateFromBean();
				}
				return ;
			}
			
			InputStream is = new ByteArrayInputStream(di.baos.toByteArray());
			db = dbf.newDocumentBuilder();
			dom = db.parse(is);
			String roots = "resultlist";
			String subs = "city";
			
			Element doce = dom.getDocumentElement();
			// Only the first resultlist element is read, and only its direct children named city,
			// matched case-insensitively; other nodes such as whitespace text are skipped.
			NodeList list = doce.getElementsByTagName(roots);
			if(list != null && list.getLength() > 0)
			{
				Node roote = list.item(0);
				Node subee = roote.getFirstChild();
				
				Node sube;
				String tag;
				DecimalFormat dfprice;
				// Sale prices round to whole numbers with grouping, so 12345.6 becomes 12,346;
				// lease prices keep up to two decimals, so 35.456 becomes 35.46.
				if(type == emPriceType.Sale)
					dfprice = new DecimalFormat("###,###");
				else
					dfprice = new DecimalFormat("##.##");
				DecimalFormat dfpercent = new DecimalFormat("#0.00");
				while(subee!= null)
				{
					if(subee.getNodeName().equalsIgnoreCase(subs))
					{
						PriceValue pv = new PriceValue();
						sube = subee.getFirstChild();
						while(sube != null)
						{
							tag = sube.getNodeName();
							if(tag.equalsIgnoreCase("cityname"))
							{
								if(sube.getFirstChild() != null)
								{
									pv.name = sube.getFirstChild().getNodeValue();
								}
								// A missing or empty name stops reading this city's later tags,
								// but the row is still added below with only the fields read so
								// far.
								if(pv.name == null || pv.name.length() ==0)
								{
									break;
								}
							}
							else if(tag.equalsIgnoreCase("unitprice"))
							{
								if(sube.getFirstChild() != null)
								{
									String val = sube.getFirstChild().getNodeValue();
									try
									{
										// Prefixing "" turns a null node value into the text null,
										// which fails to parse, so the cell shows _ _ and fprice
										// stays 0.
										pv.fprice = Float.parseFloat(""+val);
										pv.price = dfprice.format(pv.fprice);
									}
									catch(Exception e)
									{
										pv.price = "_ _";
									}
								}
							}
							else if(tag.equalsIgnoreCase("monthrise"))
							{
								if(sube.getFirstChild() != null)
								{
									String val = sube.getFirstChild().getNodeValue();
									try
									{
										// Percent and plus signs are stripped before parsing and
										// added back for display: +3.5% becomes 3.5 and then
										// +3.50%, -1.2% becomes -1.20%, and 0 shows as 0.00% with
										// no sign.
										val = val.replaceAll("[%\\+]", "");
										pv.fmonth = Float.parseFloat(""+val);
										String s = dfpercent.format(pv.fmonth);
										if(s.length()>0)
										{
											pv.month = (pv.fmonth>0?"+":"")+s+"%";
										}
										else
											pv.month = s;
									}
									catch(Exception e)
									{
										pv.month = "_ _";
									}
								}
							}
							else if(tag.equalsIgnoreCase("yearrise"))
							{
								if(sube.getFirstChild() != null)
								{
									String val = sube.getFirstChild().getNodeValue();
									try
									{
										val = val.replaceAll("[%\\+]", "");
										pv.fyear = Float.parseFloat(""+val);
										String s = dfpercent.format(pv.fyear);
										if(s.length()>0)
										{
											pv.year = (pv.fyear>0?"+":"")+s+"%";
										}
										else
											pv.year = s;
									}
									catch(Exception e)
									{
										pv.year = "_ _";
									}
								}
							}
							sube = sube.getNextSibling();
						}
						vtValues.add(pv);
					}
					subee = subee.getNextSibling();
				}
			}
			else
			{
				// A response with no resultlist element leaves the list empty and sets this
				// message.
				strMsg = "Invalid Result.";
			}
		}
		catch(Exception e)
		{
			// Any failure, such as a missing download item or malformed XML, empties the list and
			// keeps the exception's localized message, which may be null.
			e.printStackTrace();
			strMsg = e.getLocalizedMessage();
			vtValues.clear();
		}
		
		// The view is updated on every path except a failure status, which already updated it
		// before returning.
		if(this.view != null)
		{
			view.UpdateFromBean();
		}
	

	
	}

}
