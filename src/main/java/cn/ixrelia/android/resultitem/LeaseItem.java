/*
 * Holds a lease listing's price, price rise, area, floor and publish time on top of ResultItem. It
 * fills these from XML child elements and saves and restores them as tagged values in an object
 * stream. serial writes a tag string before each value, after super.serial, and ends with a
 * terminator tag. restore reads tags until it meets that terminator, so the order can vary and any
 * absent field keeps its default.
 */
package cn.ixrelia.android.resultitem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.w3c.dom.Node;

public class LeaseItem extends ResultItem {
	public static final String TAG = "lease";

	public float price=0.0f;
	public float pricerise = 0.0f;

	public float areasize=0.0f;
	public String floor=null;
	public String publishtime=null;

	/**
	 * Derived from publishtime through timeConvert both when parsing and when restoring. It is
	 * never written to the stream itself.
	 */
	public String altpublishtime=null;
	
	@Override
	void onChildElement(String tagname, Node node) {
        if(tagname.equalsIgnoreCase("price")){
	    	// Tag names are compared without regard to case, and unrecognised tags are ignored.
	    	// FLOAT_FILTER strips characters from the text before it is parsed as a float.
	    	price = Float.parseFloat(node.getFirstChild().getNodeValue().replaceAll(FLOAT_FILTER, ""));
        }
        else if(tagname.equalsIgnoreCase("leasepricerise")){
	    	pricerise = Float.parseFloat(node.getFirstChild().getNodeValue().replaceAll(FLOAT_FILTER, ""));
        }
        else if(tagname.equalsIgnoreCase("areasize")){
	    	areasize = Float.parseFloat(node.getFirstChild().getNodeValue().replaceAll(FLOAT_FILTER, ""));
        }
        else if(tagname.equalsIgnoreCase("publish")){
	    	publishtime = node.getFirstChild().getNodeValue();
	    	altpublishtime = timeConvert(publishtime);
        }
        else if(tagname.equalsIgnoreCase("floor")){
	    	floor = node.getFirstChild().getNodeValue();
        }
	}

	@Override
	public void serial( ObjectOutputStream oos ) throws IOException
	{
		super.serial(oos);
		oos.writeUTF("price");
		oos.writeFloat(price);
		
		oos.writeUTF("pricerise");
		oos.writeFloat(pricerise);
		
		
		oos.writeUTF("areasize");
		oos.writeFloat(areasize);
		// Strings are written only when non-null, so restore leaves a missing floor or publish
		// time as null.
		if(floor!=null){
			oos.writeUTF("floor");
			oos.writeUTF(floor);
		}
	
		if(publishtime!=null){
			oos.writeUTF("publishtime");
			oos.writeUTF(publishtime);
		}
						
		oos.writeUTF("leaseitemend");
		
		
	}
	
	@Override
	public void restore( ObjectInputStream ois ) throws IOException
	{
		super.restore(ois);
		boolean finish = false;
		do{
			String s = ois.readUTF();
			// Each recognised tag reads exactly the value type that serial wrote after it, so the
			// two methods must keep their tag names and types in step.
			if(s.equalsIgnoreCase("leaseitemend"))
				finish = true;
			else if(s.equalsIgnoreCase("price")){
				price = ois.readFloat();
				
			}
			else if(s.equalsIgnoreCase("pricerise")){
				pricerise = ois.readFloat();

			}
			else if(s.equalsIgnoreCase("areasize")){
				areasize = ois.readFloat();
				
			}
			else if(s.equalsIgnoreCase("floor")){
				floor = ois.readUTF();
				
			}
			else if(s.equalsIgnoreCase("publishtime")){
				publishtime = ois.readUTF();
				altpublishtime = timeConvert(publishtime);
			}
		}while(!finish);
	}	
	
}
