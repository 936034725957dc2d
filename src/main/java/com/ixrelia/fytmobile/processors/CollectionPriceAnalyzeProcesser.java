/*
 * Runs the price-analysis result page that opens from a saved bookmark. The constructor reads the
 * static BusinessListView flag to pick the business or rent caption-to-title map, and copies the
 * collection parameter and current title from FytApplication. setViewControlListener wires the
 * return button, the bookmark toggle and a caption listener on the result view.
 * changeControlDisplay prepares the shared app.bookmarkResultBean, binds it to the result view and
 * fills the title bar. Titles are held as "A/B/C" and shown as "A-C" with subtitle "B"; the toggle
 * rebuilds "A/B/C" from those two text views.
 */
package com.ixrelia.fytmobile.processors;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelia.fytmobile.BusinesspagePriceResultView;
import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.PriceResultBean;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookMarkSettings;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkKey;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;

import java.util.HashMap;

public class CollectionPriceAnalyzeProcesser implements ViewControlInterface {

	/**
	 * Read only in the constructor, so it must be set before an instance is built;
	 * CollectionpageRootProcessor sets it to true for a business item and false for a rent item
	 * before it sends the open message.
	 */
	public static boolean BusinessListView = true;
	private Activity activity = null;
	private Handler handler = null;
	private ViewGroup page_view = null;
	private FytApplication app = null;
	/**
	 * Maps a caption shown by the result view to its full "A/B/C" title; the caption listener uses
	 * it to rebuild the title bar.
	 */
	private HashMap<String, String> Title = null;
	private String URLParam = null;
	private String strCurrentpageTitle =null;
	/**
	 * Decides whether a bookmark added from this page is stored as Gps_Analyze or Normal.
	 */
	private boolean isGps = false;
	
	public CollectionPriceAnalyzeProcesser(Activity activity, Handler handler, ViewGroup page_view,boolean isGps)
	{
		this.activity = activity;
		this.page_view = page_view;
		this.handler = handler;
		app = (FytApplication)activity.getApplication();
		
		this.isGps = isGps;
		
		// Both branches read the same parameter and current title; only the title map differs.
		if(BusinessListView)
		{
			URLParam = app.strCollectionParam;
			Title = app.menuitem.CollectionBusinessTitle;
			strCurrentpageTitle = app.strCollectionCurrentTitle;
		}else
		{
			URLParam = app.strCollectionParam;
			Title = app.menuitem.CollectionRentTitle;
			strCurrentpageTitle = app.strCollectionCurrentTitle;
		}
	}

