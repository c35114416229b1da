// Stand-in for the Gotye IM SDK (com.gotye.api): someone or something a message goes to (a user, group, room).
package com.gotye.api;

import java.io.Serializable;

public class GotyeChatTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected GotyeChatTargetType type;
	private String info;
	private GotyeMedia icon;
	private long id;
	boolean gotDetail;

	protected GotyeChatTarget(GotyeChatTargetType type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public GotyeChatTargetType getType() {
		return type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public GotyeMedia getIcon() {
		return icon;
	}

	public void setIcon(GotyeMedia icon) {
		this.icon = icon;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean hasGotDetail() {
		return gotDetail;
	}

	/** A copy for another holder (a message, a list), so that changes to it stay there. */
	GotyeChatTarget copy() {
		GotyeChatTarget c = new GotyeChatTarget(type, name);
		copyInto(c);
		return c;
	}

	void copyInto(GotyeChatTarget c) {
		c.info = info;
		c.icon = icon == null ? null : new GotyeMedia(icon);
		c.id = id;
		c.gotDetail = gotDetail;
	}
}
