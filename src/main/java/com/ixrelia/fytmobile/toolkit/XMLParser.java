/*
 * Turns XML strings into the app's bean objects using a pull parser. Each parse method walks the
 * string held since construction and creates its result at START_DOCUMENT. It then fills that
 * result from start and end tags. On any exception it returns null and drops whatever was read
 * before the failure. The methods are independent and can be called in any order on one instance,
 * and a static helper reads one attribute from a DOM node.
 */
package com.ixrelia.fytmobile.toolkit;

import com.ixrelia.fytmobile.beans.CityListBean;
import com.ixrelia.fytmobile.beans.FytUpdateBean;
import com.ixrelia.fytmobile.beans.HousePriceChartBean;
import com.ixrelia.fytmobile.beans.MenuItemBean;

import java.io.StringReader;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
	String strParseData = "";
	public XMLParser(String data)
	{
		strParseData = data;
	}
	
	/**
	 * 
	 * 解析城市列表数据
	 */
	public CityListBean parseCityList()
	{
		// Expects province elements that contain city elements, which in turn contain area
		// elements, each carrying name and jm attributes.
		CityListBean citylistBean = null;
		if((strParseData == null) || (strParseData.length() < 0)) 
			return citylistBean;
		
		String[] strNodeName = new String[3];
		strNodeName[0] = "province";
		strNodeName[1] = "city";
		strNodeName[2] = "area";
		
		String[] strAttribute = new String[2];
		strAttribute[0] = "name";
		strAttribute[1] = "jm";
		
		ArrayList<String> CityList = null;
		ArrayList<String> DistrictList = null;
		String strCurrProvinceName = null;
		String strCurrCityName = null;
		String strCurrDistrictName = null;
		
		String strCurrNodeName = null;
		int eventType = 0;
		
		try 
		{
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = pullParserFactory.newPullParser();
			
			if(xmlParser != null) 
			{
				xmlParser.setInput(new StringReader(strParseData));
				eventType = xmlParser.getEventType(); 
				
				while(eventType != XmlPullParser.END_DOCUMENT) 
				{ 
					switch(eventType) 
					{ 
						case XmlPullParser.START_DOCUMENT:
							// The bean exists from the first event, so the tag handlers below can
							// add to it directly.
							citylistBean = new CityListBean();
							break;
							
						case XmlPullParser.START_TAG: 
							strCurrNodeName = xmlParser.getName().trim();
							
							if(strCurrNodeName.equals(strNodeName[0]))		// 省份
							{  
								strCurrProvinceName = xmlParser.getAttributeValue(null, strAttribute[0]);
								// Each province starts a fresh city list, which its end tag later
								// stores under the province name.
								citylistBean.ProvinceList.add(strCurrProvinceName);
								CityList = new ArrayList<String>(); 
							}
							else if(strCurrNodeName.equals(strNodeName[1]))	// 城市
							{ 
								strCurrCityName = xmlParser.getAttributeValue(null, strAttribute[0]);
								// Cities must sit inside a province: a city before any province
								// leaves CityList null, so the add throws and the whole result
								// becomes null.
								CityList.add(strCurrCityName);
								// Maps the city's name attribute to its jm attribute.
								citylistBean.CityCodeMap.put(xmlParser.getAttributeValue(null, strAttribute[0])
										, xmlParser.getAttributeValue(null, strAttribute[1]));
								DistrictList = new ArrayList<String>(); 
							}
							else if(strCurrNodeName.equals(strNodeName[2])) // 区域
							{ 
								strCurrDistrictName = xmlParser.getAttributeValue(null, strAttribute[0]);
								DistrictList.add(strCurrDistrictName);
								// Keys join city and district names with no separator: city "Foo"
								// with area "Bar" gives "FooBar", so different pairs that
								// concatenate alike share one key.
								citylistBean.DistrictCodeMap.put(strCurrCityName + strCurrDistrictName
										, xmlParser.getAttributeValue(null, strAttribute[1]));
							} 
							break; 
							
						case XmlPullParser.END_TAG: 
							strCurrNodeName = xmlParser.getName().trim();
							
							if(strCurrNodeName.equals(strNodeName[0]))		// 省份
							{ 
								// Stores the list object itself, which is complete by now because
								// every city of this province came before its end tag.
								citylistBean.CityListMap.put(strCurrProvinceName, CityList);
							}
							else if(strCurrNodeName.equals(strNodeName[1])) // 城市
							{ 
								citylistBean.DistrictListMap.put(strCurrCityName, DistrictList);
							} 
							break; 
					} 
					
					eventType = xmlParser.next(); 
				} 
			}
		} 
		catch (Exception e) 
		{ 
			citylistBean = null;
			e.printStackTrace();
		} 
		
		return citylistBean;
	}
	
	/**
	 * 
	 * 解析房价走势图
	 */
	public ArrayList<HousePriceChartBean> parseHousePriceChart()
	{
		// Expects a resultlist element whose attributes give overall figures, followed by city
		// elements with cityname, unitprice, monthrise and yearrise children. Returns one bean per
		// city.
		ArrayList<HousePriceChartBean> houseChartList = null;
		if((strParseData == null) || (strParseData.length() < 0)) 
			return houseChartList;
		
		HousePriceChartBean housePriceInfo = null;
		
		String[] strNodeName = new String[7];
		strNodeName[0] = "resultlist";
		strNodeName[1] = "city";
		strNodeName[2] = "cityname";
		strNodeName[3] = "unitprice";
		strNodeName[4] = "monthrise";
		strNodeName[5] = "yearrise";
		strNodeName[6] = "unit";
		
		String strCurrNodeName = null;
		int eventType = 0;
		
		try 
		{
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = pullParserFactory.newPullParser();
			
			if(xmlParser != null) 
			{
				xmlParser.setInput(new StringReader(strParseData));
				eventType = xmlParser.getEventType(); 
				
				while(eventType != XmlPullParser.END_DOCUMENT) 
				{ 
					switch(eventType) 
					{ 
						case XmlPullParser.START_DOCUMENT:
							houseChartList = new ArrayList<HousePriceChartBean>();
							break;
							
						case XmlPullParser.START_TAG: 
							strCurrNodeName = xmlParser.getName().trim();
							
							if(strCurrNodeName.equals(strNodeName[0]))
							{  
								// The overall figures go into static fields of
								// HousePriceChartBean, so they are shared by every bean and
								// overwritten by each parse.
								HousePriceChartBean.strCityName_s = xmlParser.getAttributeValue(null, strNodeName[2]);
								HousePriceChartBean.strUnitpPrice_s = xmlParser.getAttributeValue(null, strNodeName[3]);
								HousePriceChartBean.strMothRise_s = xmlParser.getAttributeValue(null, strNodeName[4]);
								HousePriceChartBean.strYearRise_s = xmlParser.getAttributeValue(null, strNodeName[5]);
								HousePriceChartBean.strUnit_s = xmlParser.getAttributeValue(null, strNodeName[6]);
							} 
							else if(strCurrNodeName.equals(strNodeName[1])) 
							{
								// A new bean per city: its children fill it, and the city end tag
								// appends it.
								housePriceInfo = new HousePriceChartBean();
							}
							else if(strCurrNodeName.equals(strNodeName[2])) 
							{
								// nextText leaves the parser on this element's end tag, so the
								// switch never sees that end tag and next() moves on to the
								// following event.
								housePriceInfo.strCityName = xmlParser.nextText();
							}
							else if(strCurrNodeName.equals(strNodeName[3])) 
							{
								housePriceInfo.strUnitpPrice = xmlParser.nextText();
							}
							else if(strCurrNodeName.equals(strNodeName[4])) 
							{
								housePriceInfo.strMothRise = xmlParser.nextText();
							}
							else if(strCurrNodeName.equals(strNodeName[5])) 
							{
								housePriceInfo.strYearRise = xmlParser.nextText();
							}
							
							break; 
							
						case XmlPullParser.END_TAG: 
							strCurrNodeName = xmlParser.getName().trim();
							
							if(strCurrNodeName.equals(strNodeName[1])) 
							{ 
								// Appends the bean created at this city's start tag. A city with
								// no children adds a bean with nothing set here.
								houseChartList.add(housePriceInfo);
							} 
							break; 
					} 
					
					eventType = xmlParser.next(); 
				} 
			}
		} 
		catch (Exception e) 
		{ 
			houseChartList = null;
			e.printStackTrace();
		} 
		
		return houseChartList;
	}
	
	/**
	 * 
	 * 解析主菜单数据
	 */
	public MenuItemBean parseMenuItem()
	{
		// Expects menuitem elements with type, title and imgurl children. Each finished menuitem
		// goes into the sale lists when its type is 出售 and into the rent lists otherwise.
		MenuItemBean menuitem = null;
		if((strParseData == null) || (strParseData.length() < 0)) 
			return menuitem;
		
		String[] strNodeName = {"type", "title", "imgurl", "menuitem"};
		String[] strTypeArray = {"出售", "出租"};
		String strCurrNodeName = null;
		int eventType = 0;
		// These hold the last values seen and are not reset per menuitem, so a menuitem missing a
		// child reuses the previous item's value.
		String strType = "";
		String strTitle = "";
		String strImgUrl = "";
		
		try 
		{
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = pullParserFactory.newPullParser();
			
			if(xmlParser != null) 
			{
				xmlParser.setInput(new StringReader(strParseData));
				eventType = xmlParser.getEventType(); 
				
				while(eventType != XmlPullParser.END_DOCUMENT) 
				{ 
					switch(eventType) 
					{ 
						case XmlPullParser.START_DOCUMENT:
							menuitem = new MenuItemBean();
							break;
							
						case XmlPullParser.START_TAG: 
							strCurrNodeName = xmlParser.getName().trim();
							
							if(strCurrNodeName.equals(strNodeName[0]))
							{  
								strType = xmlParser.nextText();
							} 
							else if(strCurrNodeName.equals(strNodeName[1])) 
							{
								strTitle = xmlParser.nextText();
							}
							else if(strCurrNodeName.equals(strNodeName[2])) 
							{
								strImgUrl = xmlParser.nextText();
							}
							
							break; 
							
						case XmlPullParser.END_TAG: 
							strCurrNodeName = xmlParser.getName();
							
							if(strCurrNodeName.equals(strNodeName[3])) 
							{	
								// Any type other than the first entry, including an empty one or
								// 出租, is filed under Rent.
								if(strType.equals(strTypeArray[0]))
								{
									menuitem.BusinessCaption.add(strTitle);
									// Titles key the image map, so a repeated title keeps the last
									// URL while the caption list gets that title twice.
									menuitem.Business.put(strTitle, strImgUrl);
								}
								else
								{
									menuitem.RentCaption.add(strTitle);
									menuitem.Rent.put(strTitle, strImgUrl);
								}
							} 
							break; 
					} 
					
					eventType = xmlParser.next(); 
				} 
			}
		} 
		catch (Exception e) 
		{ 
			menuitem = null;
			e.printStackTrace();
		} 
		
		return menuitem;
	}

	/**************************************************************************************
	 * parseUpdateInfo:解析更新信息
	 */
	public FytUpdateBean parseUpdateInfo()
	{
		// Reads the build, version, updatetime, updateurl and message text wherever those elements
		// appear. A repeated element overwrites the earlier value, and a document with none of
		// them still yields a bean with nothing set here.
		FytUpdateBean updatebean = null;
		if((strParseData == null) || (strParseData.length() < 0)) 
			return updatebean;
		
		String[] strNodeName = {"build", "version", "updatetime", "updateurl", "message"};
		String strCurrNodeName = null;
		int eventType = 0;
		
		try 
		{
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = pullParserFactory.newPullParser();
			
			if(xmlParser != null) 
			{
				xmlParser.setInput(new StringReader(strParseData));
				eventType = xmlParser.getEventType(); 
				
				while(eventType != XmlPullParser.END_DOCUMENT) 
				{ 
					// No end tag matters for this bean, so there is no END_TAG case.
					switch(eventType) 
					{ 
						case XmlPullParser.START_DOCUMENT:
							updatebean = new FytUpdateBean();
							break;
							
						case XmlPullParser.START_TAG: 
							strCurrNodeName = xmlParser.getName().trim();
							
							if(strCurrNodeName.equals(strNodeName[0]))
							{  
								updatebean.build = xmlParser.nextText();
							} 
							else if(strCurrNodeName.equals(strNodeName[1])) 
							{
								updatebean.version = xmlParser.nextText();
							}
							else if(strCurrNodeName.equals(strNodeName[2])) 
							{
								updatebean.updatetime = xmlParser.nextText();
							}
							else if(strCurrNodeName.equals(strNodeName[3])) 
							{
								updatebean.updateurl = xmlParser.nextText();
							}
							else if(strCurrNodeName.equals(strNodeName[4])) 
							{
								// The message element feeds description, which notifyUpdate
								// appends to its prompt.
								updatebean.description = xmlParser.nextText();
							}
							break; 
					} 
					
					eventType = xmlParser.next(); 
				} 
			}
		} 
		catch (Exception e) 
		{ 
			updatebean = null;
			e.printStackTrace();
		} 
		
		return updatebean;
	}

	/******************************************************************************************
	 * getAttrabuteValue:从指定的key节点上获取其属性值
	 */
	public static String getAttrabuteValue(String key, Node node)
	{
		// Returns null when key or node is null, when the node has no attribute map (DOM gives
		// none for non-element nodes), or when the attribute is absent.
		if( key == null || node == null)
		{
			return null;
		}
		String retVal = null;
		NamedNodeMap attr = node.getAttributes();
		if(attr != null)
		{
			Node namedNode = attr.getNamedItem(key);
			if(namedNode != null)
			{
				retVal = namedNode.getNodeValue();
			}
		}
		return retVal;
		
	}
}
