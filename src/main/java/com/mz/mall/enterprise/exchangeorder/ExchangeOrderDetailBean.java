package com.mz.mall.enterprise.exchangeorder;

import com.mz.platform.base.BaseBean;

/**
 * 商户兑换订单详情. The times are server time strings, formatted by DateUtil.format.
 */
public class ExchangeOrderDetailBean extends BaseBean {
	private static final long serialVersionUID = -2861052316622740419L;
	public String ProductName, ProductSpec, UserName, UserTel;
	public String OrderTime, CancelTime, CancelReason, ExchangeTime;
	/** 兑换地址与操作人（已完成的订单） */
	public String AddressName, Operator;
	public double UnitPrice;
	public int Qty;
}
