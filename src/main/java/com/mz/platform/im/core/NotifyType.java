package com.mz.platform.im.core;

public enum NotifyType {
	  /**
	   * Reordering these constants changes their ordinal() values.
	   */
	  GroupInvite      //群邀请　< 群通知>
	, JoinGroupReply   //加群回复 < 群通知>
	, JoinGroupRequest //加群请求 < 群通知>
}
