/*
 * Downloads one URL on an AsyncTask background thread into the byte buffer of a
 * HttpHolder.DownloadItem, then reports the outcome on the UI thread. execute(item) must bind the
 * item first, and passes its url as the single task parameter. doInBackground then updates the
 * item's status, buffer and info, and hands the buffer to its DataProcessor if there is one.
 * onPostExecute calls the item's HttpResponseEvent.
 */
package cn.ixrelia.android.httpholder;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownloadTask extends AsyncTask<String, Integer, Integer> 
{
	HttpHolder.DownloadItem item = null;
	
	public void execute(HttpHolder.DownloadItem item)
	{
		this.item = item;
		this.execute(new String[] { this.item.url });
	}
	//第一个Params，启动任务执行的输入参数，比如HTTP请求的URL。  
    //第二个Progress，后台任务执行的百分比。
    //第三个Result，后台执行任务最终返回的结果，比如String。 
    protected Integer doInBackground(String... urls) 
    {   
        try 
        {
        	item.status = HttpHolder.emDownStatus.Downloading;
        	HttpClient httpclient = new DefaultHttpClient();
    		String surl = urls[0];
    		// HttpGet parses the string with java.net.URI, which rejects a raw '|', so each pipe
    		// is percent-encoded first.
    		String sep = Uri.encode("|");
    		surl = surl.replaceAll("\\|", sep);
    		HttpGet httpget = new HttpGet(surl);
    		HttpResponse response;
    		
			response = httpclient.execute(httpget);			
			// An error status is reported as DownloadError with the status line, and its body is
			// not read.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new IOException(response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			InputStream instream = entity.getContent();
			if (instream != null) 
			{
				// An existing buffer is appended to, not reset; if the entity has no content
				// stream it stays as it was, possibly null, and the processor receives that.
				if(item.baos==null)
				{
					item.baos = new ByteArrayOutputStream();
				}					
				byte[] buf = new byte[1024];
				int c;
				while ((c=instream.read(buf))!=-1)
				{
					item.baos.write(buf, 0, c);
				}
			}
			
			// Runs on the background thread, and any exception thrown here also ends as
			// DownloadError.
			if(item.processor!=null)
			{
				item.processor.onProcessData(item.baos);
			}			

			synchronized(item)
			{								
				item.status = HttpHolder.emDownStatus.Downloaded;
			}
			return item.id;
		}
        catch (Exception e) 
        {
			e.printStackTrace();
			item.status = HttpHolder.emDownStatus.DownloadError;
			item.info = e.getLocalizedMessage();
		}
        return item.id;
    }     
    protected void onPostExecute(Integer result) 
    {
    	if(item.notify!=null)
    	{
    		// Status is read from the item rather than from result: 1 for DownloadError, 0
    		// otherwise.
    		item.notify.onHttpResponse(item.id, item.status==HttpHolder.emDownStatus.DownloadError?1:0);
    	}       
    }
}
