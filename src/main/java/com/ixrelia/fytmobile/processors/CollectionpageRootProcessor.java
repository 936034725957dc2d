/*
 * Runs the bookmark list page, which has two tabbed lists (business and rent) sharing one
 * delete-mode button. The adapters are static on FytApplication and are created lazily, so they
 * outlive this processor; the static isBusiness flag remembers the last tab. changeControlDisplay
 * calls initAdapter, which builds the adapters, resets delete mode and attaches the item and
 * delete listeners. An item click looks up its bookmark. A GPS guide bookmark opens
 * FytMapActivity. Any other valid bookmark publishes its parameter and title on the application,
 * rebuilds the collection title map, sets CollectionPriceAnalyzeProcesser.BusinessListView and
 * sends message 1000000001 to the handler.
 */
package com.ixrelia.fytmobile.processors;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.activities.FytMapActivity;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookMarkSettings;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkKey;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.moudles.CollectionAdapter;

public class CollectionpageRootProcessor implements ViewControlInterface   {

	private Activity activity = null;
	private Handler handler = null;
	private ViewGroup page_view = null;
	private FytApplication app = null;
	/**
	 * Created on the first initAdapter call and reused after that; an adapter built before then
	 * receives null here and gets the listener later through setOnDeleteClickedListener.
	 */
	private CollectionAdapter.OnItemDeleteClickedListener businessDellistener = null;
	private CollectionAdapter.OnItemDeleteClickedListener rentDellistener = null;
	
	/**
	 * Delete-mode flags kept per list, so switching tabs restores each list's own mode;
	 * initAdapter resets both to false.
	 */
	private boolean isBusDelBtnShow = false;
	private boolean isRentDelBtnShow = false;
	
	/**
	 * Static so the selected tab survives when the page is rebuilt with a new processor.
	 */
	private static boolean isBusiness = true;
		
	public CollectionpageRootProcessor(Activity activity, Handler handler, ViewGroup page_view)
	{
		this.activity = activity;
		this.page_view = page_view;
		this.handler = handler;
		app = (FytApplication)activity.getApplication();
	}
	

	@Override
	public boolean setViewControlListener() {
		boolean bRet = false;
		
		if(app!=null&&activity!=null&&handler!=null&&page_view!=null){
			Button btn_CollectionpageBusiness = (Button)page_view.findViewById(
		            R.id.btnCollectionpageBusiness);
	     
	        Button btn_CollectionpageRent = (Button)page_view.findViewById(
	        		R.id.btnCollectionpageRent);
		        
	        ListView business_list_view = (ListView)activity.findViewById(
	        		R.id.id_collection_business_listview);
	        
	        ListView rent_list_view = (ListView)activity.findViewById(
	        		R.id.id_collection_rent_listview);
	        
	        Button delBtn = (Button)activity.findViewById(
	        		R.id.deleteBtn);
	        
	        // Nothing is wired unless all five views are found. The lists and the delete button
	        // are looked up in the activity, and the tab buttons in the page view.
	        if(delBtn!=null&&business_list_view!=null&&rent_list_view!=null
		        	&&btn_CollectionpageBusiness!=null&&btn_CollectionpageRent!=null)
	        {
	        	View.OnClickListener ButtonListener = new View.OnClickListener() {
	        		@Override
	                public void onClick(View v) {
	        			switch(v.getId())
	        			{
	        			case R.id.btnCollectionpageBusiness:
	        				isBusiness = true;
	        				
	        				// The business tab can create its adapter here, before
	        				// changeControlDisplay has run, using whatever delete listener exists
	        				// at that moment.
	        				if(FytApplication.business_adapter==null)
	        					FytApplication.business_adapter = new CollectionAdapter(activity,
	                         		app.getBusinessArrayList(),businessDellistener);
	        				
	        				// Reapplies this list's own delete mode so the shared button label
	        				// matches the tab now shown.
	        				showListDelBtn(true, isBusDelBtnShow);

	        				business_list_view.setVisibility(View.VISIBLE);
	               	        rent_list_view.setVisibility(View.GONE);
	              	        btn_CollectionpageBusiness.setBackgroundResource(R.drawable.btnleft);
	               	        btn_CollectionpageRent.setBackgroundResource(R.drawable.btnrightunclick);
	        				break;
	        			case R.id.btnCollectionpageRent:
	        				isBusiness = false;
	        				
	        				showListDelBtn(false, isRentDelBtnShow);
	        				
	        				business_list_view.setVisibility(View.GONE);
	            		    rent_list_view.setVisibility(View.VISIBLE);   
	            		    btn_CollectionpageBusiness.setBackgroundResource(R.drawable.btnleftunclick);
	            		    btn_CollectionpageRent.setBackgroundResource(R.drawable.btnright);
	        				break;
	        			case R.id.deleteBtn:
	        				// The shared delete button toggles delete mode only for the list that
	        				// is currently visible.
	        				if(business_list_view.getVisibility()==View.VISIBLE){
	        					showListDelBtn(true,!isBusDelBtnShow);
	        				}else{
	        					showListDelBtn(false, !isRentDelBtnShow);
	        				}
	        				break;
	        			default:
	                    break;
	        			}
	        		}
	        	};
	        	
	        	btn_CollectionpageBusiness.setOnClickListener(ButtonListener);
	        	btn_CollectionpageRent.setOnClickListener(ButtonListener);
	        	delBtn.setOnClickListener(ButtonListener);
		        
	        	bRet = true;
	        }
		}
		
		return bRet;
	}

