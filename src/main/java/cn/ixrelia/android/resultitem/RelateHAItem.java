/*
 * Parses an element into groups keyed by each relateitem's type attribute, each group holding
 * HAItem objects built from its nested ha elements. Groups with an empty type are dropped. onClear
 * passes the clear down to every HAItem held.
 */
package cn.ixrelia.android.resultitem;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RelateHAItem extends ResultItem {

	@Override
	void onChildElement(String tagname, Node node) {}
	
	public class relateItem {
		public String name;
		public Vector<HAItem> items;
	}
	public Vector<relateItem> aItems;
	
	public void setData(Node node) {
		if (node.getNodeType()==Node.ELEMENT_NODE) {
			// Reusing and clearing the vector makes a repeated setData call replace earlier groups
			// rather than add to them.
			if (aItems==null) { aItems = new Vector<relateItem>(); } else { aItems.clear(); }
			
			final Element e = (Element)node;
			final NodeList lst = e.getElementsByTagName("relateitem");
			for (int i=0;i<lst.getLength();i++) {
				Element re = (Element)(lst.item(i));
				relateItem ri = new relateItem();
				ri.name = re.getAttribute("type");
				ri.items = new Vector<HAItem>();
				
				// ignore relateha that don't have a name type
				if (ri.name==null || ri.name.length()==0)
					continue;
				
				// getElementsByTagName searches all descendants, so ha elements at any depth under
				// the relateitem are collected.
				NodeList halst = re.getElementsByTagName("ha");
				for (int j=0;j<halst.getLength();j++) {
					HAItem hi = new HAItem();
					hi.setData(halst.item(j));
					ri.items.add(hi);
				}
				
				aItems.add(ri);
			}
		}
	}

	public void onClear() {
		super.onClear();
		if (aItems!=null) {
			for (int i=0;i<aItems.size();i++) {
				relateItem it = aItems.elementAt(i);
				if (it.items!=null) {
					for (int j=0;j<it.items.size();j++) {
						it.items.elementAt(j).onClear();
					} // for (j)
				}
			} // for (i)
		}
	}
}
