/*
 * Manages a single ongoing status-bar notification that, when tapped, brings back the Activity
 * class passed to showNotify. An instance keeps the notification, the NotificationManager and the
 * last title, text and icon. showNotify creates or refreshes the notification, setNotifyInfo
 * replaces its text while keeping the tap target, and hideNotify or destroy cancel it. Every
 * instance posts under the same id taken from the static ID, so two instances replace each other's
 * notification. Intents are built against FytApplication.app, which must be set before showNotify
 * runs.
 */
package com.ixrelia.fytmobile.toolkit;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixrelia.fytmobile.fytsettings.FytApplication;

public class NotifictionService {
	private static int ID=0x2001;
	Activity aimAct=null;
	NotificationManager manager = null;
	int myId = 0;
	Notification notification=null;
	
	/**
	 * While this is false, showNotify does nothing; setting it to false also hides a notification
	 * that is showing.
	 */
	private boolean enable=true;
	/**
	 * -1 means no icon, and showNotify then builds the Notification with the no-argument
	 * constructor.
	 */
	int icon=-1;
	String title="";
	String text="";
	
	public NotifictionService() {
		super();
		myId=ID;
	}
	
	public static int getId() {
		return ID;
	}
	
	public void setEnable(boolean enable) {
		this.enable = enable;
		if(!enable)
			hideNotify();
	}
	
	public void showNotify( Activity act , int icon , String title , String text  ){
		if(!enable)
			return ;
		if(act==null)
			return;
		
		this.aimAct=act;
		
		this.title=title;
		this.text=text;
		if(this.title==null)
			this.title="";
		if(this.text==null)
			this.text="";
		
		PendingIntent contentIntent=null;
		// The icon is recorded only when the notification is first created, so later calls with a
		// different icon keep the first one.
		if( notification==null ){						
			this.icon=icon;
			// Both branches build the same intent. Only the Notification constructor differs: the
			// icon branch also sets the ticker text and the time.
			if(icon!=-1){
				notification=new Notification(icon , this.text , System.currentTimeMillis() );
				Intent notificationIntent = new Intent();
				notificationIntent.setClass(FytApplication.app.getApplicationContext(), act.getClass());  
				// SINGLE_TOP brings an existing top instance of the Activity forward on tap
				// instead of stacking a new one.
				notificationIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// FLAG_ONGOING_EVENT keeps the entry from being cleared by the user's clear-all.
				notification.flags = Notification.FLAG_ONGOING_EVENT; 
				contentIntent = PendingIntent.getActivity(FytApplication.app.getApplicationContext(), 0 , notificationIntent , 0 );	
			}
			else{
				notification=new Notification();
				Intent notificationIntent = new Intent();
				notificationIntent.setClass(FytApplication.app.getApplicationContext(), act.getClass());  
				notificationIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				notification.flags = Notification.FLAG_ONGOING_EVENT; 
				contentIntent = PendingIntent.getActivity(FytApplication.app.getApplicationContext(), 0 , notificationIntent , 0 );	
			}
			
		}else{
			contentIntent=notification.contentIntent;
			// On a refresh the tap target is rebuilt for act, so calling with a different Activity
			// changes where a tap leads.
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(FytApplication.app.getApplicationContext(), act.getClass());  
			notificationIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			notification.flags = Notification.FLAG_ONGOING_EVENT; 
			contentIntent = PendingIntent.getActivity(FytApplication.app.getApplicationContext(), 0 , notificationIntent , 0 );	
		}
	
		notification.setLatestEventInfo(FytApplication.app.getApplicationContext(), this.title, this.text, contentIntent );
		
		// The manager is looked up from the first Activity seen and then kept.
		if( manager==null )
			manager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(myId,notification);
		
	}
	
	public void setTitle(String title){
		this.title=title;
	}
	
	public void showNotify( Activity act , int icon , String text ){
		// Uses the title stored last, from setTitle or an earlier showNotify. A null stored title
		// becomes empty in the main overload.
		showNotify(act, icon , this.title , text );
	}
	
	public void hideNotify(){
		if( notification!=null ){
			if( manager==null )
				manager = (NotificationManager) aimAct.getSystemService(Context.NOTIFICATION_SERVICE);
			
			manager.cancel(myId);
			// Clearing the reference makes isNotifyShow false, and the next showNotify builds a
			// fresh notification.
			notification=null;
			System.gc();
		}
	}
	
	public void setNotifyInfo( String title , String text ){
		try{
			// Only a notification that is already shown is updated. A null argument keeps the
			// stored title or text.
			if( notification!=null ){
				if( title!=null )
					this.title=title;
				if( text!=null )
					this.text=text;
				
				// The old tap target is saved so that the rebuilt notification opens the same
				// Activity.
				PendingIntent info=notification.contentIntent;
				manager.cancel(myId);
				notification=null;
				notification=new Notification( icon , this.text , System.currentTimeMillis() );
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				
				notification.setLatestEventInfo( aimAct.getApplicationContext() , this.title , this.text , info );
				
				if( manager==null )
					manager = (NotificationManager) aimAct.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify(myId,notification);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void destroy( Activity act ){
		if( notification!=null ){
			if( manager==null )
				manager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
			
			manager.cancel(myId);
			notification=null;
		}
		System.gc();
	}
	
	public boolean isNotifyShow(){
		return notification!=null;
	}
	
	public void activite(){
		try{
			// Fires the stored tap intent as if the user had tapped the notification. Nothing
			// happens while no notification is shown.
			if(notification!=null && notification.contentIntent!=null)
				notification.contentIntent.send();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