	@Override
	public boolean changeControlDisplay() {
		boolean bRet = false;
		if(app!=null&&activity!=null&&handler!=null&&page_view!=null)
		{
			ListView business_list_view = (ListView)activity.findViewById(
	        		R.id.id_collection_business_listview);
	        
	        ListView rent_list_view = (ListView)activity.findViewById(
	        		R.id.id_collection_rent_listview);
	        
	        Button btn_CollectionpageBusiness = (Button)page_view.findViewById(
	            R.id.btnCollectionpageBusiness);
	     
	        Button btn_CollectionpageRent = (Button)page_view.findViewById(
	        		R.id.btnCollectionpageRent);
	        
	        // initAdapter must run before setAdapter so that both static adapters exist; it also
	        // turns off delete mode on both lists.
	        initAdapter();
	        business_list_view.setAdapter(FytApplication.business_adapter);
     	    rent_list_view.setAdapter(FytApplication.rent_adapter);
	     
     	   // Restores the tab chosen last, by this instance or an earlier one.
     	   if(isBusiness){
       		business_list_view.setVisibility(View.VISIBLE);
       		rent_list_view.setVisibility(View.GONE);
       		btn_CollectionpageBusiness.setBackgroundResource(R.drawable.btnleft);
       		btn_CollectionpageRent.setBackgroundResource(R.drawable.btnrightunclick);
       	}else{
       		business_list_view.setVisibility(View.GONE);
       		rent_list_view.setVisibility(View.VISIBLE);   
       		btn_CollectionpageBusiness.setBackgroundResource(R.drawable.btnleftunclick);
       		btn_CollectionpageRent.setBackgroundResource(R.drawable.btnright);
       	}
			bRet = true;
		}
		return bRet;
	}


	@Override
	public boolean loadDelayControlData() {
		boolean bRet =false;
		if(app!=null&&activity!=null&&handler!=null&&page_view!=null)
			bRet =true;
		return bRet;
	}
	
