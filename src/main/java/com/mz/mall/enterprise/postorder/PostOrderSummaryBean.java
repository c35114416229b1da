/*
 * Holds one row of the order summary: a status code and its order count.
 */
package com.mz.mall.enterprise.postorder;

import com.mz.platform.base.BaseBean;

public class PostOrderSummaryBean extends BaseBean{

	private static final long serialVersionUID = -3476472593513341393L;

	/**
	 * 状态类型
	 */
	public int Status;
	/**
	 * 数量
	 */
	public int Count;

}