	@Override
	public boolean setViewControlListener() {
		boolean bRet = false;
		
		if(app!=null&&activity!=null&&handler!=null&&page_view!=null)
		{
			Button btn_title_return_button = (Button)page_view.findViewById(
					R.id.id_businesspage_title_return_button);
			TextView txt_title_textview = (TextView)page_view.findViewById(
					R.id.id_businesspage_chageable_title_text);
			ImageButton btn_title_collection_button = (ImageButton)page_view.findViewById(
					R.id.id_businesspage_title_collection_button);
			
			// If any of the three title-bar views is missing, nothing is wired and the method
			// returns false.
			if(btn_title_return_button!=null&&
					txt_title_textview!=null&&btn_title_collection_button!=null)
			{
				View.OnClickListener ButtonListener = new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						switch(v.getId())
						{
						case R.id.id_businesspage_title_return_button:
						{
							handler.sendEmptyMessage(CommMessage.BACK_LAST_PAGE);
						}
						break;
						case R.id.id_businesspage_title_collection_button:
						{
							
							// The toggle works only when the subtitle view exists and holds text;
							// with an empty subtitle a click does nothing.
							BookMarkSettings bookMarks = app.getBookMark();
							String strTitle = txt_title_textview.getText().toString();
							String strSubTitle = "";
							TextView txt_subTitle = (TextView)page_view.findViewById(
					                   R.id.id_sub_title_text);
							if(txt_subTitle!=null) {
								strSubTitle = txt_subTitle.getText().toString();
							}

							if(strSubTitle.length()>0) {
								
								BookmarkKey key =new BookmarkKey();
								// The bookmark type comes from the title prefix: a title starting
								// with "买卖" is Business, and anything else is Rent.
								if(strTitle.startsWith("买卖")) {
									key.type = BookmarkStructure.Type.Business;
								}else {
									key.type = BookmarkStructure.Type.Rent;
								}
								
								// Reverses the display split: title "X-Y" with subtitle "Z"
								// becomes "X/Z/Y", the same form the caption listener and the
								// bookmark store use.
								strTitle = strTitle.substring(0,strTitle.indexOf("-"))+"/"+strSubTitle+"/"+strTitle.substring(strTitle.indexOf("-")+1);
								key.title = strTitle;
								
								String strParam = URLParam;
								// An existing bookmark is deleted and a missing one is added; the
								// icon and toast change only when the settings call returns true.
								if(bookMarks.hasBookmark(key)) {
							
									if(bookMarks.deleteBookmark(key)) {
										btn_title_collection_button.setImageResource(R.drawable.uncollect);						
										Toast.makeText(activity.getApplicationContext(), 
											"删除收藏成功", Toast.LENGTH_SHORT).show();
									}
									
								}
								else {
								
										BookmarkStructure data = new BookmarkStructure();
										data.title = strTitle;
											
										data.type = key.type;
											
										// GPS analyze bookmark
										if(isGps) {
											data.bookmarkType = BookmarkStructure.BookmarkType.Gps_Analyze;
										}else {
											data.bookmarkType = BookmarkStructure.BookmarkType.Normal;
										}
											
										data.param = strParam;
										// The supply class comes from the last segment, for
										// example "Y" in "X/Z/Y".
										data.supply = BookmarkStructure.convertSupplyClassFromCHS(strTitle.substring(strTitle.lastIndexOf('/')+1));
												
										if(bookMarks.addBookmark(data,true))
										{
											btn_title_collection_button.setImageResource(R.drawable.collected);
											Toast.makeText(activity.getApplicationContext(), 
												"加入收藏成功", Toast.LENGTH_SHORT).show();
										}	
									}
								}	
							}
							break;
						default:
							break;
						}
					}
				};
				
				btn_title_return_button.setOnClickListener(ButtonListener);
				btn_title_collection_button.setOnClickListener(ButtonListener);
				BusinesspagePriceResultView view = 
					(BusinesspagePriceResultView)page_view.findViewById(
						R.id.id_businesspage_resultview);
				
				if(view!=null)
				{
					// Keeps the title bar, subtitle and bookmark icon in step with the caption
					// that the result view currently shows.
					view.setCaptionListener(new BusinesspagePriceResultView.CaptionChangeListener() {					
						@Override
						public void onCpationChanged(String caption) {
							// The caption maps to a full "A/B/C" title. An unknown caption or an
							// entry with fewer than two '/' leaves the title bar unchanged.
							String strAllTitle = Title.get(caption);
							if(strAllTitle!=null&&strAllTitle.indexOf('/')<strAllTitle.lastIndexOf('/'))
							{
								// This key is used only to check whether the full title is already
								// bookmarked, which sets the icon below.
								BookmarkKey key = new BookmarkKey();
								if(strAllTitle.startsWith("买卖"))
									key.type = BookmarkStructure.Type.Business;
								else 
									key.type = BookmarkStructure.Type.Rent;
								
								key.title = strAllTitle;
								
								Log.v("mylog", "collection search: "+strAllTitle);
								
								TextView txt = (TextView)page_view.findViewById(
										R.id.id_businesspage_chageable_title_text);
								
								if(txt!=null)
									txt.setText(strAllTitle.subSequence(0, strAllTitle.indexOf('/'))+"-"+strAllTitle.substring(strAllTitle.lastIndexOf('/')+1));
								
								TextView txt_subTitle = (TextView)page_view.findViewById(
						                 R.id.id_sub_title_text);
								
								if(txt_subTitle!=null) {
									txt_subTitle.setMaxEms(25);
									txt_subTitle.setText(strAllTitle.subSequence(strAllTitle.indexOf('/')+1, strAllTitle.lastIndexOf('/')));
								}
								
								ImageButton btn_title_collection_button = (ImageButton)page_view.findViewById(
										R.id.id_businesspage_title_collection_button);
								
								BookMarkSettings bookMarks = app.getBookMark();
								
								// Shows the collected icon when the full title is already a
								// bookmark, and the uncollect icon otherwise.
								if(bookMarks.hasBookmark(key))
									btn_title_collection_button.setImageResource(R.drawable.collected);
								else
									btn_title_collection_button.setImageResource(R.drawable.uncollect);
							}
						}
					});
				}
				// Set once the title-bar views are found, even if the result view is absent.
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
			// The bean lives on the application and is created only on the first display; later
			// instances reuse it and keep its earlier type and parameter.
			if(app.bookmarkResultBean==null)
			{
				app.bookmarkResultBean = new PriceResultBean();
				app.bookmarkResultBean.menuitems = app.menuitem;
			}
			
			app.bookmarkResultBean.Title = Title;
			
			/*
             * 更新搜索参数
             */
			if((BusinessListView&&app.bookmarkResultBean.type!=PriceResultBean.emPriceType.Sale)||(!BusinessListView
					&&app.bookmarkResultBean.type!=PriceResultBean.emPriceType.Lease)) {
				app.bookmarkResultBean.setParam("");
			}
			// 内部价格分析判断
			app.bookmarkResultBean.type = BusinessListView?PriceResultBean.emPriceType.Sale:PriceResultBean.emPriceType.Lease;
			// 更新视图内部的参数
			app.bookmarkResultBean.setParam(URLParam);
			/*
	          *  设置默认的标题
	          */
			int idx = strCurrentpageTitle==null ? -1 : strCurrentpageTitle.lastIndexOf("/");
			if(idx!=-1)
				app.bookmarkResultBean.setDefaultCaption(strCurrentpageTitle.substring(idx+1));
			/*
			 * 找到并同步结果View的bean
			 */
			BusinesspagePriceResultView view = 
				(BusinesspagePriceResultView)page_view.findViewById(
						R.id.id_businesspage_resultview);

			// The parent view is attached before the bean is bound to the view. The result view is
			// optional, as in setViewControlListener.
			if(view!=null)
				view.setParentView(page_view.findViewById(R.id.id_businesspage_resultview_parent));
			// The bean is bound even when the result view is null, and it is typed Sale or Lease
			// from the same flag as above.
			app.bookmarkResultBean.setView(view,BusinessListView?PriceResultBean.emPriceType.Sale:PriceResultBean.emPriceType.Lease);
			
			/*
			 * 这里开始组成页面标题
			 */
			TextView txt = (TextView)page_view.findViewById(
					R.id.id_businesspage_chageable_title_text);
			
			if(txt!=null&&strCurrentpageTitle!=null&&strCurrentpageTitle.indexOf('/')<idx)
			{
				// Same split as the caption listener: "A/B/C" shows as "A-C" with the subtitle
				// "B". A title with fewer than two '/' leaves the title bar as it is.
				txt.setText(strCurrentpageTitle.subSequence(0, strCurrentpageTitle.indexOf('/'))
						+"-"+strCurrentpageTitle.substring(strCurrentpageTitle.lastIndexOf('/')+1));
				
				TextView txt_subTitle = (TextView)page_view.findViewById(
		                   R.id.id_sub_title_text);
				
				if(txt_subTitle!=null)
					txt_subTitle.setText(strCurrentpageTitle.subSequence(strCurrentpageTitle.indexOf('/')+1, 
							strCurrentpageTitle.lastIndexOf('/')));
			}
			
			bRet = true;	
		}
		
		return bRet;
	}

	@Override
	public boolean loadDelayControlData() {
		// Loads nothing and only reports whether all four fields were set.
		boolean bRet =false;
		if(app!=null&&activity!=null&&handler!=null&&page_view!=null)
			bRet =true;
		return bRet;
	}

}
