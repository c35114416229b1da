/*
 * Serializable pair of a contact's user code and a message filter type, set field by field or
 * through the two-argument constructor.
 */
package com.mz.mall.mine.friendchat;

import com.mz.platform.base.BaseBean;

public class FriendsMsgFilterBean extends BaseBean {
    private static final long serialVersionUID = 3467152414158665598L;
    /** 联系人Id */
	public long UserCode;
	/** 消息过滤类型 */
	public int FilterType;
	
	public FriendsMsgFilterBean() {
		super();
	}
	
	public FriendsMsgFilterBean(long UserCode, int FilterType) {
		this.UserCode = UserCode;
		this.FilterType = FilterType;
	}
	
}
