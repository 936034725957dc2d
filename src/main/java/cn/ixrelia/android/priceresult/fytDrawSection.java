/*
 * Turns a section element of a DOM tree into a caption, an optional message and a list of drawable
 * items (tables, polylines, bars), then measures and paints them stacked down the page under a
 * gradient caption bar. setData must run before getHeight or onPaint, because both read vtItems,
 * which stays null until then. getHeight and onPaint use the same spacing: a caption band of 1.5
 * text heights, then each item's height plus half a text height. This keeps the painted layout in
 * step with the reported height.
 */
package cn.ixrelia.android.priceresult;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.ixrelia.fytmobile.toolkit.PaintToolkit;

import java.util.Vector;

import org.w3c.dom.Node;

public class fytDrawSection {
	String caption = null;
	String errmsg = null;
	Vector<fytDrawItem> vtItems = null;
	
	public boolean setData(Node node)
	{
		// The list is reused, so a second setData replaces the earlier items instead of appending
		// to them.
		if(vtItems == null)
			vtItems = new Vector<fytDrawItem>();
		else
			vtItems.clear();
		
		// Reset to empty so a message from an earlier parse does not linger; an empty errmsg is
		// what lets getHeight and onPaint use the items.
		errmsg = "";
		try {
			// get caption
			Node captionnode = node.getAttributes().getNamedItem("caption");
			if(captionnode != null)
				caption = captionnode.getNodeValue();
			
			Node n = node.getFirstChild();
			while(n != null)
			{
				String tagname = n.getNodeName();
				
				if(tagname.equalsIgnoreCase("drawtable"))
				{
					fytDrawTable table = new fytDrawTable();
					// Items whose own setData returns false are dropped, and child tags not named
					// here are ignored.
					if(table.setData(n))
						vtItems.add(table);
				}
				else if(tagname.equalsIgnoreCase("drawpoly"))
				{
					fytDrawPoly poly = new fytDrawPoly();
					if(poly.setData(n))
						vtItems.add(poly);
				}
				else if(tagname.equalsIgnoreCase("drawbar"))
				{
					fytDrawBar bar = new fytDrawBar();
					if(bar.setData(n))
						vtItems.add(bar);
				}
				else if(tagname.equalsIgnoreCase("message"))
				{
					// If there are several message elements, the last one wins, and any message
					// hides all items when painting.
					errmsg = n.getTextContent();
				}
				n = n.getNextSibling();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// getLocalizedMessage can be null; both getHeight and onPaint treat a null errmsg like
			// an empty one, so the items gathered before the exception are still shown.
			errmsg = e.getLocalizedMessage();
		}
		return false;
	}
	
	public int getHeight(int w)
	{
		int h = 0;
		h += (int)(fytDrawItem.TextHeight * 1.5);
		// With no items, or with a message, a box two thirds of the width is reserved; e.g. w=300
		// and TextHeight=20 give 30+200=230.
		if(vtItems.isEmpty() || (errmsg != null && errmsg.length()>0))
		{
			h += ((w * 2) / 3);
		}
		else
		{
			for(int i=0; i<vtItems.size(); i++)
			{
				h += vtItems.get(i).height(w);
				h += (fytDrawItem.TextHeight>>1);
			}
		}
		return h;
	}
	
	public void onPaint(Canvas canvas, Rect rt, Paint paint, Rect clipRect)
	{
		// draw title
		Rect txtrt = new Rect();
		float captionheight = fytDrawItem.TextHeight * 1.5f;
		// The caption band is drawn only when it overlaps clipRect.
		if(!(rt.left >= clipRect.right || rt.right <= clipRect.left ||
				(rt.top + captionheight) < clipRect.top || rt.top >= clipRect.bottom))
		{
			// The gradient bar is clamped to the horizontal extent of the clip.
			int left = (rt.left >= clipRect.left) ? rt.left : clipRect.left;
			int right = (rt.right <= clipRect.right) ? rt.right : clipRect.right;
			
			LinearGradient lg = new LinearGradient(left, rt.top, left, rt.top+captionheight, 
					Color.rgb(210, 213, 218), Color.rgb(176, 181, 187), Shader.TileMode.MIRROR);
			paint.setShader(lg);
			canvas.drawRect(left, rt.top, right, rt.top+captionheight, paint);
			paint.setShader(null);
	
			paint.setTextSize(fytDrawItem.TextSize);
			if(caption != null && caption.length()>0)
			{
				paint.getTextBounds(caption, 0, caption.length(), txtrt);
				paint.setColor(fytDrawItem.CLR_CAPTION);
				// The caption is centred horizontally in rt; the baseline sits at the top of the
				// vertically centred text bounds plus their height.
				canvas.drawText(caption, 
					(float)rt.left + (rt.right-rt.left-paint.measureText(caption))/2f,
					(float)rt.top + (captionheight - (float)txtrt.height())/2f + (float)txtrt.height(),
					paint);
			}
		}
		int y = (int)(rt.top + captionheight);
		
		if(errmsg != null && errmsg.length()>0)
		{
			paint.getTextBounds(errmsg, 0, errmsg.length(), txtrt);
			paint.setColor(fytDrawItem.CLR_TEXT);
			if(txtrt.left < clipRect.right && txtrt.right > clipRect.left && txtrt.top < clipRect.bottom && txtrt.bottom > clipRect.top)
			{
				// The message is centred horizontally and drawn one text height above the vertical
				// middle of the space below the caption.
				canvas.drawText(errmsg, 
						rt.left + ((rt.width()-txtrt.width())>>1),
						(y + ((rt.bottom - y -txtrt.height()) >> 1)) - txtrt.height() , 
						paint);
			}
		}
		else
		{
			for(int i=0; i<vtItems.size(); i++)
			{
				int h = vtItems.get(i).height(rt.width());
				// Skipped items still advance y, so the items after them land where getHeight
				// counted them.
				if(PaintToolkit.isOutOfRegion(rt.left, y, rt.right, y + h + (fytDrawItem.TextHeight >> 1), clipRect))
				{
					y += h;
					y += (fytDrawItem.TextHeight>>1);
					continue;
				}
				vtItems.get(i).onPaint(canvas, new Rect(rt.left, y, rt.right, y+h), paint, clipRect);
				y += h;
				y += (fytDrawItem.TextHeight>>1);
			}
		}
	}
}
