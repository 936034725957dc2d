/*
 * Downloads and caches one price result per menu caption, and lets a view step through the
 * captions of the current price type. downloadResult takes the URL for a caption from menuitems
 * (Business or Rent, chosen by type), appends strParam, and asks HttpHolder for it. The returned
 * request index is stored in values under the caption. onHttpResponse maps the index back to its
 * caption, drops that pending entry, and fills the caption's fytDrawResult with either the bytes
 * or the error message. It then releases the HttpHolder slot and asks the attached view to redraw
 * that caption.
 */
package com.ixrelia.fytmobile.beans;

import android.util.Log;

import cn.ixrelia.android.httpholder.HttpHolder;
import cn.ixrelia.android.httpholder.HttpResponseEvent;
import cn.ixrelia.android.priceresult.fytDrawResult;

import com.ixrelia.fytmobile.BusinesspagePriceResultView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class PriceResultBean implements HttpResponseEvent
{
	/**
	 * Must be set before defaultCaption, previousCaption, nextCaption or downloadResult is called,
	 * because those assert on null. getCount, getViewIndexByCaption and updateAll dereference it
	 * without a check.
	 */
	public MenuItemBean menuitems = null;	
	
	public HashMap<String, String> Title = null;
	public enum emPriceType
	{
		Sale,
		Lease
	}
	
	/**
	 * Selects the caption list and URL map that every lookup uses: BusinessCaption/Business for
	 * Sale, RentCaption/Rent otherwise.
	 */
	public emPriceType type = emPriceType.Sale;
	
	/**
	 * Appended unchanged to the end of every URL built in downloadResult.
	 */
	String strParam = null;
	String strDefaultFunction = null;
	
	static public int fileIndex = 0;
			
	/**
	 * Maps captions with a request still pending to their HttpHolder index. An entry is removed
	 * when its response arrives, so getResult treats presence as "still downloading".
	 */
	HashMap<String, Integer> values = null;
	/**
	 * Holds one result per caption. Entries are created lazily by getResult or onHttpResponse, and
	 * emptied by updateAll and clear.
	 */
	public HashMap<String, fytDrawResult> resultValues = null;
	
	BusinesspagePriceResultView resultView = null;
	
	public PriceResultBean()
	{
		values = new HashMap<String, Integer>();
		resultValues = new HashMap<String, fytDrawResult>();	
	}

	public void setDefaultCaption(String function)
	{
		strDefaultFunction = function;
	}
	
	/**
	 * Does a linear reverse lookup over the pending requests. It returns null when the index is no
	 * longer tracked, for example after clear() or after a newer request for the same caption
	 * replaced it.
	 */
	String getCaptionByID(Integer idx)
	{
		Set<String> s = values.keySet();
		Iterator<String> it = s.iterator();
		
		String st = null;
		
		while(it.hasNext())
		{
			st = it.next();
			Integer i = values.get(st);			
			if ( i != null && idx == i)
			{
				return st;
			}
		}
		
		return null;
	}	
		
	public void onHttpResponse(Integer idx, Integer err) 
	{
		String caption = getCaptionByID(idx);
		// A null caption means the response belongs to a request the bean no longer tracks, so
		// only the holder slot is released.
		if ( caption == null )
		{
			HttpHolder.getInstance().clear(idx);
		}
		else
		{
			// The pending entry is removed before the result is checked, so the caption stops
			// counting as downloading even when the holder has no result.
			values.remove(caption);	
			
			HttpHolder.DownloadItem di = HttpHolder.getInstance().getResult(idx);
			if ( di != null )
			{
				fytDrawResult r = resultValues.get(caption);
				if ( r == null  )
				{
					r = new fytDrawResult();
					r.caption = caption;
					resultValues.put(caption,r);
				}
				
				// On failure the data is nulled and the holder's info text is kept, so the view
				// can show the message instead of a chart.
				if ( err != 0 )
				{
					r.setData(null);
					r.setMsg(di.info);
				}
				else
				{
					// The buffered bytes are wrapped before clear(idx) below releases the download
					// item.
					ByteArrayInputStream is = new ByteArrayInputStream(di.baos.toByteArray());
					r.setData(is);
				}
				
				HttpHolder.getInstance().clear(idx);
				
				if ( resultView != null )
				{
					resultView.updateFromBean(caption);
				}
			}
			
		}
	}
	
	/**
	 * Also hands the bean to the view, so the view can read results when updateFromBean is called.
	 */
	public void setView(BusinesspagePriceResultView view, emPriceType priceType)
	{
		resultView = view;
		this.type = priceType;
		
		if ( view != null )
		{
			view.setBean(this);
		}
	}
	
	public void setParam(String param)
	{
		// The comparison ignores case. On the first call strParam is null, equalsIgnoreCase(null)
		// is false, so the results are cleared and the parameter is stored.
		if ( !param.equalsIgnoreCase(strParam))
		{
			clear();
			
			strParam = param;			
			Log.v("download", "change param: " + strParam);			
		}		
	}
	
	public String defaultCaption()
	{
		String s = null;
		if ( menuitems == null )
		{
			assert false : "MenuItem can't be empty";
		}
		else
		{
			// A preferred caption is used only if it exists in the list for the current type.
			// Otherwise the first caption is returned, or null if the list is empty.
			if (strDefaultFunction != null && strDefaultFunction.length() > 0 )
			{
				if ( type == emPriceType.Sale )
				{
					if ( menuitems.BusinessCaption.indexOf(strDefaultFunction) != -1 )
					{
						return strDefaultFunction;
					}
					
				}
				else
				{
					if ( menuitems.RentCaption.indexOf(strDefaultFunction) != -1 )
					{
						return strDefaultFunction;
					}
				}
			}
			
			if ( type == emPriceType.Sale )
			{
				if ( menuitems.BusinessCaption.size() > 0 )
				{
					s = menuitems.BusinessCaption.get(0);
				}
			}
			else
			{
				if ( menuitems.RentCaption.size() > 0 )
				{
					s = menuitems.RentCaption.get(0);
				}
			}
		}
		
		return s;
	}
	
	public String previousCaption(String cur)
	{
		String s = null;
		if ( menuitems == null )
		{
			assert false : "MenuItem can't be empty";
		}
		else
		{			
			if ( cur != null )
			{				
				Vector<String> vector = null;
				if ( type == emPriceType.Sale )
				{
					vector = menuitems.BusinessCaption;				
				}
				else
				{
					vector = menuitems.RentCaption;
				}
				
				if ( vector.isEmpty() == false)
				{
					// The list wraps around: with [A, B, C], the previous caption of A gives idx
					// -1, which becomes 2, so C is returned. A cur that is null or not in the list
					// yields null.
					int idx = vector.indexOf(cur);
					if ( idx != -1)
					{
						idx --;
						if ( idx < 0 )
						{
							idx = vector.size() -1;
						}
						
						s = vector.get(idx);	
					}
				}
			}
		}
		
		return s;
	}
	
	public String nextCaption(String cur)
	{
		String s = null;		
		if ( menuitems == null )
		{
			assert false : "MenuItem can't be empty";
		}
		else
		{		
			if ( cur != null )
			{				
				Vector<String> vector = null;
				if ( type == emPriceType.Sale )
				{
					vector = menuitems.BusinessCaption;				
				}
				else
				{
					vector = menuitems.RentCaption;
				}
			
				if ( vector.isEmpty() == false)
				{
					int idx = vector.indexOf(cur);
					if ( idx != -1 )
					{
						idx++;
						// The list wraps the other way: with [A, B, C], the next caption of C
						// gives idx 3, which is not less than size 3, so it becomes 0 and A is
						// returned.
						if ( idx >= vector.size() )
						{
							idx = 0;
						}
						
						s = vector.get(idx);	
					}
				}
			}
		}
		
		return s;		
	}
	
	public int getCount()
	{
		Vector<String> vt = null;
		if ( type == emPriceType.Sale )
		{
			vt = menuitems.BusinessCaption;
		}
		else
		{
			vt = menuitems.RentCaption;
		}
		
		return vt == null ? 0 : vt.size();
	}
	
	public int getViewIndexByCaption(String caption)
	{
		if ( caption != null )
		{
			Vector<String> vt = null;
			if ( type == emPriceType.Sale )
			{
				vt = menuitems.BusinessCaption;				
			}
			else
			{
				vt = menuitems.RentCaption;
			}
			
			if ( vt != null && vt.isEmpty() == false)
			{
				// Returns -1 when a non-empty list lacks the caption, but 0 for a null caption or
				// an empty list.
				return vt.indexOf(caption);
			}
		}
		
		return 0;
	}
	
	/**
	 * Pairs a caption's result with whether its request is still pending in values.
	 */
	public class DownloadResult
	{
		public boolean bdownloading = false;
		public fytDrawResult result = null;		
	}
	
	/**
	 * The result is never null. An unknown caption gets an empty result that is stored in
	 * resultValues, so the view can draw a placeholder while a request is pending.
	 */
	public DownloadResult getResult(String caption)
	{
		DownloadResult dr = new DownloadResult();
				
		dr.result = resultValues.get(caption);		
		if ( dr.result == null)
		{
			dr.result = new fytDrawResult();
			dr.result.caption = caption;
			resultValues.put(caption, dr.result);
		}
		
		Integer idx = values.get(caption);
		if ( idx != null )
		{
			dr.bdownloading = true;
		}
		
		return dr;
	}
	
	public void downloadResult(String caption)
	{
		String url = null;
		
		if ( menuitems == null )
		{
			assert false : "MenuItem can't be empty";
		}
		else
		{
			if ( type == emPriceType.Sale )
			{
				url = menuitems.Business.get(caption);				
			}
			else
			{
				url = menuitems.Rent.get(caption);	
			}			
			
			// A caption without a URL is skipped and gets no pending entry.
			if ( url != null && url.length() != 0 )
			{
				url += strParam;
				Log.v("download", url);
				Integer idx = HttpHolder.getInstance().get(url, this, false);
				if ( idx != null )
				{
					// A repeated download for the same caption overwrites the index. The older
					// request's response then finds no caption and only releases its slot.
					values.put(caption, idx);					
				}					
				
			}			
		}		
	}
	
	public void updateAll()
	{
		Vector<String> vt = null;
		if ( type == emPriceType.Sale )
		{
			vt = menuitems.BusinessCaption;
		}
		else
		{
			vt = menuitems.RentCaption;			
		}
		
		if ( resultValues != null )
		{
			// Cached results are dropped before the new requests are sent, but pending entries in
			// values are kept.
			resultValues.clear();
		}
		
		for ( String caption : vt)
		{
			downloadResult(caption);
		}
	}
	
	public void clear()
	{
		// After this, responses for the dropped indexes take the null-caption path in
		// onHttpResponse.
		if ( values != null )
		{
			values.clear();
		}
		
		if ( resultValues != null )
		{
			System.gc();
			resultValues.clear();
		}
	}
}
