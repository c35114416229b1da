/*
 * Declares the callbacks a chat API implementation can deliver to registered listeners. They cover
 * a received message; position-indexed adds, removals and updates of messages, users and media; a
 * loaded history batch with its count; and the unread total.
 */
package com.mz.platform.im.core;

import java.util.List;

/**
 * 监听聊天消息变化的Listener <br>
 * <br>
 * 用法: 在onResume中通过ChatApi.addListener()注册, 并在onPause中<br>
 * 调用ChatApi.removeListener取消对listener的注册<br>
 */
public interface ChatListener {
	void onMessageReceived(ChatMessage msg);

	void onMessageAdded(int position, ChatMessage msg);

	void onMessageRemoved(int position, ChatMessage msg);

	void onMessageUpdated(int position, ChatMessage msg);

	void onUserAdded(int position, ChatUser user);

	void onUserUpdated(int position, ChatUser user);

	void onUserRemoved(int position, ChatUser user);
	
	void onMessagesLoaded(int msgCount, List<ChatMessage> history);
	
	void onCountChanged(int unread);
	
	void onMediaChanged(int position, ChatMedia media);
}
