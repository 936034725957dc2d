/*
 * Sends add and delete requests for bookmark entries to the favorites web service as form posts
 * through NetworkTools.MultiHttpPost. The credentials sn, uid and pwd are set beforehand through
 * the setters and shared by every request. Each call returns the server's raw reply string, and a
 * null entry returns null without any request.
 */
package com.ixrelia.fytmobile.protocals;

import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure;
import com.ixrelia.fytmobile.interfaces.HttpStateInterface;
import com.ixrelia.fytmobile.toolkit.NetworkTools;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *	收藏夹的增删查
 */
public class Protocal_Bookmark {
	private static final String strQueryURL 	= "http://members.housing.example/webservice/fytfavoritesquery.html";
	private static final String strInsertURL 	= "http://members.housing.example/webservice/fytfavoritesinsert.html";
	private static final String strDeleteURL 	= "http://members.housing.example/webservice/fytfavoritesdelete.html";
	
	/**
	 * The setters ignore null, so these fields are never null and the length checks below cannot
	 * throw. sn is sent only when it is non-empty.
	 */
	private String sn 	= "";
	private String uid 	= "";
	private String pwd 	= "";
	
	public void setSN(String sn) {
		if(sn != null) {
			this.sn = sn;
		}
	}
	
	public void setUID(String uid) {
		if(uid != null) {
			this.uid = uid;
		}
	}

	public void setPWD(String pwd) {
		if(pwd != null) {
			this.pwd = pwd;
		}
	}
	
	public String add(BookmarkStructure element, HttpStateInterface status) {
		String result = null;
		
		if (element == null)  {
			return null;
		}
		
		ArrayList<NameValuePair> namevaluepair_list = new ArrayList<NameValuePair>();
		if(sn.length() >0) {
			namevaluepair_list.add(new BasicNameValuePair("sn",sn));
		}
		namevaluepair_list.add(new BasicNameValuePair("uid",  uid));
		namevaluepair_list.add(new BasicNameValuePair("pwd",  pwd));
		namevaluepair_list.add(new BasicNameValuePair("name", element.toHttpName()));
		// Gps_Guide entries are sent with type guide, and every other bookmark type with type
		// result.
		if (element.bookmarkType == BookmarkStructure.BookmarkType.Gps_Guide) {
			namevaluepair_list.add(new BasicNameValuePair("type", "guide"));
		}
		else {
			namevaluepair_list.add(new BasicNameValuePair("type", "result"));
		}
		// utime carries the current wall-clock time in milliseconds.
		namevaluepair_list.add(new BasicNameValuePair("utime", String.valueOf(System.currentTimeMillis())));
		// The content field, with its XML declaration stripped, is sent only when element.param is
		// non-null.
		if (element.param != null) {
			namevaluepair_list.add(new BasicNameValuePair("content", element.content.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "")));
		}

		// Flag is 1 for Business entries and 2 for all other types.
		if (element.type == BookmarkStructure.Type.Business) {
			namevaluepair_list.add(new BasicNameValuePair("Flag", "1"));
		}
		else {
			namevaluepair_list.add(new BasicNameValuePair("Flag", "2"));
		}

		try {
			result = NetworkTools.MultiHttpPost(strInsertURL, namevaluepair_list, status);
		} catch (Exception e) {
			result = "";
			e.printStackTrace();
		}

		return result;
	}
	public void deletes(Vector<BookmarkStructure> elements) {
		
	}
	/**
	 * Deletes by matching the name key against the entry's toHttpName value, the same value add
	 * sends as name. Unlike add, exceptions from the post are not caught here.
	 */
	public String delete(BookmarkStructure apartmentProfile,HttpStateInterface status) {
		String result = null;
		if (apartmentProfile == null)  {
			return result;
		}
		ArrayList<NameValuePair> namevaluepair_list = new ArrayList<NameValuePair>();
		if(sn.length() >0) {
			namevaluepair_list.add(new BasicNameValuePair("sn",sn));
		}
		namevaluepair_list.add(new BasicNameValuePair("uid",  uid));
		namevaluepair_list.add(new BasicNameValuePair("pwd",  pwd));
		namevaluepair_list.add(new BasicNameValuePair("key",  "name"));
		namevaluepair_list.add(new BasicNameValuePair("value", apartmentProfile.toHttpName()));
		result = NetworkTools.MultiHttpPost(strDeleteURL, namevaluepair_list, status);
		return result;
	}
		
	public void query(BookmarkStructure element) {

	}

	
}
