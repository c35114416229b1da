/*
 * Implements all ten ChatListener callbacks as empty methods, so a listener can extend this class
 * and override only the events it cares about. Any callback left alone silently does nothing,
 * which keeps registration simple for screens that handle just one or two events.
 */
package com.mz.platform.im.core;

import java.util.List;

/**
 * Simple dummy impl
 */
public class ChatListenerAdapter implements ChatListener {

	@Override
	public void onMessageAdded(int position, ChatMessage msg) {
		
	}

	@Override
	public void onMessageReceived(ChatMessage msg) {
		
	}

	@Override
	public void onMessageRemoved(int position, ChatMessage msg) {
		
	}

	@Override
	public void onMessagesLoaded(int msgCount, List<ChatMessage> history) {
		
	}

	@Override
	public void onUserAdded(int position, ChatUser user) {
		
	}

	@Override
	public void onUserRemoved(int position, ChatUser user) {
		
	}

	@Override
	public void onCountChanged(int unread) {
		
	}

	@Override
	public void onUserUpdated(int position, ChatUser user) {
		
	}

	@Override
	public void onMediaChanged(int position, ChatMedia media) {
		
	}

	@Override
	public void onMessageUpdated(int position, ChatMessage msg) {
		
	}

}
