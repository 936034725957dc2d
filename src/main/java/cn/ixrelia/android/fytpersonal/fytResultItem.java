/*
 * Fills common search-result fields from a DOM element by walking its direct children. It matches
 * tag names ignoring case and reads each child's first text node. Unrecognised tags go to
 * onChildElement, an empty hook that subclasses override to pick up extra fields.
 */
package cn.ixrelia.android.fytpersonal;

import org.w3c.dom.Node;

public class fytResultItem {
    public String id=null;
    public String name=null;
    public String address=null;
    public String district=null;
    public String district_id=null;
    public float lat=0;
    public float lon=0;
    public float dist=0;
    public void setData(Node node)
    {
	 Node n;
	 for( n=node.getFirstChild();n!=null;n=n.getNextSibling() )
	 {
		 // Each child is parsed inside its own try, so one malformed value skips only that element
		 // and parsing continues.
		 try{
		 String tagname = n.getNodeName();
		 if( tagname.equalsIgnoreCase("id") ){
		 	 if(n.getFirstChild()!=null)
		 		id = n.getFirstChild().getNodeValue();
	     	}else if( tagname.equalsIgnoreCase("name") ){
	    		 if(n.getFirstChild()!=null)
	    			 name = n.getFirstChild().getNodeValue();
	     	}else if( tagname.equalsIgnoreCase("address") ){
	    		 if(n.getFirstChild()!=null)
	    			 address = n.getFirstChild().getNodeValue();
	     	}else if( tagname.equalsIgnoreCase("district") ){
	    		 if(n.getFirstChild()!=null)
	    			district = n.getFirstChild().getNodeValue();
	     	}else if( tagname.equalsIgnoreCase("location") ){
	    		 if(n.getFirstChild()!=null){
	    			 String loc = n.getFirstChild().getNodeValue();
	    			 if( loc != null ){
	    				 // Location is "lon,lat", for example "120.38,36.07" gives lon 120.38 and
	    				 // lat 36.07. Any other number of parts leaves both unchanged.
	    				 String[] val = loc.split(",");
	    				 if( val!=null && val.length==2 ){
	    					 lon = Float.parseFloat( val[0] );
	    					 lat = Float.parseFloat( val[1] );
	    				 }
	    			 }    			 
	    		 }
	     	}else if( tagname.equalsIgnoreCase("distance") ){
	    		 if(n.getFirstChild()!=null)
	    			dist = Float.parseFloat( n.getFirstChild().getNodeValue() );
			}else{
				onChildElement(tagname,n);
			}		 
		 }catch(Exception e){}
	 }	 
    }
    
    void onChildElement(String tagname,Node n){		 
    }
}
