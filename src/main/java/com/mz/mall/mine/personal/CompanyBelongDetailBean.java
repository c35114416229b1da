/*
 * Holds a company's detail as parsed from the server, including its list of welfare entries.
 */
package com.mz.mall.mine.personal;

import com.mz.platform.base.BaseBean;

import java.util.List;

public class CompanyBelongDetailBean extends BaseBean {

	private static final long serialVersionUID = 1134214329586889685L;

	public long OrgCode;
	
	public String Address;
	
	public String Features;
	
	public String Industry;
	
	public String Logo;
	
	public String OrgIntro;
	
	public String OrgName;

	/**
	 * 0 hides the title icon in CompanyInvitationDetailActivity; any other value is looked up
	 * through PrivilegeCache.
	 */
	public int OrgTitle;
	
	public String Tel;
	
	public List<CompanyWelfaresBean> Welfares;

}
