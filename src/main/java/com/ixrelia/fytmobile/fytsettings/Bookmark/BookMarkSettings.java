/*
 * Keeps a local cache of bookmarks that are stored in a SharedPreferences file, and mirrors each
 * change to a server. The constructor loads every stored entry into valueMap, keyed by the
 * BookmarkKey string, and into valueList. addBookmark, deleteBookmark and clearItem update both
 * collections, commit to preferences, start a background server request and then notify each
 * registered OnStatusChangedListener. The static app field must be assigned before adding or
 * deleting, because the upload tasks and the content lookup read it.
 */
package com.ixrelia.fytmobile.fytsettings.Bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.FytHttpState;
import com.ixrelia.fytmobile.interfaces.HttpStateInterface;
import com.ixrelia.fytmobile.interfaces.OnTaskFinished;
import com.ixrelia.fytmobile.protocals.Protocal_Bookmark;
import com.ixrelia.fytmobile.toolkit.NetworkTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookMarkSettings
{

	/**
	 * Preference file name used when the constructor gets a null or empty name.
	 */
	public static final String saveName = "bookmarkSetting";
	private SharedPreferences sharedPref = null;
	/**
	 * Both collections hold the same objects: valueMap gives lookup by key string, and valueList
	 * keeps insertion order for getAll. An entry that failed to parse is stored as null in both.
	 */
	private HashMap<String, BookmarkStructure> valueMap = new HashMap<String, BookmarkStructure>();
	private ArrayList<BookmarkStructure> valueList = new ArrayList<BookmarkStructure>();

	private Protocal_Bookmark protocal = new Protocal_Bookmark();

	/**
	 * Receives the server reply of each addBookmark upload on the main thread; deletes do not
	 * report here.
	 */
	private OnTaskFinished taskFinishListener = null;

	private ArrayList<OnStatusChangedListener> listeners = new ArrayList<OnStatusChangedListener>();
	public static FytApplication app = null;

	public void setOnTaskFinished(OnTaskFinished onTaskFinish)
	{
		taskFinishListener = onTaskFinish;
	}

	public BookMarkSettings(Context context, String savedFileName)
	{
		if (savedFileName == null || savedFileName.length() == 0)
			sharedPref = context.getSharedPreferences(saveName, Context.MODE_PRIVATE);
		else
			sharedPref = context.getSharedPreferences(savedFileName, Context.MODE_PRIVATE);
		init();
	}

	/**
	 * Throws NullPointerException for a null or empty title. A null type or bookmarkType leaves
	 * the BookmarkKey default (Business, Normal) in place.
	 */
	public static BookmarkKey createBookmarkKey(String strTitle, BookmarkStructure.Type type, BookmarkStructure.BookmarkType bookmarkType)
	{
		if (strTitle == null || strTitle.length() == 0)
			throw new NullPointerException("Exception occur at BookmarkSetting.createBookmarkKey: title can not be null and length of title must bigger than zero!");

		BookmarkKey value = new BookmarkKey();
		value.title = strTitle;
		if (type != null)
			value.type = type;
		if (bookmarkType != null)
			value.bookmarkType = bookmarkType;

		return value;
	}

	private void init()
	{
		// Every value in the file is expected to be a String written by addBookmark.
		// resolveFromString returns null for one it cannot parse, and that null is still cached
		// under its key.
		Map<String, String> all = (Map<String, String>) sharedPref.getAll();

		for (String key : all.keySet())
		{
			String value = all.get(key);

			BookmarkStructure data = BookmarkStructure.resolveFromString(value);

			valueMap.put(key, data);
			valueList.add(data);
		}
	}

	/**
	 * Returns a new Vector on each call, so callers can change it without touching the cache; null
	 * entries left by init are skipped.
	 */
	public Vector<BookmarkStructure> getAll()
	{
		Vector<BookmarkStructure> result = new Vector<BookmarkStructure>();

		for (BookmarkStructure value : valueList)
		{
			if (value == null)
				continue;

			result.add(value);
		}

		return result;
	}

	/**
	 * Duplicates are checked by identity, so registering the same listener twice still notifies it
	 * once.
	 */
	public void addOnStatusChangedListener(OnStatusChangedListener listener)
	{
		if (listener == null)
			return;

		for (OnStatusChangedListener l : listeners)
		{
			if (l == listener)
			{
				return;// exist, no need to add
			}
		}

		listeners.add(listener);

	}

	public void deleteOnStatusChangedListener(OnStatusChangedListener listener)
	{
		if (listener == null)
			return;

		listeners.remove(listener);
	}

	public void clearListener()
	{
		listeners.clear();
	}

	/**
	 * Stores element under the key built from its title and type, replacing any entry with the
	 * same key string, then uploads it and notifies listeners. Returns false for a null element;
	 * an empty title throws from createBookmarkKey.
	 */
	public synchronized boolean addBookmark(BookmarkStructure element, boolean isFromBookmark)
	{
		if (element == null)
			return false;

		BookmarkKey key = createBookmarkKey(element.title, element.type, element.bookmarkType);

		if (key == null)
			return false;

		String keyStr = key.toString();
		String valStr = element.toString();

		// update local buff and sharepreferences
		BookmarkStructure v = valueMap.get(keyStr);
		// ArrayList.remove matches by equals(Object), which BookmarkStructure does not override,
		// so the old object is removed by reference before the new one is added; this keeps the
		// list at one entry per key.
		if (v != null)
		{
			valueList.remove(v);
			valueMap.remove(keyStr);
		}
		valueMap.put(keyStr, element);
		valueList.add(element);
		// commit writes synchronously on the calling thread. The stored string is taken before
		// content is filled below, and toString does not include content in any case.
		sharedPref.edit().putString(keyStr, valStr).commit();

		// fill in the report content, then upload to server
		if (element.bookmarkType != BookmarkStructure.BookmarkType.Gps_Guide || (element.content == null || element.content.length() <= 0))
		{
			String supplyTypeStr = BookmarkStructure.convertSupplyClassToCHS(element.supply);
			if (isFromBookmark)
				element.content = app.bookmarkResultBean.resultValues.get(supplyTypeStr).strFileContent;
			else
			{
				if (element.type == BookmarkStructure.Type.Business)
				{
					element.content = app.salePriceResultBean.resultValues.get(supplyTypeStr).strFileContent;
				} else
				{
					element.content = app.leasePriceReaultBean.resultValues.get(supplyTypeStr).strFileContent;
				}
			}
		}

		// The upload runs off the main thread, and its reply reaches taskFinishListener in
		// onPostExecute. The listeners below are notified before the upload finishes.
		new AsyncTask<BookmarkStructure, Void, String>()
		{

			@Override
			protected String doInBackground(BookmarkStructure... params)
			{
				HttpStateInterface status = new FytHttpState();
				protocal.setSN(app.getPhoneIEMI());
				String result = protocal.add(params[0], status);

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				if (taskFinishListener != null)
				{
					taskFinishListener.TaskFinish(result);
				}

				super.onPostExecute(result);
			}

		}.execute(new BookmarkStructure[] { element });

		// dispatch notification
		for (OnStatusChangedListener l : listeners)
		{
			l.onAddBookmark(keyStr, element);
		}

		return true;
	}

	public BookmarkStructure query(BookmarkKey key)
	{
		if (key == null)
			return null;

		BookmarkStructure data = this.valueMap.get(key.toString());

		return data;
	}

	public boolean hasBookmark(BookmarkKey key)
	{
		if (key == null)
			return false;

		return valueMap.containsKey(key.toString());
	}

	/**
	 * 删除 收藏 中的数据
	 * */
	public synchronized boolean deleteBookmark(BookmarkKey key)
	{
		// An absent key counts as success and returns true with no server call and no
		// notification; only a null key returns false.
		if (key == null)
			return false;

		String keyStr = key.toString();
		BookmarkStructure value = valueMap.get(keyStr);
		if (value == null)
			return true;

		valueMap.remove(keyStr);
		valueList.remove(value);

		// The server delete is started before the local commit, and its result is discarded.
		new AsyncTask<BookmarkStructure, Void, String>()
		{

			@Override
			protected String doInBackground(BookmarkStructure... params)
			{
				HttpStateInterface status = new FytHttpState();
				protocal.setSN(app.getPhoneIEMI());
				String result = protocal.delete(params[0], status);

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
			}

		}.execute(new BookmarkStructure[] { value });

		sharedPref.edit().remove(keyStr).commit();

		// dispatch notification
		for (OnStatusChangedListener l : listeners)
		{
			l.onDeleteBookmark(keyStr, value);
		}

		return true;
	}

	/**
	 * Local state is cleared and listeners are notified at once, whatever happens to the server
	 * requests. With deleteOnServer, the two clear requests run in sequence on a new thread; an
	 * exception in the first skips the second and is only printed.
	 */
	public synchronized void clearItem(boolean deleteOnServer)
	{
		// clear on server
		if (deleteOnServer)
		{
			new Thread()
			{

				@Override
				public void run()
				{
					try
					{
						clearBusiness();
						clearRent();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}

		valueMap.clear();
		valueList.clear();

		sharedPref.edit().clear().commit();

		// dispatch notification
		for (OnStatusChangedListener l : listeners)
		{
			l.onClearBookmark();
		}

		System.gc();

	}

	/**
	 * Callbacks run synchronously on the thread that changed the bookmarks, inside the
	 * synchronized add, delete or clear call.
	 */
	public interface OnStatusChangedListener
	{
		public void onAddBookmark(String key, BookmarkStructure added);

		public void onDeleteBookmark(String key, BookmarkStructure deleted);

		public void onClearBookmark();
	}

	/**
	 * 清空 买卖数据
	 * */
	public static void clearBusiness()
	{
		// Posts the delete request with key "flag" and value "1"; clearRent sends the same request
		// with value "2". Both read FytApplication.app rather than the static app field, and
		// clearItem runs them from a background thread.
		String url = "http://api.example/webservice/fytfavoritesdelete.html";

		ArrayList<NameValuePair> namevaluepair_list = new ArrayList<NameValuePair>();
		namevaluepair_list.add(new BasicNameValuePair("sn", FytApplication.app.getPhoneIEMI()));
		namevaluepair_list.add(new BasicNameValuePair("uid", ""));
		namevaluepair_list.add(new BasicNameValuePair("pwd", ""));
		namevaluepair_list.add(new BasicNameValuePair("key", "flag"));
		namevaluepair_list.add(new BasicNameValuePair("value", "1"));
		NetworkTools.MultiHttpPost(url, namevaluepair_list);
	}

	/**
	 * 清空 出租数据
	 * */
	public static void clearRent()
	{
		String url = "http://api.example/webservice/fytfavoritesdelete.html";

		ArrayList<NameValuePair> namevaluepair_list = new ArrayList<NameValuePair>();
		namevaluepair_list.add(new BasicNameValuePair("sn", FytApplication.app.getPhoneIEMI()));
		namevaluepair_list.add(new BasicNameValuePair("uid", ""));
		namevaluepair_list.add(new BasicNameValuePair("pwd", ""));
		namevaluepair_list.add(new BasicNameValuePair("key", "flag"));
		namevaluepair_list.add(new BasicNameValuePair("value", "2"));
		NetworkTools.MultiHttpPost(url, namevaluepair_list);

	}
}
