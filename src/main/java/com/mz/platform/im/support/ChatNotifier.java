/*
 * Process-wide singleton that relays chat events to UI code: any number of refresh listeners kept
 * in a synchronized Vector, plus a single friend-deleted listener that each setFriendListener call
 * replaces.
 */
package com.mz.platform.im.support;

import java.util.Vector;

/**
 * 回调消息类。<br>
 * 如：删除好友成功回调类
 * 
 * 
 */
public class ChatNotifier {
	private static ChatNotifier instance;
	/** 刷新回调列表 **/
	private Vector<RefreshListener> refreshListeners = new Vector<RefreshListener>();
	private FriendDeletedListener friendListener;

	private ChatNotifier() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ChatNotifier getInstance() {
		if (instance == null) {
			instance = new ChatNotifier();
		}
		return instance;
	}

	public void addRefreshListener(RefreshListener l) {
		if (l != null) {
			refreshListeners.add(l);
		}
	}

	public void removeRefreshListener(RefreshListener l) {
		if (l != null) {
			refreshListeners.remove(l);
		}
	}

	public void notifyRefresh() {
		if (refreshListeners != null) {
			// 回调中可能移除自身，故遍历副本
			for (RefreshListener l : refreshListeners.toArray(new RefreshListener[0])) {
				l.refresh();
			}
		}
	}

	public void setFriendListener(FriendDeletedListener l) {
		friendListener = l;
	}

	/**
	 * Only event id 2 is dispatched, and only when a friend listener is set; every other id is
	 * silently ignored.
	 */
	public void handleEvent(int eventId) {
		if (friendListener != null) {
			switch (eventId) {
			case 2:
				// 删除好友
				friendListener.onFriendDeleted();
				break;
			}
		}
	}
}
