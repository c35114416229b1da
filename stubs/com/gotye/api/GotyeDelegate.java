// Stand-in for the Gotye IM SDK (com.gotye.api): the callbacks GotyeAPI reports to (on the main thread); every
// method does nothing unless overridden.
package com.gotye.api;

import java.util.List;

public class GotyeDelegate {

	public void onLogin(int code, GotyeUser user) {
	}

	public void onLogout(int code) {
	}

	public void onReconnecting(int code, GotyeUser user) {
	}

	public void onSendMessage(int code, GotyeMessage message) {
	}

	public void onReceiveMessage(GotyeMessage message) {
	}

	public void onGetMessageList(int code, List<GotyeMessage> messages) {
	}

	public void onDownloadMediaInMessage(int code, GotyeMessage message) {
	}

	public void onDownloadMedia(int code, GotyeMedia media) {
	}

	public void onDecodeMessage(int code, GotyeMessage message) {
	}

	public void onGetUserDetail(int code, GotyeUser user) {
	}
}
