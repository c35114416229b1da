// Stand-in for the Gotye IM SDK (com.gotye.api): a chat message (text, image with its media, or user data).
// date is in seconds; id is the message's id, shared by the sender's and the receiver's copies; dbId is this
// copy's own id in its holder's store.
package com.gotye.api;

import java.io.Serializable;
import java.nio.charset.Charset;

public class GotyeMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long dbId;
	private long date;
	private GotyeChatTarget sender;
	private GotyeChatTarget receiver;
	private GotyeMessageStatus status = GotyeMessageStatus.GotyeMessageStatusCreated;
	private GotyeMessageType type = GotyeMessageType.GotyeMessageTypeText;
	private String text;
	private GotyeMedia media;

	public GotyeMessage() {
	}

	/** The receiver's copy of a sent message. */
	GotyeMessage(GotyeMessage other) {
		id = other.id;
		date = other.date;
		sender = other.sender == null ? null : other.sender.copy();
		receiver = other.receiver == null ? null : other.receiver.copy();
		status = other.status;
		type = other.type;
		text = other.text;
		media = other.media == null ? null : new GotyeMedia(other.media);
	}

	private static GotyeMessage create(GotyeChatTarget sender, GotyeChatTarget receiver, GotyeMessageType type) {
		GotyeMessage m = new GotyeMessage();
		m.sender = sender;
		m.receiver = receiver;
		m.type = type;
		return m;
	}

	public static GotyeMessage createMessage(GotyeChatTarget sender, GotyeChatTarget receiver) {
		return create(sender, receiver, GotyeMessageType.GotyeMessageTypeText);
	}

	/** Without a sender the message goes out from whoever is logged in when it is sent. */
	public static GotyeMessage createTextMessage(GotyeChatTarget receiver, String text) {
		return createTextMessage(null, receiver, text);
	}

	public static GotyeMessage createTextMessage(GotyeChatTarget sender, GotyeChatTarget receiver, String text) {
		GotyeMessage m = create(sender, receiver, GotyeMessageType.GotyeMessageTypeText);
		m.text = text;
		return m;
	}

	public static GotyeMessage createImageMessage(GotyeChatTarget receiver, String imagePath) {
		return createImageMessage(null, receiver, imagePath);
	}

	public static GotyeMessage createImageMessage(GotyeChatTarget sender, GotyeChatTarget receiver, String imagePath) {
		GotyeMessage m = create(sender, receiver, GotyeMessageType.GotyeMessageTypeImage);
		GotyeMedia media = new GotyeMedia();
		media.setType(GotyeMediaType.GotyeMediaTypeImage);
		media.setPath(imagePath);
		media.setPathEx(imagePath);
		m.media = media;
		return m;
	}

	public static GotyeMessage createUserDataMessage(GotyeChatTarget receiver, byte[] data, int length) {
		return createUserDataMessage(null, receiver, data, length);
	}

	/** The data is read as UTF-8 text, which is what the receiver gets from getText(). */
	public static GotyeMessage createUserDataMessage(GotyeChatTarget sender, GotyeChatTarget receiver, byte[] data, int length) {
		GotyeMessage m = create(sender, receiver, GotyeMessageType.GotyeMessageTypeUserData);
		if (data != null) {
			m.text = new String(data, 0, Math.min(length, data.length), Charset.forName("UTF-8"));
		}
		return m;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public GotyeChatTarget getSender() {
		return sender;
	}

	void setSender(GotyeChatTarget sender) {
		this.sender = sender;
	}

	public GotyeChatTarget getReceiver() {
		return receiver;
	}

	public GotyeMessageStatus getStatus() {
		return status;
	}

	public void setStatus(GotyeMessageStatus status) {
		this.status = status;
	}

	public GotyeMessageType getType() {
		return type;
	}

	public void setType(GotyeMessageType type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public GotyeMedia getMedia() {
		return media;
	}

	public void setMedia(GotyeMedia media) {
		this.media = media;
	}

	@Override
	public String toString() {
		return "GotyeMessage{id=" + id + ", from=" + (sender == null ? null : sender.getName()) + ", to="
				+ (receiver == null ? null : receiver.getName()) + ", type=" + type + ", status=" + status + "}";
	}
}
