/*
 * Holds one company invitation entry: logo, company name, invitation time, status and org code.
 */
package com.mz.mall.mine.personal;

import com.mz.platform.base.BaseBean;

public class CompanyInvitationBean extends BaseBean {

	private static final long serialVersionUID = 1134214329586889685L;
	
	public String Logo;

	public String OrgName;
	
	public String InvitatTime;
	
	public int Status;

	public long OrgCode;
}
