/*
 * Holds one bookmark's fields and converts it to and from a flat string for preference storage.
 * toString writes fifteen fields in a fixed order, each ended by "[}", and resolveFromString reads
 * them back by position. The information list and the addition map sit inside single fields, with
 * "/" between items and "[%%%]" between an addition key and its value. toHttpName and the label
 * converters build display text from the same fields, and mirror copies a structure through a
 * round trip of its string form.
 */
package com.ixrelia.fytmobile.fytsettings.Bookmark;

import java.util.HashMap;
import java.util.Vector;

public class BookmarkStructure
{
	public Type type = Type.Business;
	public String productType = null;
	public BookmarkType bookmarkType = BookmarkType.Normal;
	public SupplyClass supply = SupplyClass.Total_price;
	public String title = null;
	public String cityCode = null;
	public String region = null;
	public String name = null;
	public String lat = null;
	public String lot = null;
	public String sizeLimit = null;
	
	/**
	 * Field terminator of the flat form. No text field may contain it, or every later field shifts
	 * position when read back.
	 */
	protected static final String sprite = "[}";
	/**
	 * Separator between items of information and between addition entries; an item that contains
	 * it splits in two when read back.
	 */
	protected static final String spriteInside = "/";
	protected static final String spriteAddKey = "[%%%]";
	
	public String content = null;
	
	/**
	 * -1 means no distance; toHttpName labels only values above zero.
	 */
	public int distance = -1;
	public Vector<String> information = new Vector<String>();
	public String param = null;
	public HashMap<String, String> addition = new HashMap<String, String>();
	
	/**
	 * 
	 * be sure to check the existence of information and addition, which maybe
	 * empty
	 */
	public static BookmarkStructure resolveFromString(String value)
	{
		// Returns null for null or empty input. Fields are assigned by their position among the
		// "[}" terminators: text after the last terminator is ignored, and a string with fewer
		// fields leaves the rest at their defaults. Any exception, such as a non-numeric distance
		// or an unknown enum name, makes the whole result null.
		if (value == null || value.length() == 0)
			return null;
		
		BookmarkStructure data = new BookmarkStructure() ;
		
		int splen = sprite.length();
		int index = 0;
		int begin = 0;
		int index_content = 0;
		
		try
		{
			index_content = 0;
			begin = 0;
			
			boolean flag = true;
			while (flag)
			{
				// Trace for "Business[}Normal[}Total_price[}": the first match is at index 8,
				// which gives content "Business" and moves begin to 10; the next match at 16 gives
				// "Normal"; only the first three fields are set.
				index = value.indexOf(sprite, begin);
				if (index == -1)
				{
					break;
				}
				
				String content = value.substring(begin, index);
				
				switch (index_content)
				{
				case 0:// type
					data.type = data.resolveType(content);
					break;
				case 1:// bookmark type
					// An empty field gives null here, whereas an empty type falls back to
					// Business.
					data.bookmarkType = data.resolveBookmarkType(content);
					break;
				case 2:// supply
					data.supply = data.resolveSupplyType(content);
					break;
				case 3:// title
					data.title = content;
					break;
				case 4:// Project type
					data.productType = content;
					break;
				case 5:// city
					data.cityCode = content;
					break;
				case 6:// region
					data.region = content;
					break;
				case 7:// name
					data.name = content;
					break;
				case 8:// lat
					data.lat = content;
					break;
				case 9:// lot
					data.lot = content;
					break;
				case 10:// distance
					data.distance = Integer.parseInt(content);
					break;
				case 11:// size_limit
					data.sizeLimit = content;
					break;
				// An empty field makes resolveInsidePart return null, so information becomes null
				// rather than an empty Vector.
				case 12:// information
					if (data.information != null)
						data.information.clear();
					data.information = null;
					data.information = data.resolveInsidePart(content);
					break;
				case 13:// param
					data.param = content;
					break;
				// resolveAdditionPart never returns null, so addition is at least an empty map
				// after this field.
				case 14:// addition
					if (data.addition != null)
						data.addition.clear();
					data.addition = null;
					data.addition = data.resolveAdditionPart(content);
					
					break;
				}
				
				begin = index + splen;
				index_content++;
			}// end while
			
		}
		catch (Exception e)
		{
			data = null;
			e.printStackTrace();
		}
		
		return data;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Writes the fields in the order resolveFromString expects, with null strings as empty fields.
	 * The terminator after addition lets the parser read that last field, since parsing stops when
	 * no terminator follows.
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(type.toString());
		sb.append(sprite);
		sb.append(bookmarkType.toString());
		sb.append(sprite);
		sb.append(supply.toString());
		sb.append(sprite);
		
		if (title != null)
			sb.append(title);
		sb.append(sprite);
		
		if (productType != null)
			sb.append(productType);
		sb.append(sprite);
		
		if (cityCode != null)
			sb.append(cityCode);
		sb.append(sprite);
		
		if (region != null)
			sb.append(region);
		sb.append(sprite);
		
		if (name != null)
			sb.append(name);
		sb.append(sprite);
		
		if (lat != null)
			sb.append(lat);
		sb.append(sprite);
		
		if (lot != null)
			sb.append(lot);
		sb.append(sprite);
		
		sb.append(String.valueOf(distance));
		sb.append(sprite);
		
		if (sizeLimit != null)
			sb.append(sizeLimit);
		sb.append(sprite);
		
		if (information != null)
		{
			for (String str : information)
			{
				sb.append(str);
				sb.append(spriteInside);
			}
		}
		sb.append(sprite);
		
		if (param != null)
			sb.append(param);
		sb.append(sprite);
		
		if (addition != null)
		{
			StringBuffer sb_tmp = new StringBuffer();
			// HashMap iteration order is unspecified, so equal maps may be written in different
			// orders.
			for (String key : addition.keySet())
			{
				sb_tmp.append(key);
				sb_tmp.append(spriteAddKey);
				
				String value = addition.get(key);
				sb_tmp.append(value);
				
				sb_tmp.append(spriteInside);
			}
			sb.append(sb_tmp.toString());
		}
		sb.append(sprite);
		
		return sb.toString();
	}
	
