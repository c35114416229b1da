/*
 * Plain data holder for a certificate count and a certificate URL, with no logic.
 */
package com.mz.mall.enterprise.business;

import com.mz.platform.base.BaseBean;

public class BusinessQualificationBean extends BaseBean{
	private static final long serialVersionUID = 6160458230139787212L;

	public int CertCount;
	
	public String CertUrl;

}
