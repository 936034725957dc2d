/*
 * Canvas drawing and geometry helpers. drawText and getTextBound share one line-breaking loop:
 * Paint.breakText splits the text to fit a width, a line also ends at a newline, and each line's
 * measured width and height are collected. drawText then paints the lines centred in a Rect, while
 * getTextBound only reports the widest line and the summed height. The static methods test whether
 * a rectangle or a circle lies wholly outside a region, and clamp a rectangle's edges into a
 * limit.
 */
package com.ixrelia.fytmobile.toolkit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Vector;

public class PaintToolkit {

	//绘制文本块
	public void drawText( Canvas canvas , Paint p , String text , Rect rect , int addY){
		if(p==null || canvas==null || text==null || rect==null || text.length()==0 )
			return;
		
		int maxWidth=0;
		int height=0;
		
		int w=rect.width();
		int h=rect.height();
		
		int len=text.length();
		int begin=0;
		int lineLength;
		Vector<BrokedTextInfo> texts=new Vector<PaintToolkit.BrokedTextInfo>();
		BrokedTextInfo info;
		Rect textR=new Rect();
		
		Paint.FontMetrics fm=p.getFontMetrics();
		// The line pitch runs from the font's top to its descent, plus 2 px, whatever the text is:
		// a top of -20 and a descent of 5 give 27 px between baselines.
		int textHeight=(int)(fm.descent-fm.top)+2;
		
		while(begin<len){
			lineLength=p.breakText(text, begin, len, true , w, null);
			// A rect narrower than one glyph still takes one character a line.
			if(lineLength==0)
				lineLength=1;
			info=new BrokedTextInfo();
			info.text=text.substring(begin,begin+lineLength);
			int index=info.text.indexOf("\n");
			// A line also ends at the first newline. The newline is counted in lineLength but not
			// drawn; for "ab\ncd" the line is "ab" and the next one starts at 'c'.
			if(index!=-1){
				info.text=info.text.substring(0, index+1);
				lineLength=info.text.length();
				info.text=info.text.substring(0,lineLength-1);
			}
			p.getTextBounds(info.text, 0, info.text.length(), textR);
			info.width=textR.width();
			// The block height sums each line's tight glyph bounds, which can differ from the
			// textHeight pitch used when drawing.
			height+=textR.height();
			if(info.width>maxWidth)
				maxWidth=info.width;
			begin+=lineLength;
			texts.add(info);
		}
		
		//绘制分行的文本
		int top=rect.top+((h-height)>>1) + (textHeight*2)/3 +addY;
		for(BrokedTextInfo line:texts){
			// Each line is centred by its own measured width: w 200 and a width of 120 place it at
			// rect.left+40.
			canvas.drawText(line.text , rect.left + ((w-line.width)>>1) , top , p);
			top+=textHeight;
		}
		
	}
	
	public void getTextBound(String text , Paint p , Rect out , int w){
		// A null out cannot be written, so the method just returns. Every other invalid input
		// gives an empty rect.
		if(out==null)
			return;
		
		if(p==null){
			out.set(0, 0, 0, 0);
			return;
		}
		
		if(text==null || text.length()==0){
			out.set(0, 0, 0, 0);
			return;
		}
		
		if(w<=0){
			out.set(0, 0, 0, 0);
			return;
		}
		
		int maxWidth=0;
		int height=0;

		int len=text.length();
		int begin=0;
		int lineLength;
		Vector<BrokedTextInfo> texts=new Vector<PaintToolkit.BrokedTextInfo>();
		BrokedTextInfo info;
		Rect textR=new Rect();
		
		while(begin<len){
			lineLength=p.breakText(text, begin, len, true , w, null);
			// A rect narrower than one glyph still takes one character a line.
			if(lineLength==0)
				lineLength=1;
			info=new BrokedTextInfo();
			info.text=text.substring(begin,begin+lineLength);
			int index=info.text.indexOf("\n");
			// Same newline split as in drawText.
			if(index!=-1){
				info.text=info.text.substring(0, index+1);
				lineLength=info.text.length();
				info.text=info.text.substring(0,lineLength-1);
			}
			p.getTextBounds(info.text, 0, info.text.length(), textR);
			info.width=textR.width();
			height+=textR.height();
			if(info.width>maxWidth)
				maxWidth=info.width;
			begin+=lineLength;
			texts.add(info);
		}	
		// The result is anchored at 0,0: the width is the widest line and the height is the sum of
		// the lines' glyph heights, not the drawText pitch times the line count.
		out.set(0, 0, maxWidth, height);
	}
	
	/*
	 * 判断一个Rect是否在给定的范围之外
	 */
	public static boolean isOutOfRegion( float left , float top , float right , float bottom , Rect region ){
		// A null region counts as not outside.
		if(region==null)
			return false;
		// The edges are compared with >= and <=, so a rect that only touches the region's border,
		// such as left equal to region.right, counts as outside.
		return (left>=region.right || right<=region.left || top>=region.bottom || bottom<=region.top);
	}
	
	public static boolean isOutOfRegion( Rect aimRect , Rect region ){
		if(aimRect==null)
			return false;
		if(region==null)
			return false;
		return (aimRect.left>=region.right || aimRect.right<=region.left ||aimRect.top>=region.bottom || aimRect.bottom<=region.top);
	}	
	
	
	public static boolean isOutOfRegion( RectF aimRect , Rect region ){
		if(aimRect==null)
			return false;
		if(region==null)
			return false;
		return (aimRect.left>=region.right || aimRect.right<=region.left ||aimRect.top>=region.bottom || aimRect.bottom<=region.top);
	}
	
	public static boolean isCycleOutOfRegion(float x , float y , float R , Rect region){
		
		if(region==null)
			return false;
		
		// The circle is tested by its bounding square, so a circle just off a corner of the region
		// is reported as inside.
		RectF aimRect=new RectF(		x-R , y-R, x+R , y+R	);
		if(aimRect.left>=region.right || aimRect.right<=region.left ||aimRect.top>=region.bottom || aimRect.bottom<=region.top)
			return true;
		else
			return false;
		
	}
	
	//获取一个矩形在约束矩形中的实际坐标
	public static void getLimitedRect( RectF in , RectF out , Rect limitRect ){
		if(in==null || out==null || limitRect==null)
			return;
				
		// Each edge is clamped separately into the limit's span, so a rect lying fully left of the
		// limit collapses to zero width at limitRect.left. in and out may be the same object,
		// because each field is read before it is written.
		out.left=in.left;
		if(out.left<limitRect.left)
			out.left=limitRect.left;
		else{
			if(out.left>limitRect.right)
				out.left=limitRect.right;
		}
		
		out.top=in.top;
		if(out.top<limitRect.top)
			out.top=limitRect.top;
		else{
			if(out.top>limitRect.bottom)
				out.top=limitRect.bottom;
		}
		
		out.right=in.right;
		if(out.right<limitRect.left)
			out.right=limitRect.left;
		else{
			if(out.right>limitRect.right)
				out.right=limitRect.right;
		}
		
		out.bottom=in.bottom;
		if(out.bottom<limitRect.top)
			out.bottom=limitRect.top;
		else{
			if(out.bottom>limitRect.bottom)
				out.bottom=limitRect.bottom;
		}
	}
	
	/**
	 * One broken line: its text without the newline, and its measured pixel width.
	 */
	class BrokedTextInfo{
		public String text="";
		public int width=0;
	}
}
