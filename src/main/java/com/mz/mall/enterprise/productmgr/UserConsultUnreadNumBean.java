/*
 * Holds UnreadCount, the Data bean that ProductJsonParser.parseUnreadCount returns.
 */
package com.mz.mall.enterprise.productmgr;

import com.mz.platform.base.BaseBean;

public class UserConsultUnreadNumBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 未读数
	 */
	public int UnreadCount;

}
