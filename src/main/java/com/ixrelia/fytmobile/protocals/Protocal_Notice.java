/*
 * Fetches the current notice for one of four client categories from the stats service and parses
 * its XML with a pull parser into a Notice. The result is a Vector holding at most one Notice. All
 * recognised tags write into the same object, so a later occurrence of a tag overwrites an earlier
 * one.
 */
package com.ixrelia.fytmobile.protocals;

import com.ixrelia.fytmobile.toolkit.NetworkTools;

import java.io.StringReader;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Protocal_Notice {
	/**
	 * Fields start as false and empty strings, so tags missing from the reply leave these
	 * defaults.
	 */
	public class Notice {
		public boolean	isHave;
		public String	id;
		public String	text;
		public String	url;
		public Notice() {
			isHave = false;
			id = "";
			text = "";
			url = "";
		}
	}
	
	public static enum NoticeType {
		TYPE_Infomation, /**资讯**/
		TYPE_Price,      /**房价**/
		TYPE_Sale,       /**楼盘**/
		TYPE_Intermediary/**中介**/
	}

	public Vector<Notice> getNotice(NoticeType type) {
		Vector<Notice> list = null;
		
		// Maps the category to the client query value: Infomation 1, Price 2, Sale 3, and
		// Intermediary or null 4.
		int client = 1;
		if (type == NoticeType.TYPE_Infomation) {
			client = 1;
		}
		else if (type == NoticeType.TYPE_Price) {
			client = 2;
		}
		else if (type == NoticeType.TYPE_Sale) {
			client = 3;
		}
		else {
			client = 4;
		}
		
		String surl = "http://stats.housing.example:8081/fyt/webservice/fytnotice.php?client=" + client;
		String xml = NetworkTools.HttpGet(surl, 10000);
		// A null fetch result returns null. A parse failure returns an empty Vector, because the
		// list is created before parsing.
		if (xml != null) {
			try {
				list = new Vector<Notice>();
				Notice notice = new Notice();
				
				XmlPullParserFactory XMLParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser XMLParser = XMLParserFactory.newPullParser();
				if (XMLParser != null) {
					XMLParser.setInput(new StringReader(xml));
					int XMLParserEvent = XMLParser.getEventType();
					
					while (XMLParserEvent != XmlPullParser.END_DOCUMENT) {
		    			switch(XMLParserEvent) {
	    					case XmlPullParser.START_DOCUMENT:
	    						break;
	    					case XmlPullParser.START_TAG:
	    						String tagname = XMLParser.getName().trim();
	    						// For each recognised start tag the parser is advanced one event,
	    						// and the text of that event becomes the field value.
	    						if(tagname.equals("ishave")){
	    							XMLParser.next();
	    							String strText = XMLParser.getText();
	    							// Boolean.parseBoolean gives true only for the text "true" in
	    							// any letter case. Anything else, including null, gives false.
	    							notice.isHave = Boolean.parseBoolean(strText);
	    						} else if (tagname.equals("id")) {
	    							XMLParser.next();
	    							notice.id = XMLParser.getText();
	    						}
								else if (tagname.equals("noticelink")) {
									XMLParser.next();
									notice.url = XMLParser.getText();
								}
	    						else if (tagname.equals("content")) {
									XMLParser.next();
									notice.text = XMLParser.getText();
								}
	    						break;
	    					case XmlPullParser.END_TAG:
	    						break;
	    					case XmlPullParser.TEXT:
	    						break;
		    			}
		    			XMLParserEvent = XMLParser.next();
					}
				}
				
				list.add(notice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
}
