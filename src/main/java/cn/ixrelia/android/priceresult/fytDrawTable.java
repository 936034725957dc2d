/*
 * Builds a table of string cells from row/col child elements and paints it as a grid of centred
 * text, with a divider under the first row and colours chosen by row, column and sign. setData
 * relies on the base fytDrawItem.setData to fill strMsg. When strMsg is not empty, no rows are
 * read and onPaint shows that message instead. height is what fytDrawSection uses to stack items.
 * onPaint splits the width into equal columns using the first row's cell count.
 */
package cn.ixrelia.android.priceresult;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixrelia.fytmobile.toolkit.PaintToolkit;

import java.util.Vector;

import org.w3c.dom.Node;

public class fytDrawTable extends fytDrawItem {
	Vector<Vector<String>> vtTable = null;
	
	public boolean setData(Node node)
	{
		if(vtTable == null)
			vtTable = new Vector<Vector<String>>();
		else
			vtTable.clear();
		
		if(super.setData(node))
		{
			// A message from the base parse means no rows are read, but true is returned so the
			// section still keeps this item to show the message.
			if(strMsg.length()>0)
				return true;
			try {
				Node n = node.getFirstChild();
				while(n != null)
				{
					if(n.getNodeName().equalsIgnoreCase("row"))
					{
							Vector<String> vt = new Vector<String>();
							Node coln = n.getFirstChild();
							while(coln != null)
							{
								if(coln.getNodeName().equalsIgnoreCase("col"))
								{
									Node subcoln = coln.getFirstChild();
									// An empty col element becomes "", which keeps the later cells
									// in their own columns.
									if(subcoln != null)
										vt.add(subcoln.getNodeValue());
									else
										vt.add("");
								}
								coln = coln.getNextSibling();
							}
							vtTable.add(vt);
					}
					n = n.getNextSibling();
				}
				return true;
			} catch (Exception e) {
				// On failure the rows are dropped and strMsg falls back to a fixed text when the
				// exception has no message; returning false makes fytDrawSection discard this
				// item.
				e.printStackTrace();
				vtTable.clear();

				strMsg = e.getLocalizedMessage();
				if(strMsg == null)
					strMsg = "Invalid Node.";
			}
			
		}
		return false;
	}

	public int height(int w)
	{
		// At least three rows of height are reserved; with TextHeight=20 a row is 26, so 2 rows
		// give 78 and 5 rows give 130.
		int h1 = (int)(TextHeight * 1.3) * 3;
		int h2 = vtTable.size() * (int)(TextHeight * 1.3);
		return Math.max(h1, h2);
	}
	
	public void onPaint(Canvas canvas, Rect rt, Paint paint, Rect clipRect)
	{
		if(strMsg != null && strMsg.length()>0)
		{
			drawMsg(canvas, rt, paint, clipRect);
		}
		else
		{
			RectF tmpRect = new RectF();
			paint.setTextSize(TextSize);
			
			float frowheight = (float)(TextHeight * 1.3);
			// Four columns are assumed unless the first row has cells; one TextHeight of width is
			// kept out of the split.
			float fcolwidth = (rt.width()-TextHeight)/4;
			if(vtTable.isEmpty() == false && vtTable.get(0).isEmpty() == false)
				fcolwidth = (rt.width()-TextHeight)/vtTable.get(0).size();
			
			paint.setStrokeWidth(1f);
			for(int i=0; i<vtTable.size(); i++)
			{
				Rect txtrt = new Rect();
				for(int j=0; j<vtTable.get(i).size(); j++)
				{
					String txt = vtTable.get(i).get(j);
					if(txt == null || txt.length()==0)
						continue;
					
					paint.getTextBounds(txt, 0, txt.length(), txtrt);

					if(i==0)
					{
						// The divider under row 0 is redrawn for each non-empty header cell: a
						// line in CLR_LINE with a white line one pixel below it, both clamped to
						// the clip.
						paint.setColor(CLR_LINE);
						tmpRect.set(rt.left+10, rt.top + frowheight + 1, rt.right-10, rt.top + frowheight + 2);
						PaintToolkit.getLimitedRect(tmpRect, tmpRect, clipRect);
						canvas.drawRect(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, paint);
						paint.setColor(Color.WHITE);
						tmpRect.set(rt.left+10, rt.top + frowheight + 2, rt.right-10, rt.top + frowheight + 3);
						PaintToolkit.getLimitedRect(tmpRect, tmpRect, clipRect);
						canvas.drawRect(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, paint);
						paint.setColor(CLR_TEXT);
					}
					else
					{
						if(j==0)
						{
							// In the first column, row 1 gets the supply colour and every later
							// row gets the demand colour.
							if(i==1)
								paint.setColor(CLR_SUPPLY);
							else
								paint.setColor(CLR_DEMAND);
						}
						else if(j==1)
						{
							paint.setColor(CLR_TEXT);
						}
						else
						{
							// From the third column on, the colour follows the sign prefix, e.g.
							// "+3%" uses CLR_INC and "-2%" uses CLR_DEC.
							if(txt.charAt(0) == '+')
								paint.setColor(CLR_INC);
							else if(txt.charAt(0) == '-')
								paint.setColor(CLR_DEC);
							else
								paint.setColor(CLR_TEXT);
						}
					}

					
					float x = rt.left + j*fcolwidth + (fcolwidth-txtrt.width())/2f;
					float y = rt.top + i*frowheight + (frowheight-txtrt.height())/2f + txtrt.height();
					// Cells whose text lies fully outside the clip horizontally, or more than a
					// row beyond it vertically, are skipped.
					if(x>=clipRect.right || x<=clipRect.left-txtrt.width() || 
							y<=clipRect.top-frowheight || y>=clipRect.bottom+frowheight)
					{
						continue;
					}
					
					canvas.drawText(txt,x,y,paint);

					
				}
			}
		}
	}

}
