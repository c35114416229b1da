// Stand-in for the Gotye IM SDK (com.gotye.api): a user account, named by its user name.
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {

	private static final long serialVersionUID = 1L;

	private String nickname;

	public GotyeUser() {
		this(null);
	}

	public GotyeUser(String name) {
		super(GotyeChatTargetType.GotyeChatTargetTypeUser, name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	GotyeChatTarget copy() {
		GotyeUser c = new GotyeUser(name);
		copyInto(c);
		c.nickname = nickname;
		return c;
	}
}
