package com.mz.mall.mine.trading;

import com.mz.platform.base.BaseBean;

/**
 * 易道余额信息
 *
 */
public class MyTradingCurrencyBean extends BaseBean {

	/**
	 * Public field names must match the keys in the balance data, because Gson fills fields by
	 * name.
	 */
	private static final long serialVersionUID = 5339144216155503238L;

	public double Balance;//当前余额
	
	public double Frozen;//冻结金额
	
	public double ActivityGain;//活动获取
	
	public double WelfareGain;//福利获取
	
	public double SalesGain;//销售获取
	
	public double WelfareConsume;//赠送福利
	
	public double BarterConsume;//抵消货款
	
	public double Others;//其它消费
	
	public double Credit;//剩余信用额度

	
}
