/*
 * Holds one order's full detail: buyer contact and address, the seller organisation, the product
 * line, and the shipping company with its tracking number. Each one is a public field matched to a
 * JSON key.
 */
package com.mz.mall.mine.mailorder;

import com.mz.platform.base.BaseBean;

/**
 * 邮寄订单详情（ORDER_URL 等）。字段名与 JSON 键一致。
 */
public class MailOrderDetailBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public long OrderCode;
	public int Status;
	public String RemainingTime;
	public String UserName;
	public String UserTel;
	public String Address;
	public long OrgCode;
	public String OrgName;
	public long ProductCode;
	public String ProductName;
	public String ProductSpec;
	public String PicUrl;
	public double UnitPrice;
	public int Qty;
	public String Postage;
	public String ShippingName;
	public String ShippingNo;
}
