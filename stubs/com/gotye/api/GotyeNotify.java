// Stand-in for the Gotye IM SDK (com.gotye.api): a group notification (invite, join request/reply).
package com.gotye.api;

import java.io.Serializable;

public class GotyeNotify implements Serializable {

	private static final long serialVersionUID = 1L;

	private long dbId;
	private long date;
	private GotyeChatTarget from;
	private GotyeChatTarget sender;
	private GotyeChatTarget receiver;
	private String text;
	private GotyeNotifyType type = GotyeNotifyType.GroupInvite;
	private boolean agree;
	private boolean read;
	private boolean systemNotify;

	public long getDbID() {
		return dbId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public GotyeChatTarget getFrom() {
		return from;
	}

	public void setFrom(GotyeChatTarget from) {
		this.from = from;
	}

	public GotyeChatTarget getSender() {
		return sender;
	}

	public void setSender(GotyeChatTarget sender) {
		this.sender = sender;
	}

	public GotyeChatTarget getReceiver() {
		return receiver;
	}

	public void setReceiver(GotyeChatTarget receiver) {
		this.receiver = receiver;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public GotyeNotifyType getType() {
		return type;
	}

	public void setType(GotyeNotifyType type) {
		this.type = type;
	}

	public boolean isAgree() {
		return agree;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isSystemNotify() {
		return systemNotify;
	}

	public void setSystemNotify(boolean systemNotify) {
		this.systemNotify = systemNotify;
	}
}
