/*
 * Adapts an SDK GotyeMessage, held as the base class's baseMsg, to the core ChatMessage API. Each
 * getter and setter casts baseMsg to GotyeMessage and delegates to it, so this wrapper holds no
 * state of its own and every change lands on the wrapped message. Status and type enums are
 * translated in both directions by switch statements, each falling back to a fixed default
 * (Created, text) when no case matches. Sender, receiver and media come back as new GotyeChatUser
 * or GotyeChatMedia objects on every call, so two calls never return the same instance.
 */
package com.mz.platform.im.gotye;

import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageStatus;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.mz.platform.im.core.ChatMedia;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.ChatUserType;
import com.mz.platform.im.core.MessageStatus;
import com.mz.platform.im.core.MessageType;

public class GotyeChatMessage extends ChatMessage {

	private static final long serialVersionUID = 7137928452001055631L;

	/**
	 * Every cast below assumes baseMsg is a GotyeMessage, so this constructor is the only way the
	 * wrapper is meant to receive its message.
	 */
	public GotyeChatMessage(GotyeMessage message) {
		super(message);
	}

	@Override
	public GotyeChatUser getSender() {
		// Builds a new GotyeChatUser around the SDK sender on each call; getReceiver below does
		// the same for the receiver.
		return new GotyeChatUser(((GotyeMessage) baseMsg).getSender());
	}

	@Override
	public GotyeChatUser getReceiver() {
		return new GotyeChatUser(((GotyeMessage) baseMsg).getReceiver());
	}

	@Override
	public MessageStatus getStatus() {
		// Starts from Created so that an SDK status with no case below is reported as Created; a
		// null status instead throws NullPointerException at the switch.
		MessageStatus result = MessageStatus.MessageStatusCreated;
		GotyeMessageStatus status = ((GotyeMessage) baseMsg).getStatus();
		switch (status) {
		case GotyeMessageStatusCreated:
			result = MessageStatus.MessageStatusCreated;
			break;
		case GotyeMessageStatusRead:
			result = MessageStatus.MessageStatusRead;
			break;
		case GotyeMessageStatusSending:
			result = MessageStatus.MessageStatusSending;
			break;
		case GotyeMessageStatusSendingFailed:
			result = MessageStatus.MessageStatusSendingFailed;
			break;
		case GotyeMessageStatusSent:
			result = MessageStatus.MessageStatusSent;
			break;
		case GotyeMessageStatusUnread:
			result = MessageStatus.MessageStatusUnread;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public long getDate() {
		return ((GotyeMessage) baseMsg).getDate();
	}

	@Override
	public long getDbId() {
		return ((GotyeMessage) baseMsg).getDbId();
	}

	@Override
	public long getId() {
		return ((GotyeMessage) baseMsg).getId();
	}

	@Override
	public MessageType getType() {
		// Any SDK type without a case here, for example one not among text, image, audio and user
		// data, is reported as MSG_TYPE_TXET.
		MessageType result = MessageType.MSG_TYPE_TXET;
		switch (((GotyeMessage) baseMsg).getType()) {
		case GotyeMessageTypeText:
			result = MessageType.MSG_TYPE_TXET;
			break;
		case GotyeMessageTypeImage:
			result = MessageType.MSG_TYPE_IMAGE;
			break;
		case GotyeMessageTypeAudio:
			result = MessageType.MSG_TYPE_AUDIO;
			break;
		case GotyeMessageTypeUserData:
			result = MessageType.MSG_TYPE_USERDATA;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public String getText() {
		return ((GotyeMessage) baseMsg).getText();
	}

	@Override
	public ChatUserType getUserType(ChatUser user) {
		// Casts the user's baseUser to GotyeUser, so a ChatUser wrapping some other target type
		// throws ClassCastException. Unlike GotyeChatUser.getType, there is no customer-service
		// case, so such a target is reported as ChatUserTypeUser.
		ChatUserType userType = ChatUserType.ChatUserTypeUser;
		GotyeUser gotyeUser = (GotyeUser) user.baseUser;
		switch (gotyeUser.getType()) {
		case GotyeChatTargetTypeUser:
			userType = ChatUserType.ChatUserTypeUser;
			break;
		case GotyeChatTargetTypeGroup:
			userType = ChatUserType.ChatUserTypeGroup;
			break;
		case GotyeChatTargetTypeRoom:
			userType = ChatUserType.ChatUserTypeRoom;
			break;
		default:
			break;
		}
		return userType;
	}

	@Override
	public String getUserName(ChatUser user) {
		// Same cast as getUserType: the name is read from the wrapped GotyeUser, not from this
		// message.
		GotyeUser gotyeUser = (GotyeUser) user.baseUser;
		return gotyeUser.getName();
	}

	@Override
	public void setId(long id) {
		((GotyeMessage) baseMsg).setId(id);
	}

	@Override
	public void setDbId(long id) {
		((GotyeMessage) baseMsg).setDbId(id);
	}

	@Override
	public void setDate(long date) {
		((GotyeMessage) baseMsg).setDate(date);
	}

	@Override
	public void setType(MessageType messageType) {
		// Defaults to the SDK text type, so a core type outside the four cases is written to the
		// message as text.
		GotyeMessageType type = GotyeMessageType.GotyeMessageTypeText;
		switch (messageType) {
		case MSG_TYPE_TXET:
			type = GotyeMessageType.GotyeMessageTypeText;
			break;
		case MSG_TYPE_IMAGE:
			type = GotyeMessageType.GotyeMessageTypeImage;
			break;
		case MSG_TYPE_AUDIO:
			type = GotyeMessageType.GotyeMessageTypeAudio;
			break;
		case MSG_TYPE_USERDATA:
			type = GotyeMessageType.GotyeMessageTypeUserData;
			break;
		default:
			break;
		}
		((GotyeMessage) baseMsg).setType(type);
	}

	@Override
	public void setText(String text) {
		((GotyeMessage) baseMsg).setText(text);
	}

	@Override
	public void setStatus(MessageStatus messageStatus) {
		// Mirror of getStatus: any unmatched core status is written as Created, so the SDK message
		// always receives some status.
		GotyeMessageStatus status = GotyeMessageStatus.GotyeMessageStatusCreated;
		switch (messageStatus) {
		case MessageStatusCreated:
			status = GotyeMessageStatus.GotyeMessageStatusCreated;
			break;
		case MessageStatusRead:
			status = GotyeMessageStatus.GotyeMessageStatusRead;
			break;
		case MessageStatusSending:
			status = GotyeMessageStatus.GotyeMessageStatusSending;
			break;
		case MessageStatusSendingFailed:
			status = GotyeMessageStatus.GotyeMessageStatusSendingFailed;
			break;
		case MessageStatusSent:
			status = GotyeMessageStatus.GotyeMessageStatusSent;
			break;
		case MessageStatusUnread:
			status = GotyeMessageStatus.GotyeMessageStatusUnread;
			break;
		default:
			break;
		}
		((GotyeMessage) baseMsg).setStatus(status);
	}

	@Override
	public ChatMedia getMedia() {
		GotyeMedia media = ((GotyeMessage) baseMsg).getMedia();
		// A message without media yields null rather than a wrapper around null, so callers must
		// check before using the result.
		return media != null ? new GotyeChatMedia(media) : null;
	}

	/**
	 * Passes chatMedia.raw straight to the SDK after a cast; a null chatMedia throws
	 * NullPointerException, and raw must hold a GotyeMedia.
	 */
	@Override
	public void setMedia(ChatMedia chatMedia) {
		((GotyeMessage) baseMsg).setMedia((GotyeMedia) chatMedia.raw);

	}
}
