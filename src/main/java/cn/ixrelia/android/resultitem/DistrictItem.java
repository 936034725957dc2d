/*
 * Holds a district's sale and lease prices, the market addresses that DistrictDetailAdapter
 * requests, and the bitmaps decoded from those responses, filled from the district element's
 * children.
 */
package cn.ixrelia.android.resultitem;

import android.graphics.Bitmap;

import org.w3c.dom.Node;

public class DistrictItem extends ResultItem {
	public static final String TAG = "district";
	
	public float saleprice = 0;
	public float leaseprice = 0;
	public String salemarket = null;
	public String leasemarket = null;
	public Bitmap saleimage = null;
	public Bitmap leaseimage = null;
	@Override
	void onChildElement(String tagname, Node node) {
		if(tagname.equalsIgnoreCase("price"))
		{
			String sp = node.getFirstChild().getNodeValue();
			// Characters matched by the base FLOAT_FILTER are stripped before parsing. If what is
			// left is not a number, parseFloat throws NumberFormatException, and a missing text
			// child throws NullPointerException.
			sp = sp.replaceAll(FLOAT_FILTER, "");
		
			saleprice =
				Float.parseFloat(sp);
		}
		else if(tagname.equalsIgnoreCase("leaseprice"))
		{
			String lp = node.getFirstChild().getNodeValue();
			lp = lp.replaceAll(FLOAT_FILTER, "");
			leaseprice =
				Float.parseFloat(lp);
		}
		else if(tagname.equalsIgnoreCase("marketf"))
		{
			salemarket = node.getFirstChild().getNodeValue();
		}
		else if(tagname.equalsIgnoreCase("marketl"))
		{
			leasemarket = node.getFirstChild().getNodeValue();
		}
		
	}

}
