/*
 * Holds the phone and caption text of a co element and turns the phone string into an array of
 * numbers that pass the format check.
 */
package cn.ixrelia.android.resultitem;

import java.util.Vector;

import org.w3c.dom.Node;

public class CoItem extends ResultItem {
	public static final String TAG = "co";

	public String phones = null;
	public String caption = null;
	
	@Override
	void onChildElement(String tagname, Node node) {
		if(tagname.equalsIgnoreCase("phone"))
		{
			// This assumes the element has a text child; an empty phone element throws
			// NullPointerException here.
			phones = node.getFirstChild().getNodeValue();
		}
		else if(tagname.equalsIgnoreCase("caption"))
		{
			caption = node.getFirstChild().getNodeValue();
		}
	}
	public String [] getPhoneList()
	{
		String [] phoneList = null;
		if(phones == null || phones.length()==0)
			return phoneList;
		
		// The string is split on spaces or commas, and runs of separators leave empty parts that
		// are filtered below; null is returned, not an empty array, when no part is valid.
		String [] parts = phones.split("[ ,]");
		Vector<String> vt = new Vector<String>();
		for(int i=0; i<parts.length; i++)
		{
			if(parts[i] != null && parts[i].length() > 0 && isValidPhone(parts[i]))
			{
				vt.add(parts[i]);
			}
		}
		if(!vt.isEmpty())
		{
			phoneList = new String[vt.size()];
			for(int i=0; i<vt.size(); i++)
			{
				phoneList[i] = vt.elementAt(i);
			}
		}
		return phoneList;
	}
	public static boolean isValidPhone(String phone)
	{
		// The pattern allows an optional 2 to 4 digit prefix with a hyphen, then 6 to 12 digits,
		// and matches needs the whole string; e.g. "010-12345678" passes, while "12345" and
		// "+8612345678" fail.
		if(phone == null || phone.length()==0 || !phone.matches("(\\d{2,4}-)?\\d{6,12}$"))
			return false;
			
		return true;
	}
}
