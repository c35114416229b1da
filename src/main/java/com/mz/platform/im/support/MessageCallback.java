package com.mz.platform.im.support;

import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.MessageType;

/**
 * 消息回调接口
 * 
 *
 */
public interface MessageCallback {
	/**
	 * @param type 消息类型，具体请参阅{@link MessageType}
	 * @param statu 消息状态码
	 * @param msg 消息实例
	 */
	void onMessage(MessageType type, int statu, ChatMessage msg);
}
