package com.mz.mall.enterprise.productdetail;

import com.mz.platform.base.BaseBean;

/**
 * 兑换地址（提货点）
 * A product's pick-up points (ProductDetailBean.ExchAddrs) and the merchant's pick-up points on
 * the exchange-order home screen, which reads only AddrCode and AddrName.
 */
public class ExchangeAddrBean extends BaseBean {

	private static final long serialVersionUID = 6203459120875561342L;

	public long AddrCode; // 地址代码
	public String AddrName; // 地址名称
	public String Address; // 详细地址
	public String Tel; // 电话
	/**
	 * Weekday numbers 1 (Monday) to 7, comma separated, e.g. "1,2,3".
	 */
	public String ExchangeDate;
	public String ExchangeTime; // 兑换时间段
	public int LocationType; // 坐标类型
	public double Lat;
	public double Lng;
}