	/**
	 * Can run on every display. It creates only the adapters that are missing, but it replaces the
	 * item-click listeners each time; the delete listeners are created once and then reattached.
	 */
	private void initAdapter(){
		if(FytApplication.business_adapter==null)
			FytApplication.business_adapter = new CollectionAdapter(activity,
             		app.getBusinessArrayList(),businessDellistener);
		if(FytApplication.rent_adapter==null)
			FytApplication.rent_adapter = new CollectionAdapter(activity,
					app.getRentArrayList(),rentDellistener);
		
		// Each display leaves both lists out of delete mode and sets the button label to "delete".
		showListDelBtn(true,false);
		showListDelBtn(false,false);
		
 		FytApplication.business_adapter.setOnItemClickListener(new CollectionAdapter.OnItemClickListener() {
 			
			@Override
			public void onItemClickedListener(View view) {
				boolean isDataValid;
		        
		        TextView txt_view = (TextView)view.findViewById(R.id.id_collection_listview_text);
		        String item_text = txt_view.getText().toString();
		        
		        item_text.toLowerCase();
		        
		        // The lookup key always uses the Normal bookmark type; the bookmarkType of the
		        // returned data then chooses the branch.
		        BookmarkKey key = new BookmarkKey(item_text,BookmarkStructure.Type.Business,
		        		BookmarkStructure.BookmarkType.Normal);
		        
		        BookmarkStructure data = app.getBookMark().query(key);
		        
		        if(data!=null)
		        {
		 
		       		// A GPS guide bookmark sets the application's terminate flag and opens the map
		       		// as a favourite, passing the item text as its name, and returns.
		       		if(data.bookmarkType == BookmarkStructure.BookmarkType.Gps_Guide) {
		       		   ((FytApplication)activity.getApplication()).terminate = true;
		       			
		       			Intent intent = new Intent();
		       			intent.setClass(activity, FytMapActivity.class);
		       			intent.putExtra("IsBusinessMap", true);
		       			intent.putExtra("isFav", true);
		       			intent.putExtra("name", item_text);
		       			
		       			activity.startActivity(intent);
		       			
		       			return;
		       		}
		       		
		       		// Stored before the validity check, so it is updated even when the bookmark's
		       		// title or parameter is blank.
		       		app.strCollectionCurrentTitle = item_text;
		          
		       		isDataValid = false;
		       		// Only a bookmark with a non-blank title and parameter is opened; otherwise no
		       		// message is sent.
		       		if(data.title.trim().length() > 0 && data.param.trim().length() > 0){
		       			app.strCollectionParam = data.param;
		       			isDataValid = true;
		       			 
		       			// Keeps everything up to and including the last '/'. For "A/B/C" this is
		       			// "A/B/", so each Business key K maps to "A/B/K", which the analyze page
		       			// looks up by caption.
		       			String title_all_have = data.title.substring(0,data.title.lastIndexOf('/')+1);
		       			for(String str: app.menuitem.Business.keySet().toArray(new String[0]))
		       			 	app.menuitem.CollectionBusinessTitle.put(str,title_all_have+ str);
		       		}
		        
		       		if(isDataValid)
		       		{
		       			// Must be set before the message is handled, because the analyze
		       			// processor's constructor reads it.
		       			CollectionPriceAnalyzeProcesser.BusinessListView = true;
		           
		       			Message msg = handler.obtainMessage();
		          
		       			// GPS analyze bookmarks carry a flag for the result page
		       			if( data.bookmarkType == BookmarkStructure.BookmarkType.Gps_Analyze) {
		       				msg.obj = new Boolean(true);
		       			}
		       			msg.what = 1000000001;
		       			msg.sendToTarget();
		       		} 
		        }
			}
		});
		// Same flow for rent, except that a missing bookmark returns early and the message is sent
		// empty, with no GPS-analyze flag.
		FytApplication.rent_adapter.setOnItemClickListener(new CollectionAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClickedListener(View view) {
				boolean isDataValid;
	        
		        TextView txt_view = (TextView)view.findViewById(R.id.id_collection_listview_text);
		        String item_text = txt_view.getText().toString();
		     
		        BookmarkKey key = new BookmarkKey(item_text,BookmarkStructure.Type.Rent,
		        		BookmarkStructure.BookmarkType.Normal);
		        
		        BookmarkStructure data = app.getBookMark().query(key);
		        
		        if(data==null)
		        	return;
		        
		        if(data.bookmarkType == BookmarkStructure.BookmarkType.Gps_Guide) {
		       		((FytApplication)activity.getApplication()).terminate = true;
		       			
		       		Intent intent = new Intent();
		       		intent.setClass(activity, FytMapActivity.class);
		       		intent.putExtra("IsBusinessMap", false);
		       		intent.putExtra("isFav", true);
		       		intent.putExtra("name", item_text);
		       		
		       		activity.startActivity(intent);
		       			
		       		return;
		       	}

		       	app.strCollectionCurrentTitle = item_text;
		          
		       	isDataValid = false;
		       	if(data.title.trim().length() > 0 && data.param.trim().length() > 0){
		       		app.strCollectionParam = data.param;
		       		isDataValid = true;
		       			 
		       		String title_all_have = data.title.substring(0,data.title.lastIndexOf('/')+1);
		       		for(String str: app.menuitem.Rent.keySet().toArray(new String[0]))
		       			app.menuitem.CollectionRentTitle.put(str,title_all_have+ str);
		       	}
		        
		       	if(isDataValid) {
		       		// Selects the rent title map when the analyze page is constructed.
		       		CollectionPriceAnalyzeProcesser.BusinessListView = false;
		          
		       		handler.sendEmptyMessage(1000000001);
		       	}
			}
		});
 	
