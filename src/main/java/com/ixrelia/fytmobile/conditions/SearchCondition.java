/*
 * Collects optional house-search filters in a mutable object and turns them into a URL query
 * string. Instances come only from createCondition, which rejects a null type. Callers then use
 * the setters in any order and call toHtmlGetParamString last. Numeric filters use -1, or any
 * value not above zero, to mean unset, and such filters are left out of the query. The condition
 * type decides which groups of parameters are written.
 */
package com.ixrelia.fytmobile.conditions;

import java.net.URLEncoder;

public class SearchCondition {
	/**
	 * Listing source. toHtmlGetParamString maps PERSONAL, INTRO and DEVLOPMENT to offer=0, 1 and
	 * 2, and does so only for TYPE_ERSHOUFANG and TYPE_ZUFANG.
	 */
	public static enum SOURCE_TYPE {
		PERSONAL, //个人
		INTRO, //经纪人
		DEVLOPMENT //开发商
	}
	
	/**
	 * Selects which parameters toHtmlGetParamString writes. TYPE_ZHONGJIE drops the price range.
	 * Only TYPE_ERSHOUFANG and TYPE_ZUFANG get the room count, villa, floor, source and leasecode
	 * parameters.
	 */
	public static enum CONDITION_TYPE {
		TYPE_ERSHOUFANG,
		TYPE_ZUFANG,
		TYPE_XIAOQU,
		TYPE_ZHONGJIE
	}
	
	/**
	 * Values for setBuildingType. Each one is sent URL-encoded as the producttype parameter.
	 */
	public static final String BUILD_TYPE_BINGUAN = "ht";
	public static final String BUILD_TYPE_DIMING = "dm";
	public static final String BUILD_TYPE_FUWU = "se";
	public static final String BUILD_TYPE_GONGGONG = "gz";
	public static final String BUILD_TYPE_JIAOYU = "ed";
	public static final String BUILD_TYPE_LOUPAN = "pa";
	public static final String BUILD_TYPE_MATOU = "cz";
	public static final String BUILD_TYPE_QITA = "ot";
	public static final String BUILD_TYPE_SHANGPU = "22";
	public static final String BUILD_TYPE_SHANGYE = "sa";
	public static final String BUILD_TYPE_XIEZILOU = "21";
	public static final String BUILD_TYPE_YILIAO = "hp";
	public static final String BUILD_TYPE_YULE = "rg";
	public static final String BUILD_TYPE_ZHUZHAI = "11";
	
	/**
	 * Private, so instances are made only through createCondition.
	 */
	private SearchCondition() {}
	
	/**
	 * Fallback type. createCondition always replaces it with a non-null type, and setType never
	 * sets it to null.
	 */
	private CONDITION_TYPE type = CONDITION_TYPE.TYPE_XIAOQU;
	
	private SearchCondition.SOURCE_TYPE sourceType = null;
	
	/**
	 * 房屋类型编码值，格式如下：
	 * 11：住宅，21：写字楼，22：商铺
	 */
	public String buildingType = null;
	
	/**
	 * 价格（租赁时单位为元/月，出售时单位为万）；-1 表示取值不限制（无限制时，无需在URL中增加该参数）
	 */
	private int lowPrice = -1;
	private int highPrice = -1;
	
	/**
	 * 户型面积（㎡）
	 */
	private int lowSize = -1;
	private int highSize = -1;
	
	/**
	 * 户型室数：取值不限制时该值为-1，否则为实际数量。
	 * （租赁和二手房时支持）
	 */
	private byte roomCount = -1;
	
	/**
	 * 是否只显示别墅，true：只显示，false：不显示
	 * （租赁和二手房时支持）
	 */
	private boolean isVilla = false;
	
	/**
	 * 是否为合租，true：合租，false：整租
	 * （租赁和二手房出租时支持）
	 */
	private boolean isCompanyRange = false;
	
	/**
	 * 楼层，取值不限制时该值为-1，否则为实际数量。（租赁和二手房时支持）
	 */
	private short lowFloor = -1;
	private short highFloor = -1;
	
	/**
	 * 小区名或地区名，取值为空时不限制
	 */
	private String keyWord = null;
	
	/**
	 * 所在城市的地区编码
	 */
	private String distCode = null;
	
	/**
	 * GPS信息
	 * 经度|纬度|距离（单位：米）
	 */
	private String gpsInfo = null;
	
	/**
	 * 地铁编码
	 */
	private String haCode = null;
	
	/**
	 * 搜索范围（以地铁站为圆心点，单位：米）
	 */
	private short haRadius = -1;
	
	/**
	 * 指定返回结果的页码
	 */
	private short page = -1;
	
	/**
	 * 每页返回的记录数
	 */
	private short recordCountPerPage = -1;
	
