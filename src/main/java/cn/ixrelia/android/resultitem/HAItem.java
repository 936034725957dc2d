/*
 * Reads housing-area figures from child elements: listing counts, sale and lease prices, their
 * rises and a related item. It also writes and reads part of them on object streams. serial writes
 * each field as a name tag followed by its value and ends with "haitemend". restore reads tags
 * until that marker, so the order of fields does not matter. newsaleprice and relateItem are not
 * written.
 */
package cn.ixrelia.android.resultitem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HAItem extends ResultItem {

	public static final String TAG = "ha";

	public int salesum = 0;
	public int leasesum = 0;
	public float newsaleprice = 0;
	public float saleprice = 0;
	public float leaseprice = 0;
	public float salepricerise = 0;
	public float leasepricerise = 0;
	public RelateHAItem relateItem = null;
	
	@Override
	void onChildElement(String tagname, Node n) {
		if(tagname.equalsIgnoreCase("salesum"))
		{
			if(n.getFirstChild() != null)
				salesum = Integer.parseInt(n.getFirstChild().getNodeValue());
		}
		else if(tagname.equalsIgnoreCase("leasesum"))
		{
			if(n.getFirstChild() != null)
				leasesum = Integer.parseInt(n.getFirstChild().getNodeValue());
		}
		else if(tagname.equalsIgnoreCase("price"))
		{
			// The node is cast to Element to read the "new" attribute; getAttribute gives "" when
			// the attribute is absent, so the value then goes to saleprice.
			Element el = (Element)n;
			String snew = el.getAttribute("new");
			float sp = 0;
			// When the text is missing, 0 is stored.
			if(n.getFirstChild() != null && n.getFirstChild().getNodeValue() != null)
				sp = Float.parseFloat(n.getFirstChild().getNodeValue());
			if(snew!=null && snew.equalsIgnoreCase("true"))
			{
				newsaleprice = sp;
			}
			else
			{
				saleprice = sp;
			}
		}
		else if(tagname.equalsIgnoreCase("pricerise"))
		{
			if(n.getFirstChild() != null)
			{
				String pr = n.getFirstChild().getNodeValue();
				pr = pr.replaceAll(FLOAT_FILTER, "");
				salepricerise = Float.parseFloat(pr);
			}
		}
		else if(tagname.equalsIgnoreCase("leaseprice"))
		{
			if(n.getFirstChild() != null && n.getFirstChild().getNodeValue() != null){
				leaseprice = Float.parseFloat(n.getFirstChild().getNodeValue());
			}
		}
		
		else if(tagname.equalsIgnoreCase("leasepricerise"))
		{
			if(n.getFirstChild() != null)
			{
				String pr = n.getFirstChild().getNodeValue();
				pr = pr.replaceAll(FLOAT_FILTER, "");
				leasepricerise = Float.parseFloat(pr);
			}
		}
		else if(tagname.equalsIgnoreCase("relateha"))
		{
			// The related item is created on the first relateha element and reused for any later
			// ones.
			if(relateItem==null)
				relateItem = new RelateHAItem();
			relateItem.setData(n);
		}
	}
	@Override
	public void serial(ObjectOutputStream oos) throws IOException {
		super.serial(oos);
		
		oos.writeUTF("salesum");
		oos.writeInt(salesum);
		oos.writeUTF("leasesum");
		oos.writeInt(leasesum);
		oos.writeUTF("saleprice");
		oos.writeFloat(saleprice);
		oos.writeUTF("leaseprice");
		oos.writeFloat(leaseprice);
		oos.writeUTF("salepricerise");
		oos.writeFloat(salepricerise);
		oos.writeUTF("leasepricerise");
		oos.writeFloat(leasepricerise);

		// This end marker is what lets restore stop reading.
		oos.writeUTF("haitemend");
	}
	@Override
	public void restore(ObjectInputStream ois) throws IOException {
		super.restore(ois);

		boolean finish = false;
		do
		{
			String s = ois.readUTF();
			// Tags are compared without case, and a tag with no matching branch reads no value; if
			// the marker never arrives, readUTF throws EOFException.
			if(s.equalsIgnoreCase("haitemend"))
				finish = true;
			else if(s.equalsIgnoreCase("salesum"))
				salesum = ois.readInt();
			else if(s.equalsIgnoreCase("leasesum"))
				leasesum = ois.readInt();
			else if(s.equalsIgnoreCase("saleprice"))
				saleprice = ois.readFloat();
			else if(s.equalsIgnoreCase("leaseprice"))
				leaseprice = ois.readFloat();
			else if(s.equalsIgnoreCase("salepricerise"))
				salepricerise = ois.readFloat();
			else if(s.equalsIgnoreCase("leasepricerise"))
				leasepricerise = ois.readFloat();
		}
		while(!finish);
	}
	@Override
	public void onClear() {
		// The related item is cleared before the base class clears its own state.
		if(relateItem != null)
			relateItem.onClear();
		super.onClear();
	}
	
}
