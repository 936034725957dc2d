/*
 * Static helpers that report whether the device has network connectivity, open the system wireless
 * settings, and make blocking HTTP requests that return the response body as a string, or null on
 * any failure. The GET variants and the HEAD probe use HttpURLConnection with the class-wide
 * timeout fields. Those fields are public and mutable, so a change affects every later request.
 * The POST variant uses Apache HttpClient with its own fixed timeouts and can report the status
 * code or error message through an optional HttpStateInterface callback. No method here switches
 * threads, so every HTTP call blocks its caller.
 */
package com.ixrelia.fytmobile.toolkit;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.ixrelia.fytmobile.interfaces.HttpStateInterface;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkTools {
	//网络请求超时时间，单位毫秒
	public static int ConnectTimeout=20000;
	/**
	 * Read timeout for HttpGet(String) and MutilHttpGet. HttpGet(String,int) ignores both this
	 * field and ConnectTimeout.
	 */
	public static int ReadTimeout=30000;
	
	/**
	 * Used by CheckInternet as both the connect and the read timeout of its HEAD probe.
	 */
	public static int HttpHeadTimeout=15000;
	//检测数据连接状态
	public static boolean checkNetworkState(Context con, int paramNetworkType) {
		// paramNetworkType is a ConnectivityManager type constant such as TYPE_WIFI or
		// TYPE_MOBILE. Only the CONNECTED state counts, so CONNECTING or SUSPENDED return false.
		ConnectivityManager ConnManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = ConnManager
				.getNetworkInfo(paramNetworkType);
		// A network type the device does not have gives no info, and counts as not connected.
		if (networkInfo == null) {
			return false;
		}
		NetworkInfo.State state = networkInfo.getState();
		return state == NetworkInfo.State.CONNECTED;
	}

	//检测网络是否可用
	public static boolean checkNetWork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		// This tests that the active network is available rather than that it is CONNECTED, so it
		// is a looser check than checkNetworkState.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		} else {
			return true;
		}
	}

	//显示系统的网络设置界面
	public static void showNetSet(Context context) {
		if (context == null) {
			return;
		}

		Intent inte = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		context.startActivity(inte);
	}
	
	//使用Java.net.URLConnection.HttpGet
	public static String HttpGet(String strURL){
		InputStream inStream=null;
		URL FileURL;
		HttpURLConnection httpConn;
		String strResult;
		try{
			//Connect
			FileURL = new URL(strURL);
			httpConn=(HttpURLConnection)FileURL.openConnection();
			httpConn.setConnectTimeout(ConnectTimeout);
			httpConn.setReadTimeout(ReadTimeout);
			// getResponseCode sends the request and reads the status before the body is fetched.
			// For a 4xx or 5xx status, getInputStream then throws, and the catch turns that into a
			// null result.
			httpConn.getResponseCode();
			
			//Get Return Data
			inStream=httpConn.getInputStream();
			strResult=IOTools.readInputstreamToString(inStream);
			inStream.close();
			//Close Connection
			httpConn.disconnect();
		}catch(Exception e){
			// Every failure gives the same null, from a malformed URL to a timeout or an error
			// status, so callers cannot tell the causes apart.
			strResult=null;
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	public static String HttpGet(String strURL,int timeOut){
		InputStream inStream=null;
		URL FileURL;
		HttpURLConnection httpConn;
		String strResult;
		try{
			//Connect
			FileURL = new URL(strURL);
			httpConn=(HttpURLConnection)FileURL.openConnection();
			httpConn.setConnectTimeout(timeOut);
			// The read timeout is twice the connect timeout: timeOut 5000 gives 5000 ms to connect
			// and 10000 ms to read. A timeOut of 2^30 or more overflows the shift into a negative
			// value, which setReadTimeout rejects; the catch returns null.
			httpConn.setReadTimeout(timeOut<<1);
			httpConn.getResponseCode();
			
			//Get Return Data
			inStream=httpConn.getInputStream();
			strResult=IOTools.readInputstreamToString(inStream);
			inStream.close();
			//Close Connection
			httpConn.disconnect();
		}catch(Exception e){
			strResult=null;
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	
	
	public static String MutilHttpGet(String strURL){
		URL FileURL;
		HttpURLConnection httpConn;
		InputStream inStream;
		String strResult;
		try{								
			FileURL = new URL(strURL);
			httpConn=(HttpURLConnection)FileURL.openConnection();
			httpConn.setConnectTimeout(ConnectTimeout);
			httpConn.setReadTimeout(ReadTimeout);
			// No getResponseCode call comes first here. getInputStream sends the request itself
			// and also throws on an error status.
			inStream=httpConn.getInputStream();
			// The body is read with IOTools.MultiReadInputstreamToString rather than the reader
			// that HttpGet uses.
			strResult=IOTools.MultiReadInputstreamToString(inStream);
			inStream.close();
			httpConn.disconnect();
		 }catch(Exception e){
			 strResult=null;
			 e.printStackTrace();
		 }
		return strResult;
	}
	
	public static boolean CheckInternet(String... strURL){
		
		URL urlTarget;
		HttpURLConnection httpConn;
		boolean bResult=false;
		int nResponseCode=0;
		String strTargetURL;
		// Only the first URL argument is probed and any further ones are ignored. With no
		// argument, a fixed default URL is used.
		if(strURL.length>0)
			strTargetURL=strURL[0];
		else
			strTargetURL="http://app.service.example:8081/citylist/citylist.xml";
		try{
			urlTarget=new URL(strTargetURL);
			httpConn=(HttpURLConnection)urlTarget.openConnection();
			httpConn.setConnectTimeout(HttpHeadTimeout);	
			httpConn.setReadTimeout(HttpHeadTimeout);
			// HEAD requests headers only, so the probe does not download the body.
			httpConn.setRequestMethod("HEAD");
			nResponseCode=httpConn.getResponseCode();
			// Only a final status of 200 counts as reachable. A 204, a 404 or any exception all
			// return false.
			if(nResponseCode==HttpURLConnection.HTTP_OK){
				bResult=true;
			}

		}catch(Exception e){
			bResult=false;
			e.printStackTrace();
		}
		return bResult;
	}
	
	/*
	 * 参数化提交数据，获取返回的HTTP内容
	 * StrURL,后台URL地址
	 */
	public static String MultiHttpPost(String StrURL,ArrayList<NameValuePair> NameValuePairList,HttpStateInterface... httpStateInterfaces){
		// A new client is created on each call, and its connection manager is shut down at the
		// end, so no connection is reused between calls.
		HttpClient http_client = new DefaultHttpClient();
		HttpParams http_params=http_client.getParams();
		// These fixed timeouts (10 s to connect, 20 s on the socket) ignore the class timeout
		// fields.
		HttpConnectionParams.setConnectionTimeout(http_params, 10000);
		HttpConnectionParams.setSoTimeout(http_params, 20000);
		HttpPost http_post = new HttpPost(StrURL);
	
		UrlEncodedFormEntity http_post_entity = null;
		
		try {
			// Form fields are URL-encoded as UTF-8, which every Java platform supports.
			http_post_entity = new UrlEncodedFormEntity(NameValuePairList, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		http_post.setEntity(http_post_entity);
		String strResult=null;
		try {
			HttpResponse http_response = http_client.execute(http_post);
			
			int http_state=http_response.getStatusLine().getStatusCode();
			// Only the first callback is used. It receives the status code whatever it is, before
			// the body is read, so on a non-200 reply the callback sees the code while the method
			// returns null.
			if(httpStateInterfaces.length>0)
				httpStateInterfaces[0].setHttpState(http_state);
			if(http_state==HttpStatus.SC_OK){						
				InputStream inStream=http_response.getEntity().getContent();			
				StringBuilder resultStringBuilder=new StringBuilder();
				// The reader decodes with the platform default charset, not the charset the
				// response declares.
				InputStreamReader inStreamReader=new InputStreamReader(inStream);
				char[] buff=new char[4096];			
				while(true){
					int nCharReaded=inStreamReader.read(buff);
					if(nCharReaded==-1)
						break;
					resultStringBuilder.append(buff,0,nCharReaded);
				}
				strResult=resultStringBuilder.toString();
				}
			}catch(Exception e){
			strResult=null;
			
			// On an exception the callback gets the message instead. If the failure happened while
			// the body was being read, the callback has already received the status as well.
			if(httpStateInterfaces.length>0){
				httpStateInterfaces[0].setErrorInfo(e.getMessage());
			}
			e.printStackTrace();
			
		}
		// This runs on both the success and the failure path, because the catch block does not
		// return.
		http_client.getConnectionManager().shutdown();
		return strResult;
	}
}
