/*
 * Receives a loaded message list together with a position and a flag telling whether all messages
 * have loaded.
 */
package com.mz.platform.im.core;

import java.util.List;

/**
 * 消息加载完成后返回结果
 */
 
public interface MessageLoadCallback {
	public void onResult(List<ChatMessage> list, int position, boolean loadedAll);
}
