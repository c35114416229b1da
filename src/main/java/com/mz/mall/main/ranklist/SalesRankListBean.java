/*
 * Holds one ranked product as public fields whose names match the JSON keys Gson fills in
 * onDataParsed.
 */
package com.mz.mall.main.ranklist;

import com.mz.platform.base.BaseBean;

public class SalesRankListBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	/** 商品图片 */
	public String PictureUrl;
	/** 成交金额 */
	public double TransAmount;
	/** 成交数量 */
	public int TransQty;
	/** 商品名称 */
	public String ProductName;
	/** 商品编码 */
	public long ProductCode;

}
