/*
 * Defines the abstract accessors shared by everything that can be chatted with: id, name, info
 * text, an icon as ChatMedia, a read-only ChatUserType and the hasGotDetail flag.
 */
package com.mz.platform.im.core;

import com.mz.platform.base.BaseBean;

/**
 * Abstract wrapper of chat targets, including user, group, and room
 */
public abstract class ChatTarget extends BaseBean {
	private static final long serialVersionUID = 1529970467061783814L;

	public abstract long getId();

	public abstract void setId(long id);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getInfo();

	public abstract void setInfo(String info);

	public abstract ChatMedia getIcon();

	public abstract void setIcon(ChatMedia icon);

	public abstract ChatUserType getType();

	public abstract boolean hasGotDetail();
}