 		// Built only once per processor; the lambda captures the list type, which picks the key
 		// type in deleteItem.
 		if(businessDellistener==null){
 			businessDellistener = new CollectionAdapter.OnItemDeleteClickedListener() {	
 				@Override
 				public void itemDelectClicked(View view,String text) {
 					deleteItem(true,text);
 				}
 			};
 		}
 		FytApplication.business_adapter.setOnDeleteClickedListener(businessDellistener);
 		
 		if(rentDellistener==null){
 			rentDellistener = new CollectionAdapter.OnItemDeleteClickedListener() {	
 				@Override
 				public void itemDelectClicked(View view,String text) {
 					deleteItem(false,text);
 				}
 			};
 		}
 		FytApplication.rent_adapter.setOnDeleteClickedListener(rentDellistener);
	}
	
	/**
	 * Deletes the bookmark named by the title from the business or rent list, looked up with a
	 * Normal-type key. A null title, a missing bookmark, or a blank title or parameter does
	 * nothing and shows no toast; otherwise a toast reports the result of deleteBookmark. It is
	 * synchronized on this processor.
	 */
	public synchronized void deleteItem(boolean isSale,String title){
		if(title!=null){
			BookmarkKey key;
		
			if(isSale){
			    key = new BookmarkKey(title,BookmarkStructure.Type.Business,
					BookmarkStructure.BookmarkType.Normal);
			}else{
				key = new BookmarkKey(title,BookmarkStructure.Type.Rent,
		        		BookmarkStructure.BookmarkType.Normal);
			}
	        BookmarkStructure data = app.getBookMark().query(key);
	        
	        if(data!=null){
	 			if(data.title.trim().length()>0 && data.param.trim().length()>0){
	 				BookMarkSettings bookMarks = app.getBookMark();
	 		
	 				if(bookMarks.deleteBookmark(key))
	 				{
	 					Toast.makeText(activity.getApplicationContext(), 
	 						"删除收藏成功", Toast.LENGTH_SHORT).show();
	 				} else {
	 					Toast.makeText(activity.getApplicationContext(),
	 						"删除收藏失败",Toast.LENGTH_SHORT).show();
	 				}		
	 			}
	        }
		}
	}
	
	/**
	 * Records the flag for one list and passes it to that list's adapter. The shared button reads
	 * "finish" while delete mode is on and "delete" when it is off, so the label follows the list
	 * changed most recently.
	 */
	public void showListDelBtn(boolean isBusList,boolean show){
		if(isBusList){
			isBusDelBtnShow = show;
			FytApplication.business_adapter.showDeleteButton(show);
		}else{
			isRentDelBtnShow = show;
			FytApplication.rent_adapter.showDeleteButton(show);
		}
		Button btn = (Button)activity.findViewById(
        		R.id.deleteBtn);
		if(show){
			btn.setText(activity.getString(R.string.finish));
		}else{
			btn.setText(activity.getString(R.string.delete));
		}
	}

}
