/*
 * Extends the generic result item with sale and lease counts, prices, price-rise percentages,
 * street and image URL. The base setData walks the element's children and forwards each tag it
 * does not handle to onChildElement here, which fills these fields.
 */
package cn.ixrelia.android.fytpersonal;

import com.ixrelia.fytmobile.toolkit.XMLParser;

import org.w3c.dom.Node;

public class fytHAItem extends fytResultItem
{
    public  int salesum=0;
    public int leasesum=0;
    public float saleprice=0;
    public float leaseprice=0;
    public float salepricerise=0;
    public float leasepricerise=0;
    public float price = 0;
    public boolean price_new = false;
    public String street = null;
    public String street_id = null;
    public String imageUrl = null;
    @Override
    public void setData(Node node) {
    	super.setData(node);
    }
    
    @Override
    void onChildElement(String tagname,Node n){
    	// Tag matching ignores case, and values come from the child's first text node. A parse
    	// failure throws out to the base loop's catch, so that field keeps its previous value.
    	if( tagname.equalsIgnoreCase("salesum") ){
	   		 if(n.getFirstChild()!=null)
	   			salesum = Integer.parseInt( n.getFirstChild().getNodeValue() );
   	 }else if( tagname.equalsIgnoreCase("leasesum") ){
	   		 if(n.getFirstChild()!=null)
	   			 leasesum = Integer.parseInt( n.getFirstChild().getNodeValue() );
   	 }else if( tagname.equalsIgnoreCase("price") ){
 		 // The "price" element fills saleprice.
 		 if(n.getFirstChild()!=null)
 			 saleprice = Float.parseFloat( n.getFirstChild().getNodeValue() );
    	 }else if( tagname.equalsIgnoreCase("pricerise") ){
  		 if(n.getFirstChild()!=null){
  			 String value =  n.getFirstChild().getNodeValue();
  			 // The percent sign is stripped before parsing, so "3.5%" becomes 3.5.
  			 value = value.replaceAll("%","");
 			 salepricerise = Float.parseFloat( value );
  		 }
	 }else if( tagname.equalsIgnoreCase("leaseprice") ){
 		 if(n.getFirstChild()!=null)
 			 leaseprice = Float.parseFloat( n.getFirstChild().getNodeValue() );
    	 }else if( tagname.equalsIgnoreCase("leasepricerise") ){
  		 if(n.getFirstChild()!=null){
  			 String value = n.getFirstChild().getNodeValue();
  			 value = value.replaceAll("%","");
  			 leasepricerise = Float.parseFloat( value );
  		 }
  	 
  	 }else if( tagname.equalsIgnoreCase("price") ){
    		 if(n.getFirstChild()!=null){
    			 price = Float.parseFloat( n.getFirstChild().getNodeValue() );
    			 String newAttr = XMLParser.getAttrabuteValue("new", n);
    			 if( newAttr!=null )
    				 price_new = Boolean.parseBoolean(newAttr);
    		 }
     }else if( tagname.equalsIgnoreCase("street")){
		 if(n.getFirstChild()!=null){
   			street = n.getFirstChild().getNodeValue();
   			// The street id comes from the element's "id" attribute.
   			street_id = XMLParser.getAttrabuteValue("id", n);
		 }
	 	}else if( tagname.equalsIgnoreCase("imageurl")){
		 if(n.getFirstChild()!=null){
			imageUrl = n.getFirstChild().getNodeValue();
		 }
	 	}  		 
    }
}
