/*
 * A Button whose label is two lines of spannable text, a title above the content, each with its
 * own pixel size and colour. Every setter stores its value and calls rebuildString, which rebuilds
 * the whole label. init picks the sizes once from the screen density.
 */
package com.ixrelia.fytmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;

public class VerticalTextButton extends Button 
{
	public static final int CLR_TITLE 		= 0xff666666;
	public static final int CLR_TEXT_UNSEL  = 0xff000000;
	public static final int CLR_TEXT_SEL 	= 0xff2470d8;
	
	private int clr_title = CLR_TITLE;
	private int clr_text = CLR_TEXT_UNSEL;
	
	private String titleText = "标题";
	private String contentText = "文本";
	
	/**
	 * Sizes for any density other than low or medium; init lowers them to 13/9 on low and 17/13 on
	 * medium.
	 */
	private int sizeTitle = 22; 
	private int sizeText = 18; 
	public VerticalTextButton(Context context) {
		super(context);
		init();
	}

	public VerticalTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public VerticalTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);  
		wm.getDefaultDisplay().getMetrics(metrics);  
		// densityDpi is matched exactly, so only the low and medium buckets change the sizes; any
		// other value keeps 22 and 18.
		switch(metrics.densityDpi)
		{
			case DisplayMetrics.DENSITY_LOW:
			{
				sizeTitle = 13; 
				sizeText = 9; 
			}
			break;
			
			case DisplayMetrics.DENSITY_MEDIUM:
			{
				sizeTitle = 17; 
				sizeText = 13; 
			}
			break;
			
			default:
			break;
		}
		
		setBackgroundColor(Color.TRANSPARENT);
		setEllipsize(TextUtils.TruncateAt.END);
		rebuildString();
	}
	
	public void setTitleText(String title)
	{
		titleText = title;
		rebuildString();
	}
	
	public void setText(String text)
	{
		contentText = text;
		rebuildString();
	}
	
	public String getTitle()
	{
		return titleText;
	}
	
	public String getText()
	{
		return contentText;
	}
	
	public void setInfo(String title,String text)
	{
		titleText = title;
		contentText = text;
		rebuildString();
	}
	
	public void setTitleColor(int color)
	{
		clr_title = color;
		rebuildString();
	}
	
	public void setTextColor(int color)
	{
		clr_text = color;
		rebuildString();
	}
	
	// title on the first line, content on the second, each with its own size and colour
	private void rebuildString()
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		int begin = 0;
		int totallen = 0;
		if(this.titleText != null && this.contentText.length() != 0)
		{
			int len = this.titleText.length();
			// AbsoluteSizeSpan with an int is in pixels, so text size tracks density only through
			// the choice made in init.
			AbsoluteSizeSpan size = new AbsoluteSizeSpan(sizeTitle); 
			ForegroundColorSpan color = new ForegroundColorSpan(clr_title);
			ssb.append(this.titleText + "\n");
			ssb.setSpan(size,0,begin + len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(color,0,begin + len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			begin += len;
			
			// The extra 1 counts the newline, so content starts at len + 1: title "ab" and content
			// "xyz" give a title span of 0 to 2 and a content span of 3 to 6.
			totallen = len + 1;
		}
		{
			if(this.contentText != null && this.contentText.length() != 0){
			int len = this.contentText.length();	
			totallen += len;
			AbsoluteSizeSpan size = new AbsoluteSizeSpan(sizeText); 
			ForegroundColorSpan color = new ForegroundColorSpan(clr_text);
			ssb.append(this.contentText);
			
	
			ssb.setSpan(size,begin + 1,totallen,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(color,begin + 1,totallen,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
			begin += len;
			}
		}
	    
	    // ssb is a CharSequence, so this reaches TextView.setText(CharSequence), not this class's
	    // setText(String), and the stored content is left unchanged.
	    setText(ssb);
	}
}
