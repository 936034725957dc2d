/*
 * Holds four sets of search-screen state, one per Type, and saves the Business and Rent sets as a
 * properties file in the application's files directory. getUIData returns the live UIData for a
 * type, so changes made through it are seen by every caller and are written by the next
 * saveToFile. initFromFile fills slots 0 and 1 from keys prefixed "bus-" and "ren-", and the two
 * navigation slots are never loaded or saved here. One Properties object is reused for both load
 * and store.
 */
package com.ixrelia.fytmobile.fytproperties;

import com.ixrelia.fytmobile.fytsettings.FytApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class ConditionSettings {
    public static enum Type
    {
    	Business,	//买卖
		Rent,		//租赁
		BusinessNav,// 买卖 导航
		RentNav;	// 租赁  导航
    }
    
    /**
     * Inner (non-static) class, so each instance belongs to an enclosing ConditionSettings. It
     * holds the filter values for one screen.
     */
    public class UIData
    {
    	public int		nProductType = 0;	//房屋产品类型, 11代表住宅，21代表写字楼，22代表商铺
    	public String areaLow 			= "";		//面积下限
    	public String areaHigh 			= "";		//面积上限
    	public boolean  isLocal			= true;     //是本地区域还是gps
    	public String	strDistrictName = "";		//区域名称
    	public int		nDistrictIndex  = 0;		//区域索引
    	public String	strKeywords 	= ""; 		//查询关键字
    	public String	strKeyworksOfCity = ""; 	//查询关键字的地区code
    	public String	cityName	= ""; 			//查询城市名称
    	public String		nAreaRange		= "1000";	//gps范围
    	public boolean	isDistrict		= true;		//判断当前设置的是区域还是关键词, 用于辅助搜索结果
    	public float Longitude = 0, Latitude = 0;	//gps 地址经纬度
    	public int   Distance = 0;					//gps范围
    	public String  id = "";
    	public Type type = Type.Business;
    	
    	public UIData()
    	{
    	}
    	
    	public UIData(Type type)
    	{
    		this.type = type;
    	}
    	
    	public String getURL()
    	{
    		return "";
    	}
    	
    	/**
    	 * Only Business gets the sale prefix. Rent and both navigation types get the rent prefix,
    	 * so getTitle("x") on RentNav gives "租赁/x".
    	 */
    	public String getTitle(String strTitleKey)
    	{
    		if(type == Type.Business)
    		{
    			return "买卖" + "/" + strTitleKey;
    		}
    		else
    		{
    			return "租赁" + "/" + strTitleKey;
    		}
    	}
    	
    	public String getSubTitle()
    	{
    		return "";
    	}
    	
    	/**
    	 * Returns a new UIData with every field copied, type included. Strings are immutable, so
    	 * later field changes on either object do not affect the other.
    	 */
    	public UIData mirror()
    	{
        	UIData result 		= new UIData();
        	result.nProductType	= nProductType ;
        	result.areaLow 		= areaLow ;
        	result.areaHigh 	= areaHigh ;
        	result.isLocal = isLocal ;
        	result.strDistrictName = strDistrictName ;
        	result.nDistrictIndex = nDistrictIndex ;
        	result.strKeywords = strKeywords ;
        	result.strKeyworksOfCity = strKeyworksOfCity;
        	result.cityName = cityName ;
        	result.nAreaRange = nAreaRange ;
        	result.isDistrict = isDistrict ;
        	result.Longitude = Longitude ;
        	result.Latitude = Latitude ;
        	result.Distance = Distance ;
        	result.id = id;
        	result.type = type;
        	return result;
    	}
    	
    	/**
    	 * Overwrites every field from data, type included. A null argument leaves this object
    	 * unchanged.
    	 */
    	public void copy(UIData data)
    	{
    		if(data == null)
    			return;

    		nProductType 	= data.nProductType ;
    		areaLow 			= data.areaLow ;
    		areaHigh 		= data.areaHigh ;
    		isLocal 			= data.isLocal ;
    		strDistrictName = data.strDistrictName ;
    		nDistrictIndex = data.nDistrictIndex ;
        	strKeywords = data.strKeywords ;
        	strKeyworksOfCity = data.strKeyworksOfCity;
        	cityName = data.cityName ;
        	nAreaRange = data.nAreaRange ;
        	isDistrict = data.isDistrict ;
        	Longitude = data.Longitude ;
        	Latitude = data.Latitude ;
        	Distance = data.Distance ;
        	id = data.id;
        	type = data.type;
    	}
    	
    	/**
    	 * 查询条件是否是非法位置
    	 * @return true: 是非法位置
    	 */
    	public boolean isInvalidLocation() {
    		// Treats a missing or empty id as invalid, and also treats coordinates that are both
    		// exactly zero (the defaults) as invalid. A point with only one zero coordinate still
    		// counts as valid.
    		return id == null || id.length() == 0 || (Latitude == 0 && Longitude == 0);
    	}
    }
    
    /**
     * Order matters: getUIData, initFromFile and saveToFile address these entries by index 0 to 3,
     * matching Business, Rent, BusinessNav and RentNav.
     */
    private UIData UIdata[] = { 
        new UIData(Type.Business),
        new UIData(Type.Rent),
        new UIData(Type.BusinessNav),
        new UIData(Type.RentNav),
    };
    
	/**
	 * Shared by load and save, so keys read from the file stay in memory and are written back
	 * along with the current values.
	 */
	public Properties properties = new Properties();
	public final static String strFileName = "conditionsettings.dat";
	    
    public static boolean hasSaved = false;
    
	public ConditionSettings(FytApplication app)
	{
	}
	
	public UIData getUIData(Type type)
	{
		// Any type not matched earlier, including null, returns the RentNav entry.
		return type == Type.Business ? UIdata[0] : (type == Type.Rent ? UIdata[1] : ( type == Type.BusinessNav? UIdata[2]: UIdata[3]) );
	}
	
	public boolean initFromFile()
	{
		boolean bResult 	= true;
		// The path relies on the static FytApplication.app being set before this call.
		String strFile 		= FytApplication.app.getFilesDir().getAbsolutePath() + "/" + strFileName;
    	File file 			= new File(strFile);
    	boolean exists 		= file.exists();
    	try
    	{
	    	if(exists)
	    	{
				FileInputStream fileInStram = new FileInputStream(strFile);
		    	properties.load(fileInStram);
		    	
		    	String strKeyFlag = "";
		    	// Loads only the Business and Rent entries; the loop index is also the UIdata
		    	// index.
		    	for(int i = 0; i < 2; i++)
		    	{
		    		switch(i)
		    		{
		    			case 0:
		    				strKeyFlag = "bus-";
		    				break;
		    			case 1:
		    				strKeyFlag = "ren-";
		    				break;
		    		}
			    	// Missing keys fall back to the defaults UIData starts with. A malformed
			    	// number throws, and the catch then returns false after the fields before it
			    	// were already assigned.
			    	UIdata[i].nProductType 	= Integer.parseInt(properties.getProperty(strKeyFlag + "ProductType",  "0"));
			    	UIdata[i].areaLow 		= properties.getProperty(strKeyFlag + "AreaLow", "");
			    	UIdata[i].areaHigh 		= properties.getProperty(strKeyFlag + "AreaHigh", "");
			    	UIdata[i].strDistrictName 	= properties.getProperty(strKeyFlag + "DistrictName",  "");
			    	UIdata[i].nDistrictIndex 	= Integer.parseInt(properties.getProperty(strKeyFlag + "DistrictIndex",  "0")); 
			    	UIdata[i].strKeywords  	= properties.getProperty(strKeyFlag + "Keyword",  "");
			    	UIdata[i].strKeyworksOfCity  	= properties.getProperty(strKeyFlag + "KeyworksOfCity",  "");
			    	UIdata[i].cityName  		= properties.getProperty(strKeyFlag + "KeyworksCityName", "");
			    	UIdata[i].nAreaRange 		= properties.getProperty(strKeyFlag + "AreaRange",  "1000");
			    	UIdata[i].isDistrict 		= Boolean.parseBoolean(properties.getProperty(strKeyFlag + "isDistrict", "true"));
			    	UIdata[i].Longitude      = Float.parseFloat(properties.getProperty(strKeyFlag + "log",  "0"));
			    	UIdata[i].Latitude  = Float.parseFloat(properties.getProperty(strKeyFlag + "lat", "0"));
			    	UIdata[i].Distance 		= Integer.parseInt(properties.getProperty(strKeyFlag + "distance",  "0")); 
			    	UIdata[i].nAreaRange 		= properties.getProperty(strKeyFlag + "areaRange",  "1000");
			    	UIdata[i].id  		= properties.getProperty(strKeyFlag + "id", "");
			    	UIdata[i].isLocal  		= Boolean.parseBoolean(properties.getProperty(strKeyFlag + "isLocal", "true"));
		    	}
				
				//关闭流
				fileInStram.close();
	    	}
	    	else
	    	{
	    		// A missing file is reported as false, the same result as a read failure, so
	    		// callers cannot tell the two apart.
	    		bResult = false;
	    	}	    	
    	}
    	catch(Exception e)
    	{
    		bResult = false;
    		e.printStackTrace();
    	}
    	
    	return bResult;
	}
	
	public void saveToFile()
	{
		String strFile = FytApplication.app.getFilesDir().getAbsolutePath() + "/" + strFileName;
		try
		{
	    	FileOutputStream fileOutStram = new FileOutputStream(strFile);
	    	
	    	String strKeyFlag = "";
	    	// Mirrors the load loop: same two prefixes and same key names, so a saved file
	    	// round-trips through initFromFile.
	    	for(int i = 0; i < 2; i++)
	    	{
	    		switch(i)
	    		{
	    			case 0:
	    				strKeyFlag = "bus-";
	    				break;
	    			case 1:
	    				strKeyFlag = "ren-";
	    				break;
	    		}
	
		    	properties.setProperty(strKeyFlag + "ProductType", String.valueOf(UIdata[i].nProductType));
		    	properties.setProperty(strKeyFlag + "AreaLow", UIdata[i].areaLow);
		    	properties.setProperty(strKeyFlag + "AreaHigh", UIdata[i].areaHigh);
		    	properties.setProperty(strKeyFlag + "DistrictName", UIdata[i].strDistrictName);
		    	properties.setProperty(strKeyFlag + "DistrictIndex", String.valueOf(UIdata[i].nDistrictIndex)); 
		    	properties.setProperty(strKeyFlag + "Keyword", UIdata[i].strKeywords);
		    	properties.setProperty(strKeyFlag + "KeyworksOfCity", UIdata[i].strKeyworksOfCity);
		    	properties.setProperty(strKeyFlag + "KeyworksCityName", UIdata[i].cityName);
		    	properties.setProperty(strKeyFlag + "AreaRange", UIdata[i].nAreaRange);
		    	properties.setProperty(strKeyFlag + "isDistrict", String.valueOf(UIdata[i].isDistrict));
		    	properties.setProperty(strKeyFlag + "log", String.valueOf(UIdata[i].Longitude));
		    	properties.setProperty(strKeyFlag + "lat", String.valueOf(UIdata[i].Latitude));
		    	properties.setProperty(strKeyFlag + "distance", String.valueOf(UIdata[i].Distance));
		    	properties.setProperty(strKeyFlag + "areaRange", String.valueOf(UIdata[i].nAreaRange));
		    	// String.valueOf turns a null id into the text "null", and initFromFile reads that
		    	// text back as the id.
		    	properties.setProperty(strKeyFlag + "id", String.valueOf(UIdata[i].id));
		    	properties.setProperty(strKeyFlag + "isLocal", String.valueOf(UIdata[i].isLocal));
	    	}
			
	    	// Writes every property held, including keys loaded earlier, after a header comment
	    	// line.
	    	properties.store(fileOutStram, "");
	    	fileOutStram.flush();
	    	
			//关闭流
			fileOutStram.close();
		}
		catch(Exception e)
		{
			// Failures are only printed, and the caller gets no signal that saving failed.
			e.printStackTrace();
		}
	}
}
