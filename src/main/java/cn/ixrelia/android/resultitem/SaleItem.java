/*
 * Sale record that adds price, price rise, area, floor and publish time to the base fields.
 * onChildElement parses these from tags the base does not handle, and serial/restore append them
 * as a second tagged section after the base section.
 */
package cn.ixrelia.android.resultitem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.w3c.dom.Node;

public class SaleItem extends ResultItem {
	public float price = 0;
	public float pricerise = 0;
	public float areasize = 0;
	public String floor = null;
	public String publishtime = null;
	public String altpublishtime = null;

	public static final String TAG = "forsale";
	
	/**
	 * Numeric text is stripped with FLOAT_FILTER before parsing. getFirstChild is never null here
	 * because the base skips elements without children.
	 */
	void onChildElement(String tagname, Node node) {
		if (tagname.equalsIgnoreCase("totalprice")) {
			price = Float.parseFloat(node.getFirstChild().getNodeValue().replaceAll(FLOAT_FILTER, ""));
		} else if (tagname.equalsIgnoreCase("pricerise")) {
			pricerise = Float.parseFloat(node.getFirstChild().getNodeValue().replaceAll(FLOAT_FILTER, ""));
		} else if (tagname.equalsIgnoreCase("areasize")) {
			areasize = Float.parseFloat(node.getFirstChild().getNodeValue().replaceAll(FLOAT_FILTER, ""));
		} else if (tagname.equalsIgnoreCase("publish")) {
			publishtime = node.getFirstChild().getNodeValue();
			altpublishtime = timeConvert(publishtime);
		} else if (tagname.equalsIgnoreCase("floor")) {
			floor = node.getFirstChild().getNodeValue();
		}
	}

	public void serial(ObjectOutputStream oos) throws IOException {
		super.serial(oos);
		
		oos.writeUTF("price");
		oos.writeFloat(price);
		
		oos.writeUTF("pricerise");
		oos.writeFloat(pricerise);
		
		oos.writeUTF("areasize");
		oos.writeFloat(areasize);
		
		if (floor!=null) {
			oos.writeUTF("floor");
			oos.writeUTF(floor);
		}
		
		if (publishtime!=null) {
			oos.writeUTF("publishtime");
			oos.writeUTF(publishtime);
		}
		
		oos.writeUTF("saleitemend");
	}
	
	/**
	 * Runs after super.restore has consumed the base section up to its end marker, then reads tags
	 * until "saleitemend".
	 */
	public void restore(ObjectInputStream ois) throws IOException {
		super.restore(ois);
		
		boolean finish = false;
		do {
			String s = ois.readUTF();
			if (s.equalsIgnoreCase("saleitemend")) {
				finish = true;
			} else if (s.equalsIgnoreCase("price")) {
				price = ois.readFloat();
			} else if (s.equalsIgnoreCase("pricerise")) {
				pricerise = ois.readFloat();
			} else if (s.equalsIgnoreCase("areasize")) {
				areasize = ois.readFloat();
			} else if (s.equalsIgnoreCase("floor")) {
				floor = ois.readUTF();
			} else if (s.equalsIgnoreCase("publishtime")) {
				publishtime = ois.readUTF();
				// altpublishtime is not written by serial but recomputed here, so its relative
				// text reflects the moment of restoring.
				altpublishtime = timeConvert(publishtime);
			} 
		} while (!finish);
	}

}
