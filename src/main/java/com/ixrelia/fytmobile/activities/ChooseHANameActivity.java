/*
 * Suggests housing areas as the user types, using a server search, and returns the chosen one to
 * the caller. Each non-empty text in the field starts one HttpHolder request, unless haMap already
 * holds an entry for that exact text. haSearchProcessor parses the XML answer into HAText items.
 * onHttpResponse finds the entry by request key, stores the items, and shows them only if the
 * field still holds that keyword, compared case-insensitively. Tapping a real result hides the
 * keyboard and finishes with RESULT_OK, returning "id", "name" and "hasgps".
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixrelia.android.httpholder.HttpHolder;
import cn.ixrelia.android.httpholder.HttpResponseEvent;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.ConfigBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class ChooseHANameActivity extends Activity implements HttpResponseEvent {

	/**
	 * One parsed result; hasgps becomes true only when its location text split into exactly two
	 * comma-separated parts.
	 */
	class HAText{
		String id;
		String name;
		String address;
		String district;
		boolean hasgps = false;
	}
	
	/**
	 * Keyed by the exact typed text, case-sensitive, so "Abc" and "abc" are separate entries and
	 * separate requests. Answered entries stay for the activity's lifetime and act as a cache.
	 */
	HashMap<String,HAName> haMap = new HashMap<String,HAName>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_choosehaname);
		EditText txt = (EditText) this.findViewById(R.id.edit_haname);
		txt.addTextChangedListener(watcher);
		lstsuggest = (ListView) findViewById(R.id.lst_suggest);
		lstsuggest.setOnItemClickListener(listListener);
	}
	
	ListView lstsuggest;
	/**
	 * Runs on every edit; when the field becomes empty no search starts and the list keeps
	 * whatever it showed before.
	 */
	TextWatcher watcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String  str = s.toString();
			if(str!=null&&str.length()>0){
				searchKeyWord(str);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Only HAText rows act; the loading row and the no-match row return null from getItem, so
	 * tapping them does nothing.
	 */
	OnItemClickListener listListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object obj = parent.getItemAtPosition(position);
			if(obj!=null&&obj instanceof HAText)
			{
				hideSoftKey();
				HAText txt = (HAText) obj;
				Intent result = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", txt.id);
				bundle.putString("name", txt.name);
				bundle.putBoolean("hasgps", txt.hasgps);
				result.putExtras(bundle);
				setResult(RESULT_OK,result);
				finish();
			}
		}
		
	};
	void searchKeyWord(String str){
		// The entry is stored before the request goes out, so retyping the same text while it
		// downloads sends nothing more. On a hit the list shows that keyword's answer, or the
		// loading row while it is still pending.
		HAName entry = haMap.get(str);
		if(entry==null)
		{
			entry = new HAName();
			haMap.put(str, entry);
			
			// The keyword goes through Uri.encode, so spaces and non-ASCII text reach the server
			// as an escaped query value.
			String strurl = ConfigBean.getSearchUrl(ConfigBean.Inst().get("cityjm"), 3, 1);
			strurl+="?keyword=";
			strurl+=Uri.encode(str);
			// The key returned by get is what onHttpResponse matches against; the processor keeps
			// the keyword so the answer can be checked against the field later.
			entry.req = HttpHolder.getInstance().get(strurl, this, new haSearchProcessor(str));
			
			lstsuggest.setAdapter(new DownloadingAdapter());
		}
		else
			lstsuggest.setAdapter(entry.req==-1 ? new SuggestHAAdapter(entry) : new DownloadingAdapter());
	}
	/**
	 * A single row showing the loading layout; its null item keeps it from being picked as a
	 * result.
	 */
	class DownloadingAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return 1;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 1;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is built on every call and convertView is ignored.
			LinearLayout rltview = new LinearLayout(ChooseHANameActivity.this);
			LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.listitem_downloading, rltview);
			return rltview;
		}
	}
	/**
	 * req holds the pending request key and is set to -1 once answered. A failed request's entry
	 * is dropped, so typing its keyword again asks once more.
	 */
	class HAName{
		int req;
		Vector<HAText> items;
	}
	class SuggestHAAdapter extends BaseAdapter{

		HAName name;
		SuggestHAAdapter(HAName name){
			this.name=name;
		}
		
		@Override
		public int getCount() {
			// With no items it still reports one row, and getItem returns null for it, which
			// getView turns into the no-match message.
			if(name==null || name.items==null || name.items.isEmpty())
				return 1;
			return name.items.size();
		}

		@Override
		public Object getItem(int position) {
			if(name==null || name.items==null || position>=name.items.size())
				return null;
			return name.items.elementAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HAView ll = null;
			// Only HAView instances are reused; a loading row passed in as convertView is a
			// LinearLayout, so a new HAView is made instead.
			if(convertView!=null && convertView instanceof HAView)
			{
				ll = (HAView) convertView;
			}
			else
			{
				ll = new HAView();
			}
			HAText txt = (HAText) getItem(position);
			if(txt==null)
			{
				TextView name = (TextView) ll.findViewById(R.id.txt_haname);
				name.setText("没有找到相关小区");
				// Gravity is set in both branches because a recycled HAView keeps whatever gravity
				// it last had.
				name.setGravity(Gravity.CENTER);
				TextView txtdisc = (TextView) ll.findViewById(R.id.txt_district);
				txtdisc.setText("");
				TextView addr = (TextView) ll.findViewById(R.id.txt_address);
				addr.setText("");
			}
			else
			{
				TextView name = (TextView) ll.findViewById(R.id.txt_haname);
				name.setText(txt.name);
				name.setGravity(Gravity.LEFT);
				TextView txtdisc = (TextView) ll.findViewById(R.id.txt_district);
				txtdisc.setText(txt.district);
				TextView addr = (TextView) ll.findViewById(R.id.txt_address);
				addr.setText(txt.address);
			}
			return ll;
		}
		
		class HAView extends RelativeLayout{
			public HAView() {
				super(ChooseHANameActivity.this);
				LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.listitem_haitem, this);
			}
		}
	}
	
	@Override
	public void onHttpResponse(Integer key, Integer errorCode) {
		// Scans every cached entry for the one waiting on this key and stops at the first match.
		Collection<HAName> items = haMap.values();
		Iterator<HAName> itr = items.iterator();
		while(itr.hasNext()){
			HAName entry = itr.next();
			if(entry.req==key.intValue())
			{
				// The entry is marked answered before either branch, so on success a later lookup
				// of the same keyword shows the stored items instead of the loading row.
				entry.req = -1;
				if(errorCode==0)
				{
					HttpHolder.DownloadItem dld =  HttpHolder.getInstance().getResult(key);
					haSearchProcessor processor = (haSearchProcessor)dld.processor;
					entry.items = processor.items;
					
					EditText txt = (EditText) this.findViewById(R.id.edit_haname);
					// If the user has typed on, the items are only cached; they appear when the
					// same text is entered again, through searchKeyWord.
					if(txt.getText().toString().equalsIgnoreCase(processor.strkeyword))
					{
						lstsuggest.setAdapter(new SuggestHAAdapter(entry));
					}
				}
				else
				{
					// Removing through the values() iterator also removes the entry from haMap.
					itr.remove();
					haSearchProcessor processor = (haSearchProcessor)HttpHolder.getInstance().getResult(key).processor;
					EditText txt = (EditText) this.findViewById(R.id.edit_haname);
					// The loading row goes if the field still holds the failed keyword.
					if(txt.getText().toString().equalsIgnoreCase(processor.strkeyword))
						lstsuggest.setAdapter(null);
				}
				break;
			}
		}
		// The result for this key has already been read above, before this clear call; the two
		// calls keep that order.
		HttpHolder.getInstance().clear(key);
	}
	
	/**
	 * items is created before parsing starts, so after onProcessData runs it is never null. Any
	 * parse error is swallowed, and the items read up to that point are kept, possibly none, which
	 * shows as the no-match row.
	 */
	class haSearchProcessor implements HttpHolder.DataProcessor{
		
		Vector<HAText> items;
		String strkeyword;
		haSearchProcessor(String keyword){
			strkeyword=keyword;
		}
		@Override
		public void onProcessData(ByteArrayOutputStream output) {
			ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
			try {
				items = new Vector<HAText>();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser saxParser = factory.newSAXParser();
				HAHandler handler = new HAHandler();
				saxParser.parse(input, handler);
				input.close();
			} catch (Exception e) {
			}
		}
		
		/**
		 * Works from end tags: characters keeps the latest text, each field's end tag copies it
		 * into the current HAText, and the "ha" end tag adds that HAText to items.
		 */
		class HAHandler extends HandlerBase {
			String lastText;
			HAText text;
			
			@Override
			public void endElement(String tag) throws SAXException {
				if(tag.equalsIgnoreCase("ha")){
					//一个ha结束
					if(text!=null)
						items.add(text);
				}else if(tag.equalsIgnoreCase("id")){
					text.id = lastText;
				}else if(tag.equalsIgnoreCase("name")){
					text.name = lastText;
				}else if(tag.equalsIgnoreCase("district")){
					text.district = lastText;
				}else if(tag.equalsIgnoreCase("address")){
					text.address = lastText;
				}else if(tag.equalsIgnoreCase("location")){
					// "x,y" gives two parts and sets hasgps; "x" or "" gives one part and leaves
					// it false.
					String[] gps = lastText.split(",");
					if(gps!=null&&gps.length==2)
						text.hasgps = true;
				}
				super.endElement(tag);
			}
			@Override
			public void startElement(String tag, AttributeList attrs)
					throws SAXException {
				if(tag.equalsIgnoreCase("ha")){
					text = new HAText();
				}
				super.startElement(tag, attrs);
			}
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				// Each call replaces lastText rather than appending to it, so it holds the most
				// recent chunk of text.
				if(ch!=null&&length>0)
					lastText = new String(ch,start,length);
				else
					lastText = "";
			}
		}
	}
	/**
	 * Hides the keyboard tied to the search field's window before the activity finishes.
	 */
	void hideSoftKey(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.edit_haname).getWindowToken(), 0);
	}
}
