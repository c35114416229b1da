/*
 * Holds one logistics company entry, of which only the display name is parsed.
 */
package com.mz.mall.mine.mailorder;

import com.mz.platform.base.BaseBean;

/**
 * 物流公司（DELIVERY_URL）。字段名与 JSON 键一致。
 */
public class MailOrderLogisticsCompanyBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public String Name;
}
