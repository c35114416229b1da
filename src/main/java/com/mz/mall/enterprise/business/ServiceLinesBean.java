package com.mz.mall.enterprise.business;

import com.mz.platform.base.BaseBean;

import java.util.List;

/**
 * 商城客服热线, the first one is shown.
 */
public class ServiceLinesBean extends BaseBean {
	private static final long serialVersionUID = -772303146955640853L;
	public List<String> HotLines;
}
