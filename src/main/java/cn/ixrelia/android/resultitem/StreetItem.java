/*
 * Holds a street's data parsed from XML. onChildElement receives each child's tag name and node.
 * It matches known tags case-insensitively and stores their text in fields. For "relateha" it
 * builds one HAItem per descendant "items" element into relateItems. onClear clears the base item,
 * then each related item.
 */
package cn.ixrelia.android.resultitem;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StreetItem extends ResultItem{
	public static final String TAG = "street";
	
	public String crossdistrict=null;
	public String pointfrom,pointto;
	public int streetwidth=0;
	public int streetlength=0;
	public String updatetime =null;	
	
	public Vector<HAItem> relateItems=new Vector<HAItem>();

	void onChildElement(String tagname,Node node)
	{
		if (tagname.equalsIgnoreCase("streetname"))
		{
			// Each simple tag takes its value from the text of the element's first child.
			name=node.getFirstChild().getNodeValue();
		}
		else if (tagname.equalsIgnoreCase("streetrange"))
		{		
			crossdistrict=node.getFirstChild().getNodeValue();
		}	
		else if (tagname.equalsIgnoreCase("pointfrom"))
		{		
			pointfrom=node.getFirstChild().getNodeValue();
		}	
		else if (tagname.equalsIgnoreCase("pointto"))
		{		
			pointto=node.getFirstChild().getNodeValue();
		}	
		else if (tagname.equalsIgnoreCase("streetwidth"))
		{		
			// Integer.parseInt throws NumberFormatException on non-integer text. It is not caught
			// here.
			streetwidth=Integer.parseInt(node.getFirstChild().getNodeValue());
		}	
		else if (tagname.equalsIgnoreCase("streetlength"))
		{		
			streetlength=Integer.parseInt(node.getFirstChild().getNodeValue());
		}			
		else if (tagname.equalsIgnoreCase("updatetime"))
		{		
			updatetime=node.getFirstChild().getNodeValue();
		}		
		else if (tagname.equalsIgnoreCase("relateha"))
		{
			
			// getElementsByTagName searches all descendants, not only direct children. An
			// exception while building one item skips that item, and the rest still load.
			NodeList lst=((Element)node).getElementsByTagName("items");
			for (int j=0;j<lst.getLength();j++)
			{
				try
				{
					HAItem e=new HAItem();
					e.setData(lst.item(j));		
					relateItems.add(e);
				}catch(Exception err){};
			}
			
		}
	}

	
	public void onClear()
	{
		super.onClear();
		
		if (relateItems!=null)
		{
			HAItem e;
			for (int i=0;i<relateItems.size();i++)
			{
				e = relateItems.elementAt(i);
				e.onClear();
			}
		}
	}
}
