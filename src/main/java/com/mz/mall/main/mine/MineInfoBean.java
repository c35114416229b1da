/*
 * Fields filled by Gson from the Data part of the mine-info response and read by
 * MineFragment.applyMineInfo.
 */
package com.mz.mall.main.mine;

import com.mz.platform.base.BaseBean;

public class MineInfoBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public String UserName;

	public long UserCode;

	public String UserAccount;

	public double BarterCode;

	public int CollectCount;

	public String Logo;

	public String PhotoUrl;

	public boolean IsPhoneVerified;
	
	public int SetPayPwdStatus;
	
	public int OrgTitle;
	
	public boolean IsAssistant;
}
