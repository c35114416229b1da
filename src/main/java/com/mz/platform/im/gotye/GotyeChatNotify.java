/*
 * Wraps an SDK GotyeNotify, held as baseNotify, behind the core ChatNotify API by casting and
 * delegating in each method. Sender, receiver and origin are exposed as new GotyeChatUser wrappers
 * around SDK chat targets. The three user setters pass a ChatUser on only when its baseUser is a
 * GotyeChatTarget and ignore anything else without error. Notify types are translated in both
 * directions for three kinds: group invite, join-group reply and join-group request.
 */
package com.mz.platform.im.gotye;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeNotify;
import com.gotye.api.GotyeNotifyType;
import com.mz.platform.im.core.ChatNotify;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.NotifyType;

public class GotyeChatNotify extends ChatNotify {

	private static final long serialVersionUID = 8164661851411210493L;

	public GotyeChatNotify(GotyeNotify notify) {
		super(notify);
	}

	@Override
	public long getDate() {
		return ((GotyeNotify) baseNotify).getDate();
	}

	@Override
	public long getDbID() {
		return ((GotyeNotify) baseNotify).getDbID();
	}

	@Override
	public ChatUser getFrom() {
		// A new GotyeChatUser is built on each call; getReceiver and getSender below follow the
		// same pattern.
		GotyeChatTarget from = ((GotyeNotify) baseNotify).getFrom();
		return new GotyeChatUser(from);
	}

	@Override
	public ChatUser getReceiver() {
		GotyeChatTarget receiver = ((GotyeNotify) baseNotify).getReceiver();
		return new GotyeChatUser(receiver);
	}

	@Override
	public ChatUser getSender() {
		GotyeChatTarget sender = ((GotyeNotify) baseNotify).getSender();
		return new GotyeChatUser(sender);
	}

	@Override
	public String getText() {
		return ((GotyeNotify) baseNotify).getText();
	}

	@Override
	public NotifyType getType() {
		GotyeNotifyType type = ((GotyeNotify) baseNotify).getType();
		// GroupInvite is the fallback, so any SDK notify type outside the three cases is reported
		// as a group invite.
		NotifyType result = NotifyType.GroupInvite;
		switch (type) {
		case GroupInvite:
			result = NotifyType.GroupInvite;
			break;
		case JoinGroupReply:
			result = NotifyType.JoinGroupReply;
			break;
		case JoinGroupRequest:
			result = NotifyType.JoinGroupRequest;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public boolean isAgree() {
		return ((GotyeNotify) baseNotify).isAgree();
	}

	@Override
	public boolean isRead() {
		return ((GotyeNotify) baseNotify).isRead();
	}

	@Override
	public boolean isSystemNotify() {
		return ((GotyeNotify) baseNotify).isSystemNotify();
	}

	@Override
	public void setAgree(boolean agree) {
		((GotyeNotify) baseNotify).setAgree(agree);
	}

	@Override
	public void setDate(long date) {
		((GotyeNotify) baseNotify).setDate(date);
	}

	@Override
	public void setFrom(ChatUser user) {
		// A baseUser that is null or not a GotyeChatTarget fails the instanceof test and leaves
		// the sender field unchanged; a null user itself throws NullPointerException.
		if (user.baseUser instanceof GotyeChatTarget) {
			((GotyeNotify) baseNotify).setFrom((GotyeChatTarget) user.baseUser);
		}
	}

	@Override
	public void setRead(boolean read) {
		((GotyeNotify) baseNotify).setRead(read);
	}

	@Override
	public void setReceiver(ChatUser user) {
		// Same guard as setFrom: a non-target baseUser leaves the receiver unchanged.
		if (user.baseUser instanceof GotyeChatTarget) {
			((GotyeNotify) baseNotify).setReceiver((GotyeChatTarget) user.baseUser);
		}
	}

	@Override
	public void setSender(ChatUser user) {
		if (user.baseUser instanceof GotyeChatTarget) {
			((GotyeNotify) baseNotify).setSender((GotyeChatTarget) user.baseUser);
		}
	}

	@Override
	public void setSystemNotify(boolean systemNotify) {
		((GotyeNotify) baseNotify).setSystemNotify(systemNotify);
	}

	@Override
	public void setText(String text) {
		((GotyeNotify) baseNotify).setText(text);
	}

	@Override
	public void setType(NotifyType notifyType) {
		// Unlike the other enum setters, an unmatched value writes nothing, so the notify keeps
		// whatever type it already had.
		switch (notifyType) {
		case GroupInvite:
			((GotyeNotify) baseNotify).setType(GotyeNotifyType.GroupInvite);
			break;
		case JoinGroupReply:
			((GotyeNotify) baseNotify).setType(GotyeNotifyType.JoinGroupReply);
			break;
		case JoinGroupRequest:
			((GotyeNotify) baseNotify).setType(GotyeNotifyType.JoinGroupRequest);
			break;
		default:
			break;
		}
	}

}
