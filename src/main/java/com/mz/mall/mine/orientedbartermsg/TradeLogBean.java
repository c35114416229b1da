/*
 * Holds one step of a trade's log, with its time and description both kept as text.
 */
package com.mz.mall.mine.orientedbartermsg;

import com.mz.platform.base.BaseBean;

public class TradeLogBean extends BaseBean{
	
	/**
	 * 交易流程信息Model
	 */
	private static final long serialVersionUID = 1778168503551481540L;
	
	public String Time;
	public String Desc;
	
}
