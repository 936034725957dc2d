/*
 * Fetches notices of one type in the background, retrying every 30 seconds until a non-null list
 * arrives or stop is called, then passes the list to the listener. getNotice sets the type and
 * sends message 0; the handler starts a worker thread for each message it takes while isRunning is
 * true.
 */
package com.ixrelia.fytmobile.processors;

import android.os.Handler;
import android.os.Message;

import com.ixrelia.fytmobile.protocals.Protocal_Notice;
import com.ixrelia.fytmobile.protocals.Protocal_Notice.Notice;
import com.ixrelia.fytmobile.protocals.Protocal_Notice.NoticeType;

import java.util.Vector;

public class NoticeGotor {
    private boolean isRunning = false;
    private Handler handler = null;
    private NoticeType type = null;
    private OnNoticeGetListener listener = null;
    private Protocal_Notice protocal = new Protocal_Notice();
    
    public interface OnNoticeGetListener {
    	public void onNoticeGetResult(Vector<Notice> listNoticeResult);
    }
    
    public NoticeGotor() {
        // The handler binds to the constructing thread's Looper, so the object must be built on
        // such a thread.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after stop are dropped.
                if(!NoticeGotor.this.isRunning) {
                	super.handleMessage(msg);
                	return;
                }
                super.handleMessage(msg);
                new Thread(){
                    @Override
                    public void run() {
                        Vector<Notice> list = protocal.getNotice(type);
                        if(list != null) {
                        	// Cleared before the callback so getNotice can start again; the
                        	// listener runs on the worker thread.
                        	NoticeGotor.this.isRunning = false;
                        	if(listener != null) {
                            	listener.onNoticeGetResult(list);                        		
                        	}
                        }
                        else {
                            //获取失败，30秒后重试
                            Message message=handler.obtainMessage();
                            handler.sendMessageDelayed(message,30000);
                        }
                    }
                }.start();
            }
        };
    }
    
    public void setOnNoticeGetListener(OnNoticeGetListener listener) {
    	this.listener = listener;
    }
    
    public void stop() {
    	this.isRunning = false;
    	handler.removeMessages(0);
    }
    
    public void getNotice(NoticeType type) {
    	this.type = type;
        isRunning = true;
        handler.sendEmptyMessage(0);
    }
}