	/**
	 * Values for setOrderType. They are appended verbatim as the ob parameter.
	 */
	public static final String ORDER_AVG_SALE_UP = "p1";
	public static final String ORDER_AVG_SALE_DOWN = "p2";
	public static final String ORDER_SIZE_DOWN = "2";
	public static final String ORDER_SIZE_UP = "3";
	public static final String ORDER_SINGLE_DOWN = "4";
	public static final String ORDER_SINGLE_UP = "5";
	public static final String ORDER_TOTAL_DOWN = "6";
	public static final String ORDER_TOTAL_UP = "7";
	public static final String ORDER_PUBLISH_TIME = "9";
	public static final String ORDER_DISTANCE_UP = "d1";
	public static final String ORDER_DISTANCE_DOWN = "d2";
	private String order_condition = null;
	
	/**
	 * Returns null for a null type instead of a condition, so callers must check the result.
	 */
	public static SearchCondition createCondition(CONDITION_TYPE iType) {
		SearchCondition result = null;
		if (iType == null) {
			return result;
		}
		
		result = new SearchCondition();
		result.setType(iType);
		
		return result;
	}
	
	/**
	 * A null argument is ignored and the previous type is kept.
	 */
	public void setType(CONDITION_TYPE iType) {
		if (iType != null) {
			type = iType;
		}
	}
	
	public void setBuildingType(String iBuildingType) {
		buildingType = iBuildingType;
	}
	
	/**
	 * Low is not checked against high. A bound of zero or below is left out of the query, so
	 * setPrice(0, 300) sends only price2=300.
	 */
	public void setPrice(int iLowPrice, int iHighPrice) {
		lowPrice = iLowPrice;
		highPrice = iHighPrice;
	}
	
	public void setSize(int iLowSize, int iHighSize) {
		lowSize = iLowSize;
		highSize = iHighSize;
	}
	
	public void setRoomCount(byte iRoomCount) {
		roomCount = iRoomCount;
	}
	
	public void setVilla(boolean iIsVilla) {
		isVilla = iIsVilla;
	}
	
	public void setFloor(short iLowFloor, short iHighFloor) {
		lowFloor = iLowFloor;
		highFloor = iHighFloor;
	}
	
	public void setSource(SearchCondition.SOURCE_TYPE iSourceType) {
		sourceType = iSourceType;
	}
	
	public void setCompanyRange(boolean iIsCompanyRange) {
		isCompanyRange = iIsCompanyRange;
	}
	
	public void setKeyWord(String iKeyWord) {
		keyWord = iKeyWord;
	}
	
	public void setDistCode(String iDistCode) {
		distCode = iDistCode;
	}
	
	/**
	 * Stores longitude|latitude|distance as text. For example, 116.4, 39.9 and 500 give
	 * "116.4|39.9|500"; the '|' separators are percent-encoded when written as the location
	 * parameter.
	 */
	public void setGpsInfo(float iLongitude, float iLatitude, int iDistance) {
		gpsInfo = Float.toString(iLongitude) + "|" + Float.toString(iLatitude) + "|" + Integer.toString(iDistance);
	}
	
	public void setHaCode(String iHaCode) {
		haCode = iHaCode;
	}
	
	public void setHaRadius(short iHaRadius) {
		haRadius = iHaRadius;
	}
	
	/**
	 * The page number and the per-page count are each sent only when above zero.
	 */
	public void setRequestPageInfo(short iPage, short iRecordCountPerPage) {
		page = iPage;
		recordCountPerPage = iRecordCountPerPage;
	}
	
	public void setOrderType(String order) {
		order_condition = order;
	}
	
