/*
 * Groups business and rent menu data: caption lists, title maps and two pairs of string maps, with
 * clear resetting either only captions and titles or everything.
 */
package com.ixrelia.fytmobile.beans;

import com.ixrelia.fytmobile.fytclasses.TitleMap;

import java.util.HashMap;
import java.util.Vector;

public class MenuItemBean {

	public Vector<String> BusinessCaption = new Vector<String>(); 
	public Vector<String> RentCaption = new Vector<String>(); 
	public TitleMap BusinessTitle = null; 
	public HashMap<String, String> CollectionBusinessTitle = new HashMap<String, String>();
	public HashMap<String, String> Business = new HashMap<String, String>();
	public TitleMap RentTitle = null; 
	public HashMap<String, String> CollectionRentTitle = new HashMap<String, String>();
	public HashMap<String, String> Rent = new HashMap<String, String>();
	
	
	/**
	 * With all false the four string maps keep their entries; in both cases the title fields
	 * become null, not empty.
	 */
	public void clear(boolean all)
	{
		BusinessCaption.clear(); 
		RentCaption.clear();
		BusinessTitle = null; 
		RentTitle = null;
		if(all)
		{
			CollectionBusinessTitle.clear();
			Business.clear();
			CollectionRentTitle.clear();
			Rent.clear();
		}
	}
}