	public void setSizeLimit(String size_limit)
	{
		sizeLimit = size_limit;
	}
	
	/**
	 * Same layout without the addition field, giving fourteen terminators; parsing it leaves
	 * addition as the default empty map.
	 */
	public String toStringExceptAddition()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(type.toString());
		sb.append(sprite);
		sb.append(bookmarkType.toString());
		sb.append(sprite);
		sb.append(supply.toString());
		sb.append(sprite);
		
		if (title != null)
			sb.append(title);
		sb.append(sprite);
		
		if (productType != null)
			sb.append(productType);
		sb.append(sprite);
		
		if (cityCode != null)
			sb.append(cityCode);
		sb.append(sprite);
		
		if (region != null)
			sb.append(region);
		sb.append(sprite);
		
		if (name != null)
			sb.append(name);
		sb.append(sprite);
		
		if (lat != null)
			sb.append(lat);
		sb.append(sprite);
		
		if (lot != null)
			sb.append(lot);
		sb.append(sprite);
		
		sb.append(String.valueOf(distance));
		sb.append(sprite);
		
		if (sizeLimit != null)
			sb.append(sizeLimit);
		sb.append(sprite);
		
		if (information != null)
		{
			for (String str : information)
			{
				sb.append(str);
				sb.append(spriteInside);
			}
		}
		sb.append(sprite);
		
		if (param != null)
			sb.append(param);
		sb.append(sprite);
		
