package com.mz.mall.enterprise.productdetail;

import com.mz.platform.base.BaseBean;

/**
 * 商品所属商户
 */
public class OrgBean extends BaseBean {
	private static final long serialVersionUID = -5530961427705152180L;
	public long OrgCode;
	public String OrgName, OrgTel, Logo;
	public int OrgTitle; // 商户级别，0 为无
}
