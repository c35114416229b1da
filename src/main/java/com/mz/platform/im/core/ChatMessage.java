/*
 * Defines a chat message as an abstract wrapper around an implementation message object, kept in
 * the public baseMsg field and passed in through the only constructor. Subclasses supply the id,
 * the separate database id, sender, receiver, text, date, type, status and attached media. They
 * also resolve a user's name and type as seen from this message.
 */
package com.mz.platform.im.core;

import com.mz.platform.base.BaseBean;

/** 
 * 聊天消息类型，包括文本消息和多媒体消息
 */
public abstract class ChatMessage extends BaseBean {
	private static final long serialVersionUID = 7294765844734868141L;

	public abstract long getId();

	public abstract void setId(long id);

	public abstract ChatUser getSender();

	public abstract ChatUser getReceiver();

	public abstract String getText();

	public abstract void setText(String text);

	public abstract long getDate();

	public abstract void setDate(long date);

	public abstract MessageType getType();

	public abstract void setType(MessageType messageType);

	public abstract ChatMedia getMedia();

	public abstract void setMedia(ChatMedia media);
	
	public abstract String getUserName(ChatUser user);
	
	public abstract ChatUserType getUserType(ChatUser user);
	
    public Object baseMsg;
    
    public abstract long getDbId();
    
    public abstract void setDbId(long id);
    
    public abstract MessageStatus getStatus();
    
    public abstract void setStatus(MessageStatus status);

    public ChatMessage(Object baseMsg) {
        this.baseMsg = baseMsg;
    }
    
}
