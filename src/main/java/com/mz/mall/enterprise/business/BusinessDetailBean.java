/*
 * Holds a merchant's details parsed by BusinessApi.parseBusinessDetail; the merchant detail
 * activity copies OrgName, Logo and OrgTitle from it before opening an invitation.
 */
package com.mz.mall.enterprise.business;

import com.mz.platform.base.BaseBean;

public class BusinessDetailBean extends BaseBean {

	private static final long serialVersionUID = -2316522057719949648L;

	public String Address;

	public String Logo;

	public String Intro;

	public long OrgCode;

	public String OrgName;

	public String Tel;
	
	public boolean IsFriend;
	
	public int OrgTitle;
	
	public int UserCode;
	
	public TOrgCert OrgCert;

	public boolean Csd;
	public boolean Cif;
}
