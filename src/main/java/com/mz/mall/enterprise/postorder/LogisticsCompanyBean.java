/*
 * One logistics company entry: a numeric Code and a display Name.
 */
package com.mz.mall.enterprise.postorder;

import com.mz.platform.base.BaseBean;

/**
 * 物流公司列表获取 Bean
 *
 */
public class LogisticsCompanyBean extends BaseBean {
	private static final long serialVersionUID = 8877579228210760145L;
	public int Code;
	public String Name;
}
