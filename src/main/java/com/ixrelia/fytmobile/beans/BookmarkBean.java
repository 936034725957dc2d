/*
 * Keeps bookmarked result items in three maps, one per listing kind, each keyed by cityjm and
 * holding a Vector of items with the newest first. The maps are saved to and loaded from a private
 * app file. Lookup, add and delete pick the map by type: 1 for sale, 2 for lease and any other
 * value for HA, while the file uses 3 for HA. Items match by id, ignoring case. Add and delete set
 * bModified so callers can tell the maps need saving.
 */
package com.ixrelia.fytmobile.beans;

import android.content.Context;

import cn.ixrelia.android.resultitem.HAItem;
import cn.ixrelia.android.resultitem.LeaseItem;
import cn.ixrelia.android.resultitem.ResultItem;
import cn.ixrelia.android.resultitem.SaleItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class BookmarkBean {
	public HashMap<String,Vector<ResultItem>> mapSale=new HashMap<String,Vector<ResultItem>>();	
	public HashMap<String,Vector<ResultItem>> mapLease=new HashMap<String,Vector<ResultItem>>();
	public HashMap<String,Vector<ResultItem>> mapHA=new HashMap<String,Vector<ResultItem>>();
	public boolean bModified = false;
	/**
	 * Returns false when the city has no list; otherwise a linear scan compares item.id, so item
	 * and its id must be non-null.
	 */
	public boolean inBookmark(String cityjm,int type,ResultItem item){
		Vector<ResultItem>vt=null;
		if(type==1)	
			vt = mapSale.get(cityjm);
		else if(type == 2)
			vt = mapLease.get(cityjm);
		else
			vt = mapHA.get(cityjm);
		if(vt!=null){
			Iterator<ResultItem> it = vt.iterator();
			while(it.hasNext()) {				
				ResultItem it1 = it.next();
				if(item.id.equalsIgnoreCase(it1.id))
					return true;
			}
		}
		return false;
	}
	/**
	 * Creates the city's list on first use and puts the item at index 0; an id already present is
	 * added again.
	 */
	public void addBookmark(String cityjm,int type,ResultItem item){
		Vector<ResultItem>vt=null;
		HashMap<String,Vector<ResultItem>> map;
		if(type==1)	
			map = mapSale;
		else if(type == 2)
			map = mapLease;
		else
			map = mapHA;
			
		vt = map.get(cityjm);
		if(vt==null){
			vt=new Vector<ResultItem>();
			map.put(cityjm, vt);
		}
		vt.add(0, item);
		
		bModified = true;
	}
	/**
	 * Removes only the first entry with a matching id, and sets bModified even when nothing
	 * matched.
	 */
	public void delBookmark(String cityjm,int type,ResultItem item){
		Vector<ResultItem>vt=null;
		HashMap<String,Vector<ResultItem>> map;
		if(type==1)	
			map = mapSale;
		else if(type == 2)
			map = mapLease;
		else
			map = mapHA;
			
		vt = map.get(cityjm);
		if(vt != null){
			for(int i=0;i<vt.size();i++){
				if(item.id.equalsIgnoreCase(vt.elementAt(i).id)){
					vt.removeElementAt(i);
					break;
				}
			}
		}
		bModified = true;
	}
	static final String BOOKMARK_FILENAME="bookmark.dat";
	static final int BOOKMARK_VERSION  = 1001;
	/**
	 * The file holds the version number, then the sale, lease and HA maps in that order, and
	 * restoreBookmark reads them back in the same order. Any error is swallowed, which can leave a
	 * partly written file.
	 */
	public void serialBookmark(Context ctx){
		try {
			FileOutputStream fos=ctx.openFileOutput(BOOKMARK_FILENAME,Context.MODE_PRIVATE);
			ObjectOutputStream ois = new ObjectOutputStream(fos);
			ois.writeInt(BOOKMARK_VERSION);
			serialMap(ois,mapSale,1);
			serialMap(ois,mapLease,2);
			serialMap(ois,mapHA,3);

			ois.close();
			fos.close();
		} catch (Exception e) {
		}
		
	}
	/**
	 * Writes the key count, then for each city the UTF key, the item count and each item through
	 * ResultItem.serial; type itself is not written.
	 */
	void serialMap(ObjectOutputStream ois,HashMap<String,Vector<ResultItem>> map,int type) throws IOException{
		Set<String> keys=map.keySet();
		ois.writeInt(keys.size());
		Iterator<String> it = keys.iterator();
		while(it.hasNext()){
			String str=it.next();
			ois.writeUTF(str);
			Vector<ResultItem> items = map.get(str);
			ois.writeInt(items.size());
			Iterator<ResultItem> itresult = items.iterator();
			while(itresult.hasNext()){
				ResultItem ritem = itresult.next();
				ritem.serial(ois);
			}
		}
	}
	/**
	 * Rebuilds the map from the layout serialMap writes, creating SaleItem, LeaseItem or HAItem
	 * for type 1, 2 or 3 so that each item reads back its own fields.
	 */
	void restoreMap(ObjectInputStream ois, HashMap<String,Vector<ResultItem>> map,int type) throws IOException, ClassNotFoundException{
		map.clear();
		int keysize = ois.readInt();
		for(int i=0;i<keysize;i++){
			String s = ois.readUTF();
			Vector<ResultItem> vt = new Vector<ResultItem>();
			int cnt = ois.readInt();
			for(int j=0;j<cnt;j++){
				ResultItem item=null;
				if(type==1)
					item= new SaleItem();
				else if(type ==2)
					item= new LeaseItem();
				else if(type==3)
					item= new HAItem();
				if(item!=null)
					item.restore(ois);
				vt.add(item);
			}
			
			map.put(s, vt);
		}
	}
	/**
	 * The maps are cleared first, so a missing file, a different version or a read error leaves
	 * them empty or partly filled rather than stale.
	 */
	public void restoreBookmark(Context ctx){
		FileInputStream fis=null;
		try {
			mapSale.clear();
			mapLease.clear();
			mapHA.clear();
			fis=ctx.openFileInput(BOOKMARK_FILENAME);
			ObjectInputStream ois = new ObjectInputStream(fis);
			int ver = ois.readInt();
			if(ver==BOOKMARK_VERSION) {
				restoreMap(ois,mapSale,1);
				restoreMap(ois,mapLease,2);
				restoreMap(ois,mapHA,3);
				ois.close();
				fis.close();
			}
		} catch (Exception e) {
		} finally {
			try {
				if(fis!=null)
					fis.close();
			} catch (IOException e) {
			}
		}
	}
}
