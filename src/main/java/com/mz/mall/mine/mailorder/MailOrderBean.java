/*
 * Carries one row of the mail-order list as parsed from JSON. Prices are doubles, while Postage
 * and RemainingTime stay strings, and isSelected is the only field the client sets itself.
 */
package com.mz.mall.mine.mailorder;

import com.mz.platform.base.BaseBean;

/**
 * 邮寄订单列表项（MAIL_ORDER_LIST 的 PageData）。字段名与 JSON 键一致。
 */
public class MailOrderBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public long OrderCode;
	public long ProductCode;
	public String ProductName;
	public String ProductSpec;
	public String PicUrl;
	public String OrgName;
	public double UnitPrice;
	public int Qty;
	public double TotalPrice;
	public String Postage;
	public int Status;
	public String RemainingTime;

	/** 本地勾选状态（待付款合并付款），不来自服务器 */
	public boolean isSelected;
}
