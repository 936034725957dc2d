/*
 * Downloads one file, named by the "url" start extra, into the app's cache folder on external
 * storage, showing progress in an ongoing notification and broadcasting it under UPDATE_PROGRESS.
 * onStart derives the file name, posts the notification and launches a single UpdateTask. The
 * task's worker thread streams the body and calls updateProgress for each chunk, then ends in
 * either udpateErrMsg or, through onPostExecute, updateDownloaded. All notifications share one id,
 * so each replaces the last. An UPDATE_STOP broadcast cancels the task; both stop paths unregister
 * the receiver, stop the service and clear FytApplication.bUpdating.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytsettings.FytApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class UpdateService extends Service {
	static public final String UPDATE_STOP = "Update_Stop";
	static public final String UPDATE_PROGRESS = "Update_Progress";

	/**
	 * Non-null while a download runs: onStart starts a new task only when this is null, and the
	 * download loop checks it on every chunk, so clearing it ends the transfer.
	 */
	private UpdateTask task=null;
	private StopBroadcast stoper = null;
	/**
	 * Full URL from the start intent; filename is its last path segment and names the output file.
	 */
	String updatefile;
	String filename;
	private String SERVICE_NAME = "";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Registered here and unregistered by whichever of StopBroadcast or onPostExecute ends the
		// service.
		stoper = new StopBroadcast();
		IntentFilter ife = new IntentFilter(UPDATE_STOP);
		registerReceiver(stoper,ife);
		SERVICE_NAME = getString(R.string.fyt_app_name) + getString(R.string.autoupdate);
	}

	/**
	 * Posts the first ongoing notification with the notify_page layout; manager and notification
	 * are kept in fields because the progress, error and done methods reuse them.
	 */
	void startNotify(){
		manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon,
				SERVICE_NAME, System.currentTimeMillis());

		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notify_page);

		notification.contentView = contentView;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, UpdateActivity.class), 0);
		notification.contentIntent = contentIntent;

		manager.notify(notificationRef, notification);

	}
	/**
	 * Speed sampling state touched only by updateProgress on the worker thread: the time and byte
	 * count of the last sample, and the last speed in KB/s.
	 */
	long tm_last=0;
	int size_last=0;
	float speed = 0.0f;

	NotificationManager manager;
	Notification notification;

	/**
	 * Called for every chunk read. The first call only starts the clock, and later calls refresh
	 * once more than a second has passed. Example: 102400 bytes gained over 2000 ms gives
	 * 102400*1000/1024/2000 = 50 KB/s.
	 */
	void updateProgress(int downloadsize,int allsize) {
		boolean bupdatetxt = false;
		long curtm = System.currentTimeMillis();
		// refresh the speed and the notification at most once a second
		if(tm_last>0) {
			int t = (int )(curtm-tm_last);
			if(t>1000) {
				speed = ((float)(downloadsize-size_last))*1000/1024/t;

				tm_last = curtm;
				size_last = downloadsize;
				bupdatetxt = true;
			} else {
				bupdatetxt = false;
			}
		} else {
			tm_last = curtm;
			size_last = 0;
			bupdatetxt = false;
		}

		String txt = "正在下载更新   ";
		// Truncates to one decimal, so a speed of 12.37 shows as 12.3.
		txt += (int)(speed*10)/10.0f;
		txt += "KB/S";
		if(bupdatetxt){
			notification.contentView.setTextViewText(R.id.txt_info,txt);
			notification.contentView.setProgressBar(R.id.progressBar,  allsize, downloadsize, false);
			// getContentLength gives -1 when the server sends no length, hence the fallback; the
			// long cast keeps downloadsize*100 from overflowing int once the download passes about
			// 21 MB.
			if(allsize>0)
				notification.contentView.setTextViewText(R.id.progressText, Integer.toString((int)((long)downloadsize*100/allsize))+"%");
			else
				notification.contentView.setTextViewText(R.id.progressText, "0%");

			Intent intent = new Intent(this, UpdateActivity.class);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("downloaded",false);
			intent.putExtra("downloadsize", downloadsize);
			intent.putExtra("allsize", allsize);
			intent.putExtra("speed", speed);
			// With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused with
			// its extras replaced, so a tap opens UpdateActivity with the latest figures.
			notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			manager.notify(notificationRef, notification);

			// The same figures go out as a broadcast for any screen that is listening.
			Intent bin = new Intent(UPDATE_PROGRESS);
			bin.putExtra("downloaded",false);
			bin.putExtra("downloadsize", downloadsize);
			bin.putExtra("allsize", allsize);
			bin.putExtra("speed", speed);

			sendBroadcast(bin);
		}
	}
	/**
	 * Replaces the progress notification with an auto-cancelling one that carries the error text.
	 * It broadcasts downloaded=true with errmsg, so listeners tell failure from success by which
	 * extra is present.
	 */
	void udpateErrMsg(String errmsg){
		manager.cancel(notificationRef);
		notification = new Notification(R.drawable.icon,SERVICE_NAME,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(this, UpdateActivity.class);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("downloaded",true);
		intent.putExtra("errmsg", errmsg);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(getApplicationContext(),
				"更新文件下载失败！",
				errmsg, contentIntent);

		manager.notify(notificationRef, notification);

		Intent bin = new Intent(UPDATE_PROGRESS);
		bin.putExtra("downloaded",true);
		bin.putExtra("errmsg", errmsg);

		sendBroadcast(bin);
	}


	/**
	 * Receives the full local path, which shadows the field of the same name; the notification
	 * survives clear-all and hands the path to UpdateActivity when tapped.
	 */
	void updateDownloaded(String filename){
		manager.cancel(notificationRef);
		notification = new Notification(R.drawable.icon,
				SERVICE_NAME, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_NO_CLEAR;
		Intent intent = new Intent(this, UpdateActivity.class);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("downloaded",true);
		intent.putExtra("filename", filename);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(getApplicationContext(),
				getString(R.string.fyt_app_name) + "更新文件已下载！",
				"点击开始安装", contentIntent);

		manager.notify(notificationRef, notification);

		Intent bin = new Intent(UPDATE_PROGRESS);
		bin.putExtra("downloaded",true);
		bin.putExtra("filename", filename);

		sendBroadcast(bin);
	}
	/**
	 * Handles UPDATE_STOP: cancel(true) interrupts the worker, and nulling task ends its read
	 * loop. A cancelled AsyncTask skips onPostExecute, so its shutdown steps are repeated here.
	 */
	public class StopBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(task!=null) {
				task.cancel(true);
				task = null;
			}
			unregisterReceiver(stoper);

			UpdateService.this.stopSelf();
			((FytApplication)getApplication()).bUpdating = false;
		}
	}
	/**
	 * One id for every notification this service posts, so each new notify or cancel acts on the
	 * previous one.
	 */
	int notificationRef = 1;
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Expects a non-null extras bundle with a "url" string. Example: a url ending in
		// /files/app.apk gives filename app.apk, and a string with no slash is used whole.
		Bundle b = intent.getExtras();
		updatefile = b.getString("url");
		int idx = updatefile.lastIndexOf('/');
		if(idx!=-1)
			filename = updatefile.substring(idx+1);
		else
			filename = updatefile;

		startNotify();
		// A start that arrives while a download runs reposts the notification but never starts a
		// second task.
		if(task==null) {
			task = new UpdateTask();
			task.execute();
		}
	}
	private class UpdateTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer ... nothing){
			// Holds the output path once storage is ready and is set to null on any failure, so
			// onPostExecute skips the done notification.
			String ret = "";
			try {				 
				URL url = new URL(updatefile);

				Log.v("update_service","file: "+updatefile);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		        urlConnection.setRequestMethod("GET");
		        // A GET sends no body; output on would turn the request into a POST.
		        urlConnection.setDoOutput(false);
		        urlConnection.connect();
		        File outputfile =null;

		        String state = Environment.getExternalStorageState();
		        if(Environment.MEDIA_MOUNTED.equals(state))
		        {
		        	File  f = Environment.getExternalStorageDirectory();
		        	// Writes into the app's own folder under Android/data on external storage,
		        	// creating it if needed.
		        	File  fd =new File(f.getPath()+"/Android/data/"+getPackageName()+"/cache/");
		    		if(!fd.exists()||!fd.isDirectory()){
		    			fd.mkdirs();
		    		}
		        	outputfile = new File(fd.getPath(), filename);
		        	ret = outputfile.getPath();
		        }
		        else
		        	throw new FileNotFoundException("SD卡不可用 ("+state+")");
		        // Passing false truncates any earlier file with the same name.
		        FileOutputStream fileOutput = new FileOutputStream(outputfile,false);

		        InputStream inputStream = urlConnection.getInputStream();

		        int totalSize = urlConnection.getContentLength();
		        int downloadedSize = 0;

		        byte[] buffer = new byte[4096];
		        int bufferLength = 0;

		        // stops early once the task has been cleared by a stop request
		        while (task != null && (bufferLength = inputStream.read(buffer)) > 0 ) {
		        	
		            fileOutput.write(buffer, 0, bufferLength);
		            
		            downloadedSize += bufferLength;

		            updateProgress(downloadedSize,totalSize);
		        }

				fileOutput.close();
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				udpateErrMsg(e.getLocalizedMessage());
				ret = null;
			} catch (ProtocolException e) {
				e.printStackTrace();
				udpateErrMsg(e.getLocalizedMessage());
				ret=null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				udpateErrMsg("找不到文件:"+e.getLocalizedMessage());
				ret=null;
			} catch (IOException e) {
				e.printStackTrace();
				udpateErrMsg("IO Error:"+e.getLocalizedMessage());
				ret=null;
			}
			return ret;
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if(result!=null)
				updateDownloaded(result);
			unregisterReceiver(stoper);

			UpdateService.this.stopSelf();
			task = null;
			((FytApplication)getApplication()).bUpdating = false;			
		}
	}
}
