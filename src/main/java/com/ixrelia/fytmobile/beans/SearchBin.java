/*
 * Holds one page of search results: data is the current page, skip is that page's offset and total
 * is the overall count, and the page-navigation checks are derived from them. For example, with
 * total 100, skip 80 and 20 items, 80 + 20 is not below 100, so there is no next page.
 */
package com.ixrelia.fytmobile.beans;

import java.util.Vector;

public abstract class SearchBin<T>
{
	protected Vector<T> data = new Vector<T>();
	public boolean isSale = true;

	public int total = 0;
	public int skip = 0;

	public void addData(T o)
	{

	}

	public Vector<T> getData()
	{
		return data;
	}

	public void removeData(int index)
	{
		// A negative index is ignored. An index past the end throws inside Vector, and that
		// exception is printed and swallowed.
		if ( index >= 0 )
		{
			try
			{
				data.remove(index);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void clear()
	{
		data.clear();
		System.gc();
	}

	public Object getData(int index)
	{
		if ( index >= 0 && index < data.size() )
		{
			return data.elementAt(index);
		}

		return null;
	}

	public boolean isEmpty()
	{
		return data.isEmpty();
	}

	public int size()
	{
		return data.size();
	}

	public boolean havePreviorsPage()
	{
		return (skip > 0 && total > 0);
	}

	public boolean haveNextPage()
	{
		if ( total > 0 && (skip + data.size()) < total )
		{
			return true;
		}

		return false;
	}

}
