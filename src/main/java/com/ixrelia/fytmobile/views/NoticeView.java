/*
 * Shows a rotating one-line notice ticker: notices fetched through NoticeGotor, or added directly,
 * are kept in items, and two marquee TextViews take turns sliding in from the right while the
 * other slides out to the left. Rotation runs as a loop. Each slide-out ends by posting a delayed
 * message to handler, whose handleMessage advances currentIndex, loads the next text into the
 * hidden TextView and calls showNext, which starts the next slide-out. addItem starts the loop
 * when the list goes from empty to one item, and deleteItem restarts it. Clicks open the current
 * item's link, and fetch results are handed to the view's thread before being added.
 */
package com.ixrelia.fytmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixrelia.fytmobile.processors.NoticeGotor;
import com.ixrelia.fytmobile.processors.NoticeGotor.OnNoticeGetListener;
import com.ixrelia.fytmobile.protocals.Protocal_Notice.Notice;
import com.ixrelia.fytmobile.protocals.Protocal_Notice.NoticeType;

import java.util.Vector;

public class NoticeView extends ViewFlipper
{
	public  interface OnNoticeGotedListener
	{
		public abstract void onNoticeGoted(Vector<Notice> result);
	}
	
	/**
	 * Notices in display order; currentIndex is the position of the notice most recently rotated
	 * in.
	 */
	private Vector<NoticeItem> items = new Vector<NoticeItem>();
	private int currentIndex = 0;
	private int TextSize = 18;
	private int TextColor = Color.WHITE;
	/**
	 * Milliseconds from the end of a slide-out to the next advance, so each notice stays up about
	 * this long plus the 2500 ms slide.
	 */
	private long timeDistance = 15000;
	
	private TextView view1 = null;
	private TextView view2 = null;
	/**
	 * The TextView now showing; handleMessage writes the next text into whichever of view1 and
	 * view2 this is not.
	 */
	private TextView currentView = null;
	
