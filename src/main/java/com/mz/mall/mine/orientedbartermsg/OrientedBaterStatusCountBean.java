/*
 * Carries one status code and its trade count, which feed the category badges.
 */
package com.mz.mall.mine.orientedbartermsg;

import com.mz.platform.base.BaseBean;

public class OrientedBaterStatusCountBean extends BaseBean {

	/**
	 * 每种标签对应的状态及其数量保存模型
	 */
	private static final long serialVersionUID = -2347812642753563365L;
	public int Status;//订单标志状态
	public int Count;//此状态总数
	
}
