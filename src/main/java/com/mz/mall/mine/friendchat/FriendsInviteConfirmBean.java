/*
 * Public fields for one received friend invite: who sent it, the sender's organisation details,
 * and the invite's id, message and status.
 */
package com.mz.mall.mine.friendchat;

import com.mz.platform.base.BaseBean;

public class FriendsInviteConfirmBean extends BaseBean {

	private static final long serialVersionUID = 4382468143402253584L;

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
	 * 商城称谓
	 */
	public int OrgTitle;
	/**
	 * 机构LOGO
	 */
	public String Logo;
	/**
	 * 验证ID
	 */
	public String InviteId;
	/**
	 * 验证消息
	 */
	public String InviteMessage;
	/**
	 * 验证状态
	 */
	public int InviteStatus;

}
