/*
 * Public fields describing one organisation returned by a friend search, with IsFriend false
 * unless it is set otherwise.
 */
package com.mz.mall.mine.friendchat;

import com.mz.platform.base.BaseBean;

public class FriendSearchBean extends BaseBean {

	private static final long serialVersionUID = 4358597145031043998L;

	/**
	 * 用户ID
	 */
	public long UserCode;
	/**
	 * 机构ID
	 */
	public long OrgCode;
	/**
	 * 机构名称
	 */
	public String OrgName;
	/**
	 * 机构电话
	 */
	public String OrgTel;
	/**
	 * 商城称谓ID
	 */
	public int OrgTitle;
	/**
	 * 机构LOGO
	 */
	public String Logo;
	
	/**
	 * 是否是好友
	 */
	public boolean IsFriend = false;
	
}
