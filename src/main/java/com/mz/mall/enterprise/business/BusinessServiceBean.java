/*
 * Data holder for one service a merchant offers: product code and name, flags, picture URL, a
 * price range, category and sales figures, as public fields named after the server fields.
 */
package com.mz.mall.enterprise.business;

import com.mz.platform.base.BaseBean;

/**
 * 商家提供的服务的bean
 *
 */
public class BusinessServiceBean extends BaseBean {

	private static final long serialVersionUID = 6567677581142987296L;
	//当前商品代号（ProductCode）
	public long ProductCode;
	//服务名称(ProductName)
	public String ProductName;
	public int LocaleFlag;
	//是否可包邮 (PostFlag)
	public int PostFlag;
	//图片url(PicUrl)
	public String PicUrl;
	//最低扣价格(MinPrice)
	public double MinPrice;
	// 最高扣价格（MaxPrice）
	public double MaxPrice;
	//产品类别(ProductCategory)
	public int ProductCategory;
	//成交量(TransQty)
	public int TransQty;
	public double TransAmount;

}
