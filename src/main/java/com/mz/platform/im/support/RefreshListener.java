/*
 * Callback run on each listener registered by ChatNotifier.notifyRefresh.
 */
package com.mz.platform.im.support;

public interface RefreshListener
{
	void refresh();
}
