package com.mz.mall.enterprise.productmgr;

import com.mz.platform.base.BaseBean;

public class CommodityManagementBean extends BaseBean {
	/**
	 * Fixed at 1 for Java serialization; changing it stops earlier serialized instances from being
	 * read back.
	 */
	private static final long serialVersionUID = 1L;

	//商品编号
	public long ProductCode;
	// 商品图片
	public String PicUrl;
	// 商品名称
	public String ProductName;
	// 最小价格
	public double MinPrice;
	// 最大价格
	public double MaxPrice;
	// 易货数量
	public int TransQty;
	// 商品库存
	public int OnhandQty;
	// 商品在线时间
	public String OnlineTime;
	/** 商品下架时间 */
	public String OfflineTime;
	/** 商家下架原因 */
	public int OfflineReason; 
}
