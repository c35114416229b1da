package com.mz.mall.mine.friendchat;

import com.mz.platform.base.BaseBean;

/**
 * 好友消息请求实体
 */
public class FriendsMessageRequestBean extends BaseBean {

	public FriendsMessageRequestBean() {
		super();
	}

	public static final long serialVersionUID = -164138568413164764L;
	/**
	 * 用户Code
	 */
	public long UserCode;
	/**
	 * 当前页码
	 */
	public int PageIndex;
	/**
	 * 页大小
	 */
	public int PageSize;
	/**
	 * 结束时间
	 */
	public String EndTime;

	public FriendsMessageRequestBean(long UserCode, int PageIndex, int PageSize, String EndTime) {
		this.UserCode = UserCode;
		this.PageIndex = PageIndex;
		this.PageSize = PageSize;
		this.EndTime = EndTime;
	}

	@Override
	public String toString() {
		return "FriendsMessageRequestBean [UserCode=" + UserCode + ", PageIndex=" + PageIndex + ", PageSize=" + PageSize
				+ ", EndTime=" + EndTime + "]";
	}

}
