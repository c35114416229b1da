package com.mz.mall.mine.messagecenter;

import com.mz.platform.base.BaseBean;

/**
 * One summary entry. getCount matches Type against a row's flags.
 */
public class SummaryDataBean extends BaseBean {

	private static final long serialVersionUID = -4372567268182496125L;
	
	// 消息类型
	public int Type;
	// 消息名称
	public String Name;
	// 数量
	public int Count;
	// 是否存在该消息
	public boolean IsExist;
	
}
