/*
 * Carries the four per-tab order counts that the order list activity writes into its tab labels.
 */
package com.mz.mall.mine.exchangeorder;

import com.mz.platform.base.BaseBean;

public class MyExchangeOrderCountBean extends BaseBean {
	private static final long serialVersionUID = -7489702444228376922L;
	/** 待支付 待兑换 兑换成功 已取消 */
	public int PendingPayCount, PendingExchangeCount, ExchangeSucceedCount, ExchangeCancelledCount;
}
