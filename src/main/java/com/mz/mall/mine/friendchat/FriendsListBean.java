/*
 * Row model pairing a chat contact with its last message and a filter state. The no-argument
 * constructor leaves both references null and filterType 0.
 */
package com.mz.mall.mine.friendchat;

import com.mz.platform.base.BaseBean;
import com.mz.platform.im.core.ChatUser;

public class FriendsListBean extends BaseBean {

	public FriendsListBean(){}
	
	public FriendsListBean(int filterType,
			ChatUser chatUser, LastMessageBean lastMessageBean) {
		super();
		this.filterType = filterType;
		this.chatUser = chatUser;
		this.lastMessageBean = lastMessageBean;
	}

	/**
	 * UID
	 */
	private static final long serialVersionUID = 8247989056265375331L;
	
	/**
	 * 过滤状态
	 */
	public int filterType;
	/**
	 * 最后的消息实体
	 */
	public LastMessageBean lastMessageBean;
	/**
	 *  联系人
	 */
	public ChatUser chatUser;
}
