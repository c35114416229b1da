/*
 * Callback that ChatNotifier invokes when it handles event id 2.
 */
package com.mz.platform.im.support;

public interface FriendDeletedListener
{
	void onFriendDeleted();
}
