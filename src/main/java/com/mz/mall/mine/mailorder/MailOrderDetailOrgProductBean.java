/*
 * Holds one product line of an order detail, with the unit price as a double and TransQty as an
 * int.
 */
package com.mz.mall.mine.mailorder;

import com.mz.platform.base.BaseBean;

/**
 * 订单详情中的商品行。字段名与 JSON 键一致。
 */
public class MailOrderDetailOrgProductBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public long ProductCode;
	public String ProductName;
	public String ProductSpec;
	public String PicUrl;
	public double UnitPrice;
	public int TransQty;
}
