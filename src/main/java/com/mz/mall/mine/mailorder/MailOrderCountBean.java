/*
 * Holds the five per-status order counts as ints. Each count stays 0 when it is never assigned.
 */
package com.mz.mall.mine.mailorder;

import com.mz.platform.base.BaseBean;

/**
 * 邮寄订单各状态数量（INIT_DATA_URL）。字段名与 JSON 键一致。
 */
public class MailOrderCountBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public int PendingPayCount;
	public int PendingDeliverCount;
	public int PendingReceiveCount;
	public int ReturningCount;
	public int TransCloseCount;
}
