/*
 * Gson-mapped bean carrying a single unread-consultation count.
 */
package com.mz.mall.enterprise.business.consultation;

import com.mz.platform.base.BaseBean;

public class BusinesssConsultMainBean extends BaseBean
{

	private static final long serialVersionUID = 5618242835854859435L;
	
	public int UnreadCount;
}
