package com.mz.mall.enterprise.productmgr;

import com.mz.platform.base.BaseBean;

/**
 * 商品数量统计: the Count of products in each Status (1 to 5, one per management tab).
 */
public class ProductSummaryBean extends BaseBean {
	private static final long serialVersionUID = 2146093512660472180L;
	public int Status;
	public int Count;
}