	private Handler  handler  = null;
	private NoticeGotor goter = new NoticeGotor();
	private OnNoticeGotedListener gotListener = null;
	TranslateAnimation aimIn  = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_PARENT,
		    1.5f, 
		    TranslateAnimation.RELATIVE_TO_PARENT,
		    0.0f,
		    TranslateAnimation.RELATIVE_TO_PARENT, 
		    0.0f, 
		    TranslateAnimation.RELATIVE_TO_PARENT,
		    0.0f);
	TranslateAnimation aimOut  = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_PARENT,
		    0.0f, 
		    TranslateAnimation.RELATIVE_TO_PARENT,
		    -1.5f,
		    TranslateAnimation.RELATIVE_TO_PARENT,  
		    0.0f,
		    TranslateAnimation.RELATIVE_TO_PARENT,
		    0.0f);
	
	public NoticeView(Context context)
	{
		super(context);
		init();
	}
	
	public NoticeView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public  void setOnNoticeGotedListener(OnNoticeGotedListener listener)
	{
		this.gotListener = listener;
	}
	
	/**
	 * Results for this type are appended to the rotation through NoticeListener; current items are
	 * kept.
	 */
	public  void startToGotNotice(NoticeType type)
	{
		goter.getNotice(type);
	}
	
	public void setAnimationTime(long time)
	{
		// Takes effect from the next scheduled advance; a message already queued keeps its old
		// delay.
		this.timeDistance = time;
	}
	
	private void init()
	{
		this.setPadding(0,6,0,6);
		view1 = new TextView(getContext());
		view2 = new TextView(getContext());
		addView(view1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(view2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		view1.setSingleLine(true);
		view1.setFocusable(true);
		view1.setFocusableInTouchMode(true);
		view1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without limit; the focusable flags are set because a TextView
		// marquee only scrolls while selected or focused.
		view1.setMarqueeRepeatLimit(-1);
		view1.setHorizontallyScrolling(true);
		
		view2.setSingleLine(true);
		view2.setFocusable(true);
		view2.setFocusableInTouchMode(true);
		view2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		view2.setMarqueeRepeatLimit(-1);
		view2.setHorizontallyScrolling(true);
		
		view1.setText("");
		view2.setText("");
		view1.setTextColor(this.TextColor);
		view2.setTextColor(this.TextColor);
		view1.setBackgroundColor(Color.TRANSPARENT);
		view2.setBackgroundColor(Color.TRANSPARENT);
		
		// setTextSize(float) takes scaled pixels, so 18 follows the user's font scale.
		view1.setTextSize(this.TextSize);
		view2.setTextSize(this.TextSize);
		
		aimIn  = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT,
			    1.5f, 
			    TranslateAnimation.RELATIVE_TO_PARENT,
			    0.0f,
			    TranslateAnimation.RELATIVE_TO_PARENT, 
			    0.0f, 
			    TranslateAnimation.RELATIVE_TO_PARENT,
			    0.0f);
		aimOut  = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT,
			    0.0f, 
			    TranslateAnimation.RELATIVE_TO_PARENT,
			    -1.5f,
			    TranslateAnimation.RELATIVE_TO_PARENT,  
			    0.0f,
			    TranslateAnimation.RELATIVE_TO_PARENT,
			    0.0f);
		// Both slides last 2500 ms and run at the same time, so outgoing and incoming notices move
		// side by side.
		aimIn.setDuration(2500);
		aimOut.setDuration(2500);
		setInAnimation(aimIn);
		setOutAnimation(aimOut);
		setFlipInterval(2000);
		
		// after an item has scrolled out, wait timeDistance before showing the next one
		AnimationListener al = new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				Message msg = handler.obtainMessage();
				handler.sendMessageDelayed(msg, timeDistance);
			}
		};
		aimOut.setAnimationListener(al);
		
		ClickProcessor vc = new ClickProcessor();
		view1.setOnClickListener(vc);
		view2.setOnClickListener(vc);
		this.setOnClickListener(vc);
		
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				//select item
				//set to currentview.
				int size = items.size();
				// A message still queued after clear() does nothing while the list is empty, which
				// ends the loop until addItem restarts it.
				if(size != 0)
				{	
					// Wraps around: with 3 items, index 2 becomes 3, which is not below 3, so it
					// resets to 0.
					currentIndex ++;
					if(currentIndex >= size)
						currentIndex = 0;
					
					TextView v =null;
					if(currentView == view2)
						v = view1;
					else
						v = view2;

					// The shown view is re-added first and the freshly filled one second, so
					// showNext slides from the current text to the next.
					NoticeView.this.removeAllViews();
					v.setText(items.elementAt(currentIndex).text);
					NoticeView.this.addView(currentView);
					NoticeView.this.addView(v);
					currentView = v;
					
					showNext();
				}
				super.handleMessage(msg);
			}
		};
		
		goter.setOnNoticeGetListener(new NoticeListener());
		// Each NoticeView requests price notices as soon as it is built.
		goter.getNotice(NoticeType.TYPE_Price);
	}
	
	
	public class NoticeItem
	{
		public String id = "";
		public String link = "";
		public String text = "";
		
		public NoticeItem(String id, String link,String text)
		{
			this.id = id;
			this.link = link;
			this.text = text;
		}
	}
	
	public void addItem(NoticeItem item)
	{
		if(item == null)
			return;
		
		int count = items.size();
		items.add(item);
	
		// Only the first item starts the loop; later items join items and appear when the rotation
		// reaches them.
		if(count == 0)
		{
			currentIndex = 0;
			view1.setText("");
			// The text goes into the second child so that showNext slides it in over the empty
			// first one.
			view2.setText(item.text);
			
			NoticeView.this.removeAllViews();
			NoticeView.this.addView(view1);
			NoticeView.this.addView(view2);
			currentView = view2;
			// An advance still queued from before a clear would start a second rotation.
			handler.removeCallbacksAndMessages(null);
			showNext();
		}	
	}

	public void addItem(String id,String text, String link)
	{
		if(id == null || text == null || link == null)
			return;
		
		NoticeItem item = new NoticeItem(id, link, text);
		addItem(item);
	}
	
	public void deleteItem(int index)
	{
		if(index >= items.size() || index < 0)
			return;
		
		this.stopFlipping();
		this.removeAllViews();
		// The visible text moves into view1, which becomes the outgoing child of the slide below.
		this.view1.setText(view2.getText());
		this.view2.setText("");
		this.addView(view1);
		this.addView(view2);
		
		items.remove(index);
		int size = items.size();
		if(size!=0)
		{
			// currentIndex is only clamped, not shifted: with 3 items at index 2, deleting index 0
			// leaves size 2, so the index becomes 1.
			if(currentIndex >= size)
				currentIndex = size-1;
			view2.setText(items.elementAt(currentIndex).text);
			// This slide-out schedules the next advance, so a queued one is dropped.
			handler.removeCallbacksAndMessages(null);
			showNext();
		}
	}
	
	public void clear()
	{
		this.stopFlipping();
		// The two views stay attached with empty text; the next addItem rebuilds their order.
		currentIndex = 0;
		this.view1.setText("");
		this.view2.setText("");
		items.clear();
	}
	
	public int  size()
	{
		return items.size();
	}
	
	/**
	 * Also a Handler: onClick only posts the link, and the browser intent is started from
	 * handleMessage on this handler's looper.
	 */
	class ClickProcessor extends Handler implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			if(items.size() != 0)
			{
				// Opens the link of the notice most recently rotated in.
				NoticeItem item = items.elementAt(currentIndex);
				if(item.link!=null)
				{
					Message msg = obtainMessage();
					msg.obj = new String(item.link);
					msg.sendToTarget();
				}
			}
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			String url = (String) msg.obj;
			// ACTION_VIEW on the parsed link lets the system pick an app; if none is found the
			// exception is printed and the click has no effect.
			android.content.Intent intent = new android.content.Intent(
					android.content.Intent.ACTION_VIEW, Uri.parse(url));
			try {
				getContext().startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	}
	
	/**
	 * Hands fetch results to the thread the view was built on: the delayed message makes addItem
	 * run on this Handler's looper 100 ms later.
	 */
	class NoticeListener extends Handler implements OnNoticeGetListener
	{
		@Override
		public void onNoticeGetResult(Vector<Notice> result) 
		{
			Message msg = obtainMessage();
			msg.obj = result;
			sendMessageDelayed(msg, 100);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			Vector<Notice> list = (Vector<Notice>) msg.obj;
			if(list != null)
			{
				for(Notice ni : list)
				{
					// Notices without isHave are skipped, but the listener still receives the
					// whole list; a null list adds nothing and notifies no one.
					if(ni.isHave)
						addItem(ni.id, ni.text, ni.url);
				}
				if(gotListener != null)
					gotListener.onNoticeGoted(list);
			}
			
			super.handleMessage(msg);
		}
	}
	
	@Override
	protected void finalize(){
		try{
			super.finalize();
			// Stops the fetcher and detaches NoticeListener so no further results reach this view.
			goter.stop();
			goter.setOnNoticeGetListener(null);
			goter = null;
			clear();
		}
		catch(Throwable e){
			e.printStackTrace();
		}		
	}
}
