/*
 * Wraps an SDK GotyeChatTarget, held as baseUser, behind the core ChatUser API. Info, name, icon,
 * id and detail state are delegated to any target, while nickname reads and writes, and name
 * writes, apply only when the target is a GotyeUser. For groups, rooms and other targets those
 * setters do nothing and getNickname returns null. getType maps four SDK target kinds to core user
 * types.
 */
package com.mz.platform.im.gotye;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeChatTargetType;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeUser;
import com.mz.platform.im.core.ChatMedia;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.ChatUserType;

public class GotyeChatUser extends ChatUser {

	private static final long serialVersionUID = -1396013413643725289L;

	public GotyeChatUser(GotyeChatTarget target) {
		super(target);
	}

	@Override
	public String getInfo() {
		return ((GotyeChatTarget) baseUser).getInfo();
	}

	@Override
	public String getName() {
		return ((GotyeChatTarget) baseUser).getName();
	}

	@Override
	public String getNickname() {
		// Only a GotyeUser has a nickname; every other target type returns null.
		return (baseUser instanceof GotyeUser) ? ((GotyeUser) baseUser).getNickname() : null;
	}

	@Override
	public void setInfo(String info) {
		((GotyeChatTarget) baseUser).setInfo(info);
	}

	@Override
	public void setName(String name) {
		// Name changes on groups, rooms and other non-user targets are ignored, although getName
		// reads them from any target.
		if (baseUser instanceof GotyeUser) {
			((GotyeUser) baseUser).setName(name);
		}
	}

	@Override
	public void setNickname(String nickname) {
		if (baseUser instanceof GotyeUser) {
			((GotyeUser) baseUser).setNickname(nickname);
		}
	}

	@Override
	public ChatUserType getType() {
		ChatUserType result = ChatUserType.ChatUserTypeUser;
		// Falls back to the user kind when baseUser is not a GotyeChatTarget, so the switch always
		// has a value.
		GotyeChatTargetType type = GotyeChatTargetType.GotyeChatTargetTypeUser;
		if (baseUser instanceof GotyeChatTarget) {
			type = ((GotyeChatTarget) baseUser).getType();
		}
		switch (type) {
		case GotyeChatTargetTypeUser: // 用户
			result = ChatUserType.ChatUserTypeUser;
			break;
		case GotyeChatTargetTypeGroup: // 群组
			result = ChatUserType.ChatUserTypeGroup;
			break;
		case GotyeChatTargetTypeRoom: // 聊天室
			result = ChatUserType.ChatUserTypeRoom;
			break;
		// The customer-service target kind maps to ChatUserTypeTalkGroup.
		case GotyeChatTargetTypeCustomerService: // 话务员组
			result = ChatUserType.ChatUserTypeTalkGroup;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public ChatMedia getIcon() {
		// Always returns a new GotyeChatMedia, whatever the target's icon is.
		return new GotyeChatMedia(((GotyeChatTarget) baseUser).getIcon());
	}

	@Override
	public void setIcon(ChatMedia chatMedia) {
		// Media that is not a GotyeChatMedia is ignored, so raw is only cast when it came from
		// this adapter layer.
		if (chatMedia instanceof GotyeChatMedia) {
			((GotyeChatTarget) baseUser).setIcon((GotyeMedia) chatMedia.raw);
		}
	}

	@Override
	public long getId() {
		return ((GotyeChatTarget) baseUser).getId();
	}

	@Override
	public boolean hasGotDetail() {
		return ((GotyeChatTarget) baseUser).hasGotDetail();
	}

	@Override
	public void setId(long id) {
		((GotyeChatTarget) baseUser).setId(id);
	}

}
