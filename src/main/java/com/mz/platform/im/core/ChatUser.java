/*
 * Narrows ChatTarget to a user that wraps an implementation object in baseUser, adding only a
 * nickname getter and setter.
 */
package com.mz.platform.im.core;

/**
 * 聊天系统中的用户类型
 */
public abstract class ChatUser extends ChatTarget {
	private static final long serialVersionUID = 2528337868093976651L;
	
	public Object baseUser;
	
	public ChatUser(Object baseUser) {
		this.baseUser = baseUser;
	}

	public abstract String getNickname();

	public abstract void setNickname(String nickname);
}
