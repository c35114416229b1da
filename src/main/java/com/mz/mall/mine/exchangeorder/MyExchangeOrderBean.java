/*
 * Holds one exchange order row as public fields: the prices are doubles and the quantity and
 * status code are ints.
 */
package com.mz.mall.mine.exchangeorder;

import com.mz.platform.base.BaseBean;

public class MyExchangeOrderBean extends BaseBean {
	private static final long serialVersionUID = -170488452882828465L;
	/**
	 * Status 状态 101待支付 201待兑换 501兑换成功 504已取消
	 */
	public long ProductCode, OrderCode, OrgCode;
	public String OrgName, ProductName, ProductSpec, RemainingTime, CloseTime, ExchangeTime, PicUrl;
	public double TotalPrice, UnitPrice;
	public int Qty, Status;
}
