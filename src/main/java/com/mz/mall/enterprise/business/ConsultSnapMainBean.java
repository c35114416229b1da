package com.mz.mall.enterprise.business;

import com.mz.platform.base.BaseBean;

/**
 * 协商页面的商户名称和电话
 */
public class ConsultSnapMainBean extends BaseBean {
	private static final long serialVersionUID = 1808514862304371675L;
	public String OrgName;
	public String OrgTel;
}
