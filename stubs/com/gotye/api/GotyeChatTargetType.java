// Stand-in for the Gotye IM SDK (com.gotye.api): a chat target's kind.
package com.gotye.api;

public enum GotyeChatTargetType {
	GotyeChatTargetTypeUser, GotyeChatTargetTypeGroup, GotyeChatTargetTypeRoom, GotyeChatTargetTypeCustomerService
}
