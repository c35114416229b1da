/*
 * Abstract session whose open and close behavior each implementation supplies.
 */
package com.mz.platform.im.core;

/**
 * 打开聊天对象会话
 */
public abstract class ChatSession {
	public abstract void open();

	public abstract void close();
}
