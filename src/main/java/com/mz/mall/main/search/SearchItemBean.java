package com.mz.mall.main.search;

/**
 * Search history entry. SearchActivity shows, opens and deletes entries by Name.
 */
public class SearchItemBean {

	/**
	 * 索引 Id
	 */
	public int Id;
	
	/**
	 * 搜索项展示名称
	 */
	public String Name;
	
	/**
	 * 商品上架企业
	 */
	public int EnterpriseId;
	
	/**
	 * 商品Logo
	 */
	public String LogoUrl;
	
	/**
	 * 是否是VIP
	 */
	public boolean IsVip;
	
	/**
	 * 距离显示范围
	 */
	public String DistanceRange;
}
