/*
 * Keeps a registry of downloads keyed by sequential integer ids, starting each one as a
 * HttpDownloadTask and holding its DownloadItem until clear removes it. A caller gets an id from a
 * get overload, waits for its HttpResponseEvent, then reads buffer, status and info through
 * getResult(id).
 */
package cn.ixrelia.android.httpholder;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class HttpHolder 
{	
	public static enum emDownStatus
	{
		Downloading,
		Downloaded,
		DownloadError,
	}
	public interface DataProcessor
	{
		public void onProcessData(ByteArrayOutputStream data);
	}
	public interface HttpRegister
	{
		int requestHttp(String url, HttpResponseEvent e, DataProcessor processor);
	}
	/**
	 * Inner class, so each item belongs to the HttpHolder that created it; the task writes status,
	 * baos and info into it.
	 */
	public class DownloadItem
	{		
		public String url = "";
		public Integer id = 0;
		public boolean toFile = false;
		public ByteArrayOutputStream baos = null;
		public String info = "";
		public emDownStatus status;
		public DataProcessor processor = null;
		HttpDownloadTask task;
		HttpResponseEvent notify;
		DownloadItem(String surl, HttpResponseEvent e, boolean tofile)
		{
			url = surl;
			notify = e;
			toFile = tofile;
		}
	}
		
	private Integer itemcount = 0;
	HashMap<Integer,DownloadItem> dictItems=null;
	private static HttpHolder Instance = null;
	/**
	 * Lazily creates one shared instance; the public constructor still allows separate holders
	 * with their own ids.
	 */
	public static HttpHolder getInstance()
	{
		if(Instance==null)
		{
			Instance = new HttpHolder();
		}
		return Instance;
	}
	public HttpHolder()
	{
		dictItems = new HashMap<Integer,DownloadItem>();
	}
		
	public Integer get(String url, HttpResponseEvent e, boolean tofile)
	{
		// Pre-increment makes the first id 1; ids are not reused after clear, and the item enters
		// the map only after its task has started.
		itemcount ++;
		Log.w("httpholder", url);
		DownloadItem item = new DownloadItem(url,e, tofile);
		item.id = itemcount;
		item.task = new HttpDownloadTask();
		item.task.execute(item);
		dictItems.put(item.id,item);
		return item.id;
	}
	public Integer get(String url, HttpResponseEvent e, DataProcessor processor)
	{
		itemcount ++;
		DownloadItem item = new DownloadItem(url, e, false);
		Log.w("httpholder", url);
		item.id = itemcount;
		item.processor = processor;
		item.task = new HttpDownloadTask();
		item.task.execute(item);
		dictItems.put(item.id,item);
		return item.id;
	}
	public DownloadItem getResult(Integer id)
	{
		return dictItems.get(id);
	}
	public void clear(Integer id)
	{
		dictItems.remove(id);
	}
}
