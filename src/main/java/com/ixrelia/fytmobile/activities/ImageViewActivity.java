/*
 * Shows the photos of the listing held in FytApplication.app.detailItem as a Gallery strip of
 * thumbnails above an ImageSwitcher holding the selected large picture. If the item has no image
 * list yet, onCreate requests one through HttpHolder, ImageListProcesser parses the XML reply into
 * ImageItem entries, and onHttpResponse then starts a download for each thumbnail and for the
 * first large image. ImageProcesser saves each image to a cache file, and onHttpResponse matches
 * the reply's request id against reqsmall or reqbig to store that path and refresh the view. The
 * paths stay on the shared ImageItem objects, so a later visit reuses them. A reference count
 * keeps the progress bar shown while counted requests are pending.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import cn.ixrelia.android.comm.HouseFinder;
import cn.ixrelia.android.httpholder.HttpHolder;
import cn.ixrelia.android.httpholder.HttpHolder.DownloadItem;
import cn.ixrelia.android.httpholder.HttpResponseEvent;
import cn.ixrelia.android.resultitem.HAItem;
import cn.ixrelia.android.resultitem.LeaseItem;
import cn.ixrelia.android.resultitem.ResultItem;
import cn.ixrelia.android.resultitem.ResultItem.ImageItem;
import cn.ixrelia.android.resultitem.SaleItem;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.ConfigBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImageViewActivity extends Activity implements HttpResponseEvent,ViewSwitcher.ViewFactory,AdapterView.OnItemSelectedListener {
	Gallery gallery;
	ImageSwitcher imageSwitcher;
	ImageAdapter imgAdapter;
	ProgressBar progress;
	/**
	 * Taken from the application-wide detailItem, so the image list and file paths written here
	 * persist on that shared object.
	 */
	ResultItem item = null;
	/**
	 * Number of pending requests that called showProgress; the bar hides only when this returns to
	 * zero.
	 */
	int		progressRef=0;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Must be set before gallery.setAdapter below, because the adapter's getCount and getView
        // read item.
        item = FytApplication.app.detailItem;
        
        setContentView(R.layout.page_imagelist);

        progress = (ProgressBar)this.findViewById(R.id.progressBar);
        progress.setVisibility(View.INVISIBLE);
        
        imageSwitcher = (ImageSwitcher)findViewById(R.id.imageSwitcher1);
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(this, android.R.anim.fade_in);
        imageSwitcher.setOutAnimation(this, android.R.anim.fade_out);
        
        gallery = (Gallery)findViewById(R.id.gallery1);
        imgAdapter = new ImageAdapter();
        gallery.setAdapter(imgAdapter);
        gallery.setOnItemSelectedListener(this);
        // 1 = sale, 2 = lease, 3 = housing area
        int type = HouseFinder.Sale;
        if(item != null){
	        if(item instanceof SaleItem) type = HouseFinder.Sale;
	        else if(item instanceof LeaseItem) type = HouseFinder.Lease;
	        else if(item instanceof HAItem) type = HouseFinder.HA;
        }
        
        // With no cached list, request it, for example with id 42 the URL ends in "?id=42". The
        // request id is stored on the item so that onHttpResponse can tell the list reply apart
        // from image replies.
        if(item != null && (item.lstImages == null)){
        	// fetch the image list first
     	   String urlPRF = ConfigBean.getSearchUrl(ConfigBean.Inst().get("cityjm"),type,HouseFinder.SearchImage);
     	   urlPRF += "?id=";
     	   urlPRF += item.id;
     	   item.imageListReq = HttpHolder.getInstance().get(urlPRF,this, new ImageListProcesser());
     	   showProgress();
        }
        // Covers a repeat visit: the list is already known, so the first large image is shown from
        // its file or downloaded from its URL. A freshly requested list skips this, because
        // lstImages is still null here.
        if(item != null && item.lstImages != null){
        	if(!item.lstImages.isEmpty()){
        		ImageItem im = item.lstImages.firstElement();
        		if(im.bigfilename != null) imageSwitcher.setImageURI(Uri.parse("file://"+im.bigfilename));
        		else if(im.bigurl!= null){
            		im.reqbig = downloadImage(im.bigurl);
        			showProgress();
        		}
        	}
        }
    }
    
    /**
     * Returns HttpHolder's request id, or 0 when url has no slash; 0 is also the "not requested"
     * mark tested in onItemSelected. The file name is the current milliseconds followed by the
     * last path segment, so ".../a/b.jpg" at time 1700 becomes "1700b.jpg".
     */
    int downloadImage(String url){
    	int reqId = 0;
    	int n = url.lastIndexOf("/");
    	if(n != -1){
    		String fn = url.substring(n+1);
    		fn = System.currentTimeMillis()+fn;
    		reqId = HttpHolder.getInstance().get(url,this,new ImageProcesser(fn));
    	}
    	return reqId;
    }
    
    void showProgress(){
    	progress.setVisibility(View.VISIBLE);
    	progressRef++;
    }
    /**
     * Each call pairs with one showProgress; the reset to zero stops an extra call from driving
     * the count negative.
     */
    void hideProgress(){
    	progressRef--;
    	if(progressRef<=0){
    		progress.setVisibility(View.INVISIBLE);
    		progressRef = 0;
    	}
    }
    
	/**
	 * Dispatches HttpHolder callbacks by request id: the list request first, otherwise a thumbnail
	 * or large image of the current list. The result is cleared from HttpHolder afterwards in both
	 * branches, failed ones too.
	 */
	@Override
	public void onHttpResponse(Integer requestId, Integer errCode) {
		// image list response
		if(requestId.intValue() == item.imageListReq){
			// Pairs with the showProgress made when the list was requested in onCreate.
			hideProgress();
			if(errCode.intValue() == 0){
				DownloadItem downItem = HttpHolder.getInstance().getResult(requestId);
				ImageListProcesser proc = (ImageListProcesser)downItem.processor;
				item.lstImages = proc.vt;
				imgAdapter.notifyDataSetChanged();
			}
			HttpHolder.getInstance().clear(requestId);
			// Thumbnails are fetched for every entry, but only the first large image, which the
			// gallery selects at start; other large images wait for onItemSelected. Only that
			// large image counts on the progress bar.
			if(item.lstImages != null){
    			for(int i=0;i<item.lstImages.size();i++){
    				ImageItem im = item.lstImages.elementAt(i);
    				if(im.smallurl != null) im.reqsmall = downloadImage(im.smallurl);
    				if(i==0){
        				if(im.bigurl != null) {
        					im.reqbig = downloadImage(im.bigurl);
        					showProgress();
        				}
    				}
    			}
			}
			
		}
		// single image response
		else{
			if(item.lstImages != null){
	    		if(errCode.intValue() == 0){
	    			for(int i=0;i<item.lstImages.size();i++){
	    				ImageItem im = item.lstImages.elementAt(i);
	    				// The large picture is shown only if its entry is still selected, so a
	    				// late reply does not replace a picture the user has moved past.
	    				if(im.reqbig == requestId.intValue()){
	    					ImageProcesser proc = (ImageProcesser)HttpHolder.getInstance().getResult(requestId).processor;
	    					im.bigfilename = proc.filename;
	    					
	    					int n =gallery.getSelectedItemPosition();
	    					if(n == i)
	    						imageSwitcher.setImageURI(Uri.parse("file://"+im.bigfilename));
	    					hideProgress();
	    					break;
	    				}
	    				// Refreshing the adapter makes getView rebuild the thumbnails and pick up
	    				// the new smallfilename.
	    				if(im.reqsmall == requestId.intValue()){
	    					ImageProcesser proc = (ImageProcesser)HttpHolder.getInstance().getResult(requestId).processor;
	    					im.smallfilename = proc.filename;
	    					imgAdapter.notifyDataSetChanged();
	    					break;
	    				}
	    			}
	    		}
	    	}
			HttpHolder.getInstance().clear(requestId);
		}
		
	}

	
	/**
	 * ImageSwitcher calls this factory for the views it swaps between; each fills the frame and
	 * scales its picture to fit inside.
	 */
	@Override
	public View makeView() {
		ImageView imgv = new ImageView(this);
		imgv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return imgv;
		
	}
	
	/**
	 * Feeds the gallery from item.lstImages; each entry shows its thumbnail file, or the
	 * downloading drawable until that arrives.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		ImageAdapter() {
			// The first attribute of the ImageGallery styleable gives the item background, 0 when
			// unset; the array is recycled once read.
			TypedArray attr = obtainStyledAttributes(R.styleable.ImageGallery);
			mGalleryItemBackground = attr.getResourceId(0, 0);
			attr.recycle();
			}
		@Override
		public int getCount() {
			if(item == null) return 0;
			if(item.lstImages == null) return 0;
			return item.lstImages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItem img = item.lstImages.elementAt(position);
			ImageView imgv = new ImageView(ImageViewActivity.this);
			if(img.smallfilename != null) imgv.setImageURI(Uri.parse("file://"+img.smallfilename));
			else imgv.setImageResource(R.drawable.downloading);
			imgv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,Gallery.LayoutParams.FILL_PARENT));
		    imgv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    imgv.setBackgroundResource(mGalleryItemBackground);
			return imgv;
		}

	}
	
	
	/**
	 * Each <items> element yields one ImageItem, filled from its <item> children by their name
	 * attribute: "large" always sets bigurl, "big" sets it only while it is empty, and any other
	 * name sets smallurl. So big=B and large=L give bigurl L in either order.
	 */
	class ImageListProcesser implements HttpHolder.DataProcessor{
		Vector<ImageItem> vt = new Vector<ImageItem>();
		@Override
		public void onProcessData(ByteArrayOutputStream out) {
			  try {
				    
				  	ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());
				    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				    Document doc = builder.parse(bis);
			    	NodeList listall;
					listall = doc.getElementsByTagName("items");
			    	for(int i=0;i<listall.getLength();i++){
						// ImageItem is an inner class of ResultItem, so it is created through the
						// outer item.
						ImageItem retItem = item.new ImageItem();
			    		Node n = listall.item(i);
			    		Element eItems = (Element)n;
			    		NodeList items = eItems.getElementsByTagName("item");
			    		for(int j=0;j<items.getLength();j++){
				    		Element eItem = (Element)items.item(j);
				    		String name = eItem.getAttribute("name");
				    		if(name != null){
				    			if(name.equalsIgnoreCase("large")) retItem.bigurl = eItem.getFirstChild().getNodeValue();
				    			else
				    			if(name.equalsIgnoreCase("big")){
				    				if(retItem.bigurl == null || retItem.bigurl.length() == 0) retItem.bigurl = eItem.getFirstChild().getNodeValue();
				    			}
				    			else retItem.smallurl = eItem.getFirstChild().getNodeValue();
				    		}
			    		}
			    		// Entries added before a parse failure stay in vt, which onHttpResponse
			    		// then uses as the list.
			    		vt.add(retItem);
			    	}
			  }catch(Exception e){
				  
			  }    

		}
		
	}
	
	/**
	 * Writes one downloaded image to a file under the name given by downloadImage and records its
	 * path in filename for onHttpResponse; filename is null if writing fails.
	 */
	class ImageProcesser implements HttpHolder.DataProcessor{
		String filename;
		String name;
		ImageProcesser(String str){
			name = str;
		}
		@Override
		public void onProcessData(ByteArrayOutputStream out) {
			try {
			      String storageState = Environment.getExternalStorageState();          
			      FileOutputStream fout = null;
			      // When external storage is mounted, the file goes to
			      // Android/data/<package>/cache on it, created if needed; otherwise to the app's
			      // internal cache directory.
			      if ( Environment.MEDIA_MOUNTED.equals(storageState) ){
				      File sdCardDir = Environment.getExternalStorageDirectory();
				      File cacheFolder = new File(sdCardDir.getPath()+"/Android/data/"+getPackageName()+"/cache/");
				      if(!(cacheFolder.exists() && cacheFolder.isDirectory())){
				    	  cacheFolder.mkdirs();
				      }
				      File f = new File(cacheFolder.getPath(), name);
				      filename = f.getPath();
				      // The false flag overwrites any file of the same name rather than appending.
				      fout = new FileOutputStream(f,false);
		        }
			      else{
			    	  File dir = getCacheDir();
			    	  File f = new File(dir, name);
			    	  filename = f.getPath();
			    	  fout = new FileOutputStream(f, false);
			      }
			      try {
			    	  out.writeTo(fout);
			      } finally {
			    	  fout.close();
			      }
			} catch (Exception e) {
				e.printStackTrace();
				filename = null;
			} 
		}
		
	}

	/**
	 * With no file yet, the switcher is cleared and the download starts, but only when reqbig is
	 * still 0, so reselecting an entry whose download is under way sends no second request.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		ImageItem im = item.lstImages.elementAt(position);
		if(im.bigfilename != null){
			imageSwitcher.setImageURI(Uri.parse("file://"+im.bigfilename));
		}
		else if(im.bigurl!= null){
			if(im.reqbig == 0){ 
				imageSwitcher.setImageDrawable(null);
				im.reqbig = downloadImage(im.bigurl);
				showProgress();
			}
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	
}
