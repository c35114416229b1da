/*
 * Holds the full detail of one exchange order as public fields. The detail activity maps Status to
 * a display type and reads the location and contact fields for navigation and copying.
 */
package com.mz.mall.mine.exchangeorder;

import com.mz.platform.base.BaseBean;

public class MyExchangeOrderDetailBean extends BaseBean {
	private static final long serialVersionUID = -1213345395945089048L;

	/**
	 * Status 状态 101待支付 201待兑换 501兑换成功 504已取消
	 */
	public long ProductCode, OrderCode;
	public String OrderTime, ProductName, ProductSpec, ExchangeTime, RemainingTime, CancelTime, DetailAddress,
			CancelReason, OrgTel, AddressName;
	public double UnitPrice;
	public int Qty, Status, ExchangeType, LocationType;
	public double Lat, Lng;
}
