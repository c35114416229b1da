package com.mz.platform.im.core;

public enum ChatUserType {
	/**
	 * ChatTarget.getType returns one of these values for every chat target.
	 */
	ChatUserTypeGroup,    //群
	ChatUserTypeRoom,     //聊天室
	ChatUserTypeUser,     //用户
	ChatUserTypeTalkGroup //讨论组
}
