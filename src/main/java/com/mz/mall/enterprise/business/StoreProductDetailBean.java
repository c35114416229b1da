/*
 * Data holder for one product in a store list: code, name, picture URL, lowest price, sales count
 * and two flags, with no logic.
 */
package com.mz.mall.enterprise.business;

import com.mz.platform.base.BaseBean;

public class StoreProductDetailBean extends BaseBean {
	
	private static final long serialVersionUID = -3693876765982758508L;

	public int LocaleFlag;
	public int PostFlag;
	
	//产品代号（ProductCode）
	public long ProductCode;
	
	//最低扣的价格(MinPrice)
	public double MinPrice;
	
	//产品名称(ProductName)
	public String ProductName;
	
	//图片地址(PictureUrl)
	public String PictureUrl;
	
	// 成交量(TransQty)
	public int TransQty;
}
