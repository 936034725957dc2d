package com.ixrelia.fytmobile.interfaces;

/**
 * <b>CityListInterface</b> 
 * 
 * The interface for system city infomation. <br>
 *
 **/
public interface CityListInterface {
	
	/**
	 * <b>getProvinceList</b>
	 *	
	 * 获取当前系统所有省份名称列表
	 * <i>This method is containing the following functions:</i>
	 * <ul>
	 * <li>Get all province name list from system</li>
	 * </ul> <br>
	 * 
	 * @return Return the all provinces list .
	 */
	public String[] getProvinceList();
	
	/**
	 * <b>getCityList</b>
	 *	
	 * 获取当前系统所有城市名称列表
	 * <i>This method is containing the following functions:</i>
	 * <ul>
	 * <li>Get all city name list from system</li>
	 * </ul> <br>
	 * 
	 * @param 
	 * provinceName 将要获取城市列表的省份名称，其中，直辖市名称为： 上海、天津、北京、重庆
	 * Destination province name for retrieving its all city name list
	 * （* 注意，当参数为直辖市名称， 返回的城市列表为此城市本身）
	 * (*Note:If province name is '上海''天津''北京''重庆', will return its city name itself)
	 * @return 
	 * 返回城市列表
	 * Return the city names which have the specify province name.
	 */
	public String[] getCityList(String provinceName);
	
	/**
	 * <b>getDistrictList</b>
	 *	
	 * 获取当前系统所有区县名称列表
	 * <i>This method is containing the following functions:</i>
	 * <ul>
	 * <li>Get all district name list from system</li>
	 * </ul> <br>
	 * 
	 * @param 
	 * cityName 将要获取区县列表的城市名称
	 * Destination city name for retrieving its all district name list
	 *
	 * @return 
	 * 返回区县列表
	 * Return the district names which have the specify city name.
	 */
	public String[] getDistrictList(String cityName);
	
	/**
	 * <b>getDistrictList</b>
	 *	
	 * 获取当前系统所有区县名称列表
	 * <i>This method is containing the following functions:</i>
	 * <ul>
	 * <li>Get all district name list from system</li>
	 * </ul> <br>
	 * 
	 * @param 
	 * cityName 将要获取区县列表的城市名称
	 * Destination city name for retrieving its all district name list
	 * @param
	 * includeSuburb 返回的列表中，包含郊区的区县名称
	 * Including the suburb name in the result list
	 * @return 
	 * 返回区县列表
	 * Return the district names which have the specify city name.
	 */
	public String[] getDistrictList(String cityName, boolean... includeSuburb);
	
	/**
	 * <b>getCityCode</b>
	 *	
	 * 获取当前系统指定城市名称的城市编号
	 * <i>This method is containing the following functions:</i>
	 * <ul>
	 * <li>Retrieve the city code which corresponds the city name</li>
	 * </ul> <br>
	 * 
	 * @param 
	 * cityName 将要获取编号的城市名称
	 * The city name will be retrieved.
	 * @return 
	 * 返回此城市名称的城市编号
	 * Return the code corresponding to the city name.
	 */
	public String getCityCode(String cityName);
	
	/**
	 * <b>getDistrictCode</b>
	 *	
	 * 获取当前系统指定区县名称的区县编号
	 * <i>This method is containing the following functions:</i>
	 * <ul>
	 * <li>Retrieve the district code which corresponds the district name</li>
	 * </ul> <br>
	 * 
	 * @param 
	 * districtName 将要获取编号的区县名称
	 * The district name will be retrieved.
	 * @return 
	 * 返回此区县名称的区县编号（参数districtName 为***区域（全市）， 则返回此城市的区域编号）
	 * Return the code corresponding to the district name.(If the districtName is ***(全市), will return its city code)
	 */
	public String getDistrictCode(String districtName);
}
