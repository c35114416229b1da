// Stand-in for the Gotye IM SDK (com.gotye.api): a message's state.
package com.gotye.api;

public enum GotyeMessageStatus {
	GotyeMessageStatusCreated, GotyeMessageStatusSending, GotyeMessageStatusSent, GotyeMessageStatusSendingFailed, GotyeMessageStatusUnread, GotyeMessageStatusRead
}
