/*
 * Identifies a bookmark by title and type; toString gives the string under which BookMarkSettings
 * stores and finds entries, e.g. title "A" with Rent gives "A/Rent/". bookmarkType is checked for
 * null but never written, so keys that differ only in it are equal.
 */
package com.ixrelia.fytmobile.fytsettings.Bookmark;

public class BookmarkKey
{
	public String title = "";
	public BookmarkStructure.Type type = BookmarkStructure.Type.Business;
	/**
	 * the bookmark type, Normal, Gps_Guide, Gps_Analyze(default is Normal)
	 * */
	public BookmarkStructure.BookmarkType bookmarkType = BookmarkStructure.BookmarkType.Normal;
	
	/**
	 * Null arguments make toString return null.
	 */
	public BookmarkKey(String title, BookmarkStructure.Type type,
			BookmarkStructure.BookmarkType bookmarkType)
	{
		super();
		this.title = title;
		this.bookmarkType = bookmarkType;
		this.type = type;
	}

	public BookmarkKey()
	{
	}

	@Override
	public String toString()
	{
		String s = null;
		
		if (title == null||type == null||bookmarkType == null)
		{
			return s;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(title);
		sb.append("/");
		sb.append(type.name());
		sb.append("/");
		return sb.toString();
	}
}
