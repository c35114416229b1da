/*
 * Defines a chat notification, such as a group invitation or join request, as an abstract wrapper
 * around an implementation object held in baseNotify. Subclasses supply the sender, the
 * originating user or group, the receiver, text, type and date. They also supply a system flag,
 * read and agree flags, and a read-only database id.
 */
package com.mz.platform.im.core;

import com.mz.platform.base.BaseBean;

public abstract class ChatNotify extends BaseBean {
	private static final long serialVersionUID = 177669199255684700L;
	
	public Object baseNotify;
	
	public ChatNotify(Object baseNotify) {
		this.baseNotify = baseNotify;
	}
	
	public abstract ChatUser getSender();
	
	public abstract void setSender(ChatUser sender);
	
	public abstract ChatUser getFrom();
	
	public abstract void setFrom(ChatUser group);
	
	public abstract ChatUser getReceiver();
	
	public abstract void setReceiver(ChatUser receiver);
	
	public abstract boolean isSystemNotify();
	
	public abstract void setSystemNotify(boolean isSystem);
	
	public abstract String getText();
	
	public abstract void setText(String text);
	
	public abstract NotifyType getType();
	
	public abstract void setType(NotifyType type);
	
	public abstract boolean isRead();
	
	public abstract void setRead(boolean isRead);
	
	public abstract long getDate();
	
	public abstract void setDate(long date);
	
	public abstract boolean isAgree();
	
	public abstract void setAgree(boolean result);
	
	public abstract long getDbID();
	
}
