package com.mz.mall.account;

import com.mz.platform.base.BaseBean;

/**
 * 登录返回的用户信息（登录响应的 Data），即 AppState.UserSession。字段名与 JSON 键一致。
 */
public class LoginBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public long UserCode;
	public String UserName;
	public String UserAccount;
	public String PhotoUrl;
	public String TrueName;
	public int Gender;
	public String Birthday;
	public String OtherPhone;
	public String QQ;
	public String Email;
	public String Weibo;
	public String Weixin;
	public int ProvinceCode;
	public int CityCode;
	public int DistrictCode;
	public String Province;
	public String City;
	public String District;
	public String Address;
	public int YearlyIncome;
	public String BelongOrg;
	public int IdentityStatus;
	public boolean IsPhoneVerified;
	public int SetPayPwdStatus;
	public int OrgTitle;
	public OrgInfoBean OrgInfo;

	/** 用户所属企业 */
	public static class OrgInfoBean extends BaseBean {

		private static final long serialVersionUID = 1L;

		public String OrgName;
		/** 企业状态，7 为已开通 */
		public int OrgStatus;
	}
}
