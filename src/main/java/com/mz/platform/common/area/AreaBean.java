package com.mz.platform.common.area;

import com.mz.platform.base.BaseBean;

/**
 * PutRegionalType picks the key field: ProvinceId for 3, CityId for 4, DistrictId for 5.
 */
public class AreaBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public int Id;

	public int PutRegionalType;//投放区域类型 1-地图选点   2-全国  3-省  4-城市  5-区域 
	
	public int LocationType;
	
	public int ProvinceId;   //省Id
	
	public String Province;   //省
	
	public int CityId;  //城市Id 
	
	public String City;     //城市 
	
	public int DistrictId; //区域Id
	
	public String District;  //区域
	
	public String DetailAddress;  //详细地址
	
	public double Lat;
	
	public double Lng;
	
	public int OrderId;
	
}