		return sb.toString();
	}
	
	/**
	 * seperator is a regular expression for String.replaceAll, so characters such as "." or "|"
	 * must be escaped. For example, "a,b" with "," becomes "a/b" and then the items "a" and "b".
	 * Null text or a null or empty separator leaves information unchanged.
	 */
	public void setInformationByString(String informationStr, String seperator)
	{
		if (informationStr == null || seperator == null
				|| seperator.length() == 0)
			return;
		
		String str = informationStr.replaceAll(seperator, spriteInside);
		if (information != null)
			information.clear();
		else
			information = new Vector<String>();
		
		Vector<String> parts = resolveInsidePart(str);
		if (parts != null)
			information.addAll(parts);
	}
	
	public void setDistance(int distance)
	{
		this.distance = distance;
	}
	
	public void addInformation(String info)
	{
		if (info != null)
		{
			if (information == null)
			{
				information = new Vector<String>();
			}
			information.add(info);
		}
	}
	
	public void setCityCode(String cityCode)
	{
		this.cityCode = cityCode;
	}
	
	/**
	 * Copies the entries into the existing map instead of keeping the caller's map.
	 */
	public void setAddition(HashMap<String, String> addition)
	{
		if (this.addition != null)
			this.addition.clear();
		
		if (addition != null)
		{
			this.addition.putAll(addition);
		}
	}
	
	public void addAddition(String key, String value)
	{
		if (key == null || value == null)
			return;
		
		if (this.addition == null)
		{
			this.addition = new HashMap<String, String>();
		}
		
		this.addition.put(key, value);
	}
	
	/**
	 * Empty input defaults to Business. valueOf throws IllegalArgumentException for a name that is
	 * not a constant, which resolveFromString turns into a null result.
	 */
	public Type resolveType(String str)
	{
		if (str == null || str.length() == 0)
			return Type.Business;
		
		return Type.valueOf(str);
	}
	
	public BookmarkType resolveBookmarkType(String str)
	{
		if (str == null || str.length() == 0)
			return null;
		
		return BookmarkType.valueOf(str);
	}
	
	public SupplyClass resolveSupplyType(String str)
	{
		if (str == null || str.length() == 0)
			return null;
		
		return SupplyClass.valueOf(str);
	}
	
	/**
	 * Splits on "/" after appending one if the string does not already end with it, so "a/b" and
	 * "a/b/" both give ["a","b"], while "a//b" gives ["a","","b"]. Returns null for null or empty
	 * input.
	 */
	public Vector<String> resolveInsidePart(String str)
	{
		if (str == null || str.length() == 0)
			return null;
		
		Vector<String> vec = new Vector<String>();
		String string = str;
		if (string.lastIndexOf(spriteInside)
				+ spriteInside.length() < string.length())
			string = string + spriteInside;
		
		int splen = spriteInside.length();// 查找分隔符时增长的长度
		int index = 0;
		int begin = 0;
		
		boolean flag = true;
		while (flag)
		{
			index = string.indexOf(spriteInside, begin);
			if (index == -1)
			{
				break;
			}
			
			// begin + splen - 1 equals begin because splen is 1.
			String content = string
					.substring(begin + splen - 1, index);
			vec.add(content);
			
			begin = index + splen;
		}
		
		return vec;
	}
	
	/**
	 * Each item is split at its first "[%%%]"; items without it are dropped, and a later duplicate
	 * key overwrites an earlier one. For example, "k[%%%]v/" gives {k=v}.
	 */
	public HashMap<String, String> resolveAdditionPart(String str)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		
		if (str == null || str.length() == 0)
			return map;
		
		Vector<String> vec = resolveInsidePart(str);
		if (vec == null)
			return map;
		
		int splen = spriteAddKey.length();// 查找分隔符时增长的长度
		int index = 0;
		for (String str_tmp : vec)
		{
			index = str_tmp.indexOf(spriteAddKey);
			if (index == -1)
				continue;
			
			String key = str_tmp.substring(0, index);
			String value = str_tmp.substring(index + splen);
			
			map.put(key, value);
		}
		
		return map;
	}
	
	public void setRegion(String region)
	{
		this.region = region;
	}
	
	public void setLocation(String lat, String lot)
	{
		this.lat = lat;
		this.lot = lot;
	}
	
	public void setType(Type type)
	{
		if (type == null)
			return;
		
		this.type = type;
	}
	
	public void setBookmarkType(BookmarkType bookmarkType)
	{
		if (bookmarkType == null)
			return;
		
		this.bookmarkType = bookmarkType;
	}
	
	public void setProjectType(String type)
	{
		this.productType = type;
	}
	
	public void setParam(String param)
	{
		this.param = param;
	}
	
	public void setSupplyType(SupplyClass supply)
	{
		if (supply == null)
			return;
		
		this.supply = supply;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so collection methods such as
	 * ArrayList.remove still match by identity. It compares type, bookmarkType, supply, param,
	 * information and addition only, treating two nulls as equal and null against non-null as
	 * different.
	 */
	public boolean equals(BookmarkStructure struct)
	{
		if (struct == null)
			return false;
		
		return this.type == struct.type
				&& this.bookmarkType == struct.bookmarkType
				&& this.supply == struct.supply
				&& ((param == null || struct.param == null) ? param == struct.param
						: param.equals(struct.param))
				&& ((information == null || struct.information == null) ? information == struct.information
						: information.equals(struct.information))
				&& ((addition == null || struct.addition == null) ? addition == struct.addition
						: addition.equals(struct.addition));
	}
	
	/**
	 * Gps_Guide bookmarks are named by title alone. Other kinds get space-separated parts: type
	 * label, product type and city, then either "GPS" with lot and lat joined by a comma (for
	 * Gps_Analyze) or region and name, then distance, size limit and supply label. A missing part
	 * becomes two spaces, except region, which gets a fixed placeholder.
	 */
	public String toHttpName()
	{
		String result = "";
		if (bookmarkType == BookmarkType.Gps_Guide)
		{
			result = this.title;
			return result;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(convertTypeToCHS(this.type) + " ");
		
		if (this.productType != null && this.productType.length() != 0)
			sb.append(this.productType + " ");
		else
			sb.append("  ");
		
		if (this.cityCode != null && this.cityCode.length() != 0)
			sb.append(this.cityCode + " ");
		else
			sb.append("  ");
		
		if (this.bookmarkType == BookmarkType.Gps_Analyze)
		{
			sb.append("GPS ");
			if (this.lot != null && this.lot.length() != 0 && this.lat != null && this.lat.length() != 0)
				sb.append(this.lot + "," + this.lat + " ");
			else
				sb.append("  ");
		}
		else
		{
			if (this.region != null && this.region.length() != 0)
				sb.append(this.region + " ");
			else
			    sb.append("不限 ");
			if (this.name != null && this.name.length() != 0)
				sb.append(this.name + " ");
			else
				sb.append("  ");
		}
		if (this.distance > 0)
		{
			// Distances from 1000 up are shown in whole kilometres by integer division, so 1500
			// gives 1km, while 999 stays 999m.
			if (this.distance > 999)
			{
				sb.append("周边"
						+ String.valueOf(this.distance / 1000) + "km ");
				
			}
			else
			{
				sb.append("周边" + String.valueOf(this.distance) + "m ");
			}
		}
		else
			sb.append("  ");
		
		if (this.sizeLimit != null && this.sizeLimit.length() > 0)
			sb.append(this.sizeLimit + " ");
		else
			sb.append("  ");
		
		sb.append(convertSupplyClassToCHS(this.supply) + " ");
		
		result = sb.toString();
		return result;
	}
	
	/**
	 * Only the rent label maps to Rent; null and any other text map to Business.
	 */
	public static Type ConvertTypeFromCHS(String name)
	{
		if (name == null)
		{
			return Type.Business;
		}
		else if (name.equals("租赁"))
		{
			return Type.Rent;
		}
		else
		{
			return Type.Business;
		}
	}
	
	public static String convertTypeToCHS(Type type)
	{
		return type == Type.Business ? "买卖" : "租赁";
	}
	
	/**
	 * Inverse of convertSupplyClassToCHS; null or unmatched text gives unknown.
	 */
	public static SupplyClass convertSupplyClassFromCHS(String name)
	{
		if (name == null)
		{
			return SupplyClass.unknown;
		}
		
		if (name.equals("总价"))
		{
			return SupplyClass.Total_price;
		}
		else if (name.equals("单价"))
		{
			return SupplyClass.Signle_price;
		}
		else if (name.equals("户型面积"))
		{
			return SupplyClass.House_area;
		}
		else if (name.equals("产品类型"))
		{
			return SupplyClass.Procuct_type;
		}
		else if (name.equals("区域"))
		{
			return SupplyClass.Area_analyze;
		}
		else if (name.equals("供给量"))
		{
			return SupplyClass.Supply;
		}
		else
		{
			return SupplyClass.unknown;
		}
	}
	
	/**
	 * unknown and null map to a single space, which convertSupplyClassFromCHS turns back into
	 * unknown. BookMarkSettings uses this label as the lookup key into its result values.
	 */
	public static String convertSupplyClassToCHS(SupplyClass supply)
	{
		return supply == SupplyClass.Total_price ? "总价"
				: supply == SupplyClass.Signle_price ? "单价"
						: supply == SupplyClass.House_area ? "户型面积"
								: supply == SupplyClass.Procuct_type ? "产品类型"
										: supply == SupplyClass.Area_analyze ? "区域"
												: supply == SupplyClass.Supply ? "供给量"
														: " ";
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public static enum Type
	{
		Business, Rent
	}
	
	public static enum BookmarkType
	{
		Normal, Gps_Guide, Gps_Analyze
	}

	public static enum SupplyClass
	{
		Total_price, Signle_price, House_area, Procuct_type, Area_analyze, Supply, unknown
	}
	
	/**
	 * Ignores this instance and returns a new structure parsed from struct's string form. Content
	 * is therefore not copied, and a parse failure returns null.
	 */
	public BookmarkStructure mirror(BookmarkStructure struct)
	{
		if (struct == null)
			return null;
		
		return resolveFromString(struct.toString());
	}
}
