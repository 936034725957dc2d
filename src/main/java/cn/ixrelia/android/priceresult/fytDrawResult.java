/*
 * Parses an XML stream into a list of chart sections and paints them stacked top to bottom, or
 * paints a status panel instead. setData(InputStream) buffers the stream and parses it with DOM.
 * It hands the first fytdraw element below the document element to setData(Node), which keeps each
 * drawsection child whose own setData returns true. getHeight sums the section heights for a
 * width, with two thirds of the width as the floor, and draw places each section with the same
 * heights. When vtSections is null or strErrMsg is set, draw shows either a retry box, whose
 * bounds are left in btnRect, or a loading text that names caption.
 */
package cn.ixrelia.android.priceresult;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixrelia.fytmobile.toolkit.PaintToolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class fytDrawResult
{
	public String caption;

	public String strErrMsg;
	public String strFileContent;//当前显示的文件内容。保存原来的文件内容以便调试！
	public boolean isError;
	
	private PaintToolkit textPainter;
	/**
	 * Written on each draw of the error state and left unchanged otherwise, so it holds the last
	 * box drawn.
	 */
	public RectF btnRect;
	
	public fytDrawResult()
	{
		caption = "";
		
		btnRect = new RectF();
		
		textPainter = new PaintToolkit();
		strErrMsg = "";
		strFileContent = "";
		isError = false;
	}
	
	/**
	 * isError follows whether err is non-empty; draw also sets it to true whenever it paints the
	 * error box.
	 */
	public void setMsg(String err)
	{
		strErrMsg = err;
		if (err == null || err.length() == 0)
			isError = false;
		else
			isError = true;
	}
	
	Vector<fytDrawSection> vtSections = null;//存储分节点的内容

	public boolean isEmpty()
	{
		return (vtSections == null) ? true : vtSections.isEmpty();
	}
	
	/**
	 * A section whose own setData fails is dropped without failing the whole result. The list is
	 * cleared first, so an exception partway keeps only the earlier sections and returns false.
	 */
	boolean setData(Node node)
	{
		if (vtSections == null)
			vtSections = new Vector<fytDrawSection>();
		else
			vtSections.clear();
		try
		{
			Node root = node.getFirstChild();
			while(root != null)
			{
				if (root.getNodeName().equalsIgnoreCase("drawsection"))//新的图表
				{
					fytDrawSection sec = new fytDrawSection();
					if (sec.setData(root))
						vtSections.add(sec);
				}
				root = root.getNextSibling();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * A null stream clears the sections. The stream is read whole; the parser gets its bytes as
	 * they came, so the declared encoding holds, and strFileContent is them in the default
	 * charset. On a read error the stream is not closed here.
	 */
	public boolean setData(InputStream is)//根据文件内容决定要画哪些图
	{
		strErrMsg = "";
		if (is == null)
		{
			if (vtSections != null)
				vtSections.clear();
			return false;
		}
		
		ByteArrayOutputStream byteBuilder = new ByteArrayOutputStream();
		byte[] byte_buff = new byte[1024];
		InputStream byteStream;
		try 
		{

			while (true) 
			{
				int nByteReaded = is.read(byte_buff);
				if( nByteReaded == -1 )//to the end of document
					break;
				byteBuilder.write(byte_buff,0,nByteReaded);
			}

		
			strFileContent = byteBuilder.toString();
			is.close();

			// The parser reads from an in-memory copy because the original stream has been
			// consumed and closed.
			byteStream = new ByteArrayInputStream(byteBuilder.toByteArray());    
		
		} 
		catch (IOException e)
		{
			strFileContent = "";
			strErrMsg = e.getMessage();
			e.printStackTrace();
			return false;
		} 
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();      
		//禁止解析外部实体
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e) {
			//解析器不支持这些特性时忽略
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder(); 
		
			Document dom = builder.parse(byteStream);
			
			// The search covers descendants of the document element, so a root element that is
			// itself named fytdraw does not match. With no match, or on a parse error, the method
			// returns false and the earlier sections stay.
			NodeList nodes = dom.getDocumentElement().getElementsByTagName("fytdraw");//绘图的根节点
            if (nodes.getLength() > 0)
            {
            	Node root = nodes.item(0);
            	return setData(root);
            }
			
		} 
		catch (Exception e) {
			e.printStackTrace();
			
		}  			
		return false;
	}

	public int getHeight(int width)
	{
		if (vtSections == null || vtSections.isEmpty())
			return width * 2/3;//如果有误，就返回默认的高度
		int h = 0;
		for(int i = 0;i < vtSections.size();i ++)
		{
			h += vtSections.get(i).getHeight(width);
		}
		return Math.max(width * 2/3, h);
	}

	public void draw(Canvas canvas,Rect rt,Paint paint,Rect clipRect)
	{
		paint.setAntiAlias(true);
		if (vtSections != null && (strErrMsg == null || strErrMsg.length() <= 0))
		{
			//将数据合理地按顺序画出来
			int y = rt.top;
			for(int i = 0;i < vtSections.size();i ++)
			{
				int h = vtSections.get(i).getHeight(rt.width());
				if (PaintToolkit.isOutOfRegion(rt.left,y,rt.right,y + h,clipRect))
				{
					y += h;//自己也要不断更新y的坐标
					continue;
				}
				//只画与可见区域相交的节
				if (y > clipRect.top - h)
					vtSections.get(i).onPaint(canvas,new Rect(rt.left,y,rt.right,y + h),paint,clipRect);
				y += h;
			}
		}
		else
		{
			//绘制消息的状态信息，状态包括：正在获取数据；刷新按钮 
			if (strErrMsg != null && strErrMsg.length() > 0)//状态错误，绘制重试按钮。
			{
				String str = "数据获取发生错误，点击重试!";
				paint.setTextSize(fytDrawItem.TextSize);
				Rect rect = new Rect();
				textPainter.getTextBound(str, paint, rect, rt.width());
				//底部留空，上下空齐。画中间的文字和边框。文字支持换行
				int padding = 22;
				int lineWidth = 2;
				int radius = 8;
				int addY = 50;
				RectF rect2 = new RectF();
				// The box wraps the measured text with 22 px padding, centred horizontally and 50
				// px below the vertical centre of rt; the same 50 is passed to
				// textPainter.drawText.
				btnRect.set(rt.left + ((rt.width() - rect.width()) >> 1)-padding,rt.top + addY + ((rt.height() - rect.height()) >> 1)-padding, 
						rt.left + ((rt.width() + rect.width()) >> 1)+padding,rt.top + addY + ((rt.height() + rect.height()) >> 1)+padding);
				rect2.set(btnRect);
				paint.setColor(0xffb2b2b2);
				canvas.drawRoundRect(rect2, radius, radius, paint);
				paint.setColor(Color.WHITE);
				// The white fill, inset 2 px over the grey one, leaves a 2 px grey border.
				rect2.left += lineWidth;
				rect2.top += lineWidth;
				rect2.right -= lineWidth;
				rect2.bottom -= lineWidth;
				canvas.drawRoundRect(rect2, radius, radius, paint);
				paint.setColor(fytDrawItem.CLR_TEXT);
				textPainter.drawText(canvas, paint, str, rt, addY);
				
				isError = true;
			}
			else
			{
				// Shown when there are no sections and no error.
				String str = "正在获取["+caption + "]数据";
				//写文字
				paint.setColor(fytDrawItem.CLR_TEXT);
				paint.setTextSize(fytDrawItem.TextSize);				
				textPainter.drawText(canvas, paint, str, rt, 0);
			}
		}
	}
};