	/**
	 * Appends "&name=value" pairs in a fixed order and strips the first '&' at the end. Example:
	 * type TYPE_ZUFANG, keyword "abc", price 1000 to 3000 and roomCount 2 give
	 * "keyword=abc&price1=1000&price2=3000&br=2".
	 */
	public String toHtmlGetParamString() {
		StringBuffer sb = new StringBuffer();
		
		//小区名或地区名，取值为空时不限制
		if (keyWord != null && keyWord.length() > 0) {
			sb.append("&keyword=" + URLEncoder.encode(keyWord));
		}
		
		//房屋类型编码值，格式如下：
		//11：住宅，21：写字楼，22：商铺
		if (buildingType != null && buildingType.length() != 0 ) {
			sb.append("&producttype=" + URLEncoder.encode(buildingType));
		}
		
		//价格（租赁时单位为元/月，出售时单位为万）；-1 表示取值不限制（无限制时，无需在URL中增加该参数）
		if (type != CONDITION_TYPE.TYPE_ZHONGJIE) {
			if (lowPrice > 0) {
				sb.append("&price1=" + URLEncoder.encode(Integer.toString(lowPrice)));
			}
			
			if (highPrice > 0) {
				sb.append("&price2=" + URLEncoder.encode(Integer.toString(highPrice)));
			}
		}
		
		//户型面积（㎡）
		if (lowSize > 0) {
			sb.append("&bldgarea1=" + URLEncoder.encode(Integer.toString(lowSize)));
		}
		
		if (highSize > 0) {
			sb.append("&bldgarea2=" + URLEncoder.encode(Integer.toString(highSize)));
		}
		
		if (type == CONDITION_TYPE.TYPE_ERSHOUFANG || type == CONDITION_TYPE.TYPE_ZUFANG) {
			//户型室数：取值不限制时该值为-1，否则为实际数量。
			//（租赁和二手房时支持）
			if (roomCount > 0) {
				sb.append("&br=" + URLEncoder.encode(Byte.toString(roomCount)));
			}
			
			//是否只显示别墅，true：只显示，false：不显示
			//（租赁和二手房时支持）
			if (isVilla) {
				// The villa filter sends a fixed bldgcode value, independent of buildingType.
				sb.append("&bldgcode=21");
			}
			
			//楼层，取值不限制时该值为-1，否则为实际数量。（租赁和二手房时支持）
			if (lowFloor > 0) {
				sb.append("&f1=" + Short.toString(lowFloor));
			}
			if (highFloor > 0) {
				sb.append("&f2=" + Short.toString(highFloor));
			}
			
			//个人还是经纪人
			//0：个人，1:经纪人，2：开发商
			if (sourceType != null) {
				if (sourceType == SOURCE_TYPE.PERSONAL) {
					sb.append("&offer=0");
				} else if (sourceType == SOURCE_TYPE.INTRO) {
					sb.append("&offer=1");
				} else if (sourceType == SOURCE_TYPE.DEVLOPMENT) {
					sb.append("&offer=2");
				}
			}
			
			//是否为合租，1：合租，0：整租
			//（租赁和二手房出租时支持）
			if (isCompanyRange) {
				sb.append("&leasecode=1");
			}
		}
		
		//所在城市的地区编码
		if (distCode != null && distCode.length() > 0) {
			// distCode and haCode are appended without URL encoding, so they must already be
			// URL-safe.
			sb.append("&distcode=" + distCode);
		}
		
		//GPS信息
		//经度|纬度|距离（单位：米）
		if (gpsInfo != null) {
			sb.append("&location=" + URLEncoder.encode(gpsInfo));
		}
		
		//地铁编码
		if (haCode != null && haCode.length() > 0) {
			sb.append("&ha=" + haCode);
			
			//搜索范围（以地铁站为圆心点，单位：米）
			if (haRadius > 0) {
				// The radius is written only when a subway code is present. Its value is haCode
				// and radius joined by '|' and encoded together.
				sb.append("&locatio=" + URLEncoder.encode(haCode + "|" + Short.toString(haRadius)));
			}
		}
		
		//指定返回结果的页码
		if (page > 0) {
			sb.append("&page=" + Integer.toString(page));
		}
		
		//每页返回的记录数
		if (recordCountPerPage > 0) {
			sb.append("&percount=" + Short.toString(recordCountPerPage));
		}
		
		//排序方式，取值见 ORDER_* 常量：
		//p1		按平均价升序
		//p2		按平均价降序
		//2		按面积降序
		//3		按面积升序
		//4		按单价降序
		//5		按单价升序
		//6		按总价降序
		//7		按总价升序
		//9		按发布时间
		//d1/d2		按距离升序/降序
		if( order_condition != null && order_condition.length() != 0 ){
			sb.append( "&ob=" + order_condition);
		}
		
		// Every pair starts with '&'. Removing the first one leaves pairs joined by '&', or an
		// empty string when no filter is set.
		if (sb.length() > 0 && sb.charAt(0) == '&') {
			sb.replace(0, 1, "");
		}
		
		return sb.toString();
	}
	
	/**
	 * Matches the exact, case-sensitive enum constant name. Null or unknown names fall back to
	 * TYPE_XIAOQU, the same value as the field default.
	 */
	public static CONDITION_TYPE getTypeByName(String iName) {
		CONDITION_TYPE result = CONDITION_TYPE.TYPE_XIAOQU;
		if (iName == null) {
			return result;
		}
		
		if (CONDITION_TYPE.TYPE_ERSHOUFANG.name().equals(iName)) {
			result = CONDITION_TYPE.TYPE_ERSHOUFANG;
		} else if (CONDITION_TYPE.TYPE_XIAOQU.name().equals(iName)) {
			result = CONDITION_TYPE.TYPE_XIAOQU;
		} else if (CONDITION_TYPE.TYPE_ZHONGJIE.name().equals(iName)) {
			result = CONDITION_TYPE.TYPE_ZHONGJIE;
		} else if (CONDITION_TYPE.TYPE_ZUFANG.name().equals(iName)) {
			result = CONDITION_TYPE.TYPE_ZUFANG;
		}
		
		return result;
	}
}
