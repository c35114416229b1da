package com.mz.platform.im.core;

public enum MessageStatus {
	  /**
	   * Reordering these constants changes their ordinal() values.
	   */
	  MessageStatusCreated         // 创建
	, MessageStatusRead            // 已读
	, MessageStatusSending         // 发送中
	, MessageStatusSendingFailed   // 发送失败
	, MessageStatusSent            // 发送成功
	, MessageStatusUnread          // 未读
}
