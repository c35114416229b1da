// Stand-in for the Gotye IM SDK (com.gotye.api): a group notification's kind.
package com.gotye.api;

public enum GotyeNotifyType {
	GroupInvite, JoinGroupRequest, JoinGroupReply
}
