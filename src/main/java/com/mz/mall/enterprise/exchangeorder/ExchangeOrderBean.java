package com.mz.mall.enterprise.exchangeorder;

import com.mz.platform.base.BaseBean;

/**
 * 商户兑换订单列表项
 * Which time a row shows depends on its tab: RemainingTime (to pay), OrderTime (to redeem),
 * ExchangeTime with Operator (done), CloseTime (cancelled).
 */
public class ExchangeOrderBean extends BaseBean {
	private static final long serialVersionUID = 4409128655237016733L;
	public long OrderCode;
	public String PicUrl, ProductName, ProductSpec, UserName, UserTel;
	public String RemainingTime, OrderTime, ExchangeTime, CloseTime, Operator;
	public double UnitPrice, TotalPrice;
	public int Qty;
}
