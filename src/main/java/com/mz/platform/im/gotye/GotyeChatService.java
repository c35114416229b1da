/*
 * Runs the chat backend on top of ChatService: initialize() starts the SDK with an app key chosen
 * from ApiUrls.environment, begins offline message reception and registers a listener on the
 * shared ChatApi. That listener turns incoming one-to-one text and image messages into
 * notifications, sends user-data messages to friend-roster handling and hands the rest to
 * ChatApi.onMessageArrived. Login-state callbacks store their code in AppState.loginCode.
 * release() unregisters the listener and restarts the login service from saved credentials, and
 * reconnect() logs in again with them.
 */
package com.mz.platform.im.gotye;

import android.content.Context;
import android.text.TextUtils;

import com.gotye.api.GotyeAPI;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.mine.friendchat.FriendsBusiness;
import com.mz.mall.mine.friendchat.FriendsChatActivity;
import com.mz.mall.mine.friendchat.FriendsMainActivity;
import com.mz.mall.mine.friendchat.UserDataBean;
import com.mz.platform.im.core.AccountInfo;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatListenerAdapter;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.ChatService;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.ChatUserType;
import com.mz.platform.im.support.ImUtils;
import com.mz.platform.util.Logger;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;

public class GotyeChatService extends ChatService {

	private ChatApi chatManager;

	@Override
	public void initialize() {
		GotyeAPI mgr = GotyeAPI.getInstance();
		// This key is kept for any environment value not listed below, such as 1 or 3.
		String appKey = "YOUR_GOTYE_APP_KEY_A";
		// 根据运行环境选择应用 key
		switch (ApiUrls.environment) {
		case -1:
		case 0:
		case 2:
		case 5:
			appKey = "YOUR_GOTYE_APP_KEY_B";
			break;
		case 4:
			appKey = "YOUR_GOTYE_APP_KEY_A";
			break;
		default:
			break;
		}
		// The SDK is initialised with this service's base context before offline messages are
		// requested.
		mgr.init(getBaseContext(), appKey);
		mgr.beginReceiveOfflineMessage();

		// chatManager must be set before generateNotifyId, which registers the listener on it;
		// reversing the two calls would throw NullPointerException.
		chatManager = ChatApi.getInstance();
		generateNotifyId();
	}

	private void generateNotifyId() {
		// Stores the listener in the inherited listener field so that release() can remove the
		// same instance later.
		listener = new ChatListenerAdapter() {

			@Override
			public void onMessageReceived(ChatMessage message) {
				Logger.d("ChatService", "onReceiveMessage: message = " + message);
				ChatUser receiver = message.getReceiver();
				ChatUserType type = receiver.getType();
				String content = null;
				String title = null;
				// Only messages addressed to a single user can produce a notification; group, room
				// and other receivers go straight to onMessageArrived.
				switch (type) {
				case ChatUserTypeUser: {
					ChatUser sendUser = message.getSender();
					// Audio and any other type reach the default branch, are passed to ChatApi and
					// return without a notification.
					switch (message.getType()) {
					case MSG_TYPE_TXET:
						title = FriendsBusiness.getFriendNickName(sendUser.getName());
						content = message.getText();
						break;
					case MSG_TYPE_IMAGE:
						title = FriendsBusiness.getFriendNickName(sendUser.getName());
						content = ResUtil.getString(R.string.x7);
						break;
					case MSG_TYPE_USERDATA:
						handleUserDataMessage(message);
						return;
					default:
						chatManager.onMessageArrived(message);
						return;
					}
					// When FriendsBusiness accepts the message, an unread count of exactly 1 for
					// the sender marks it read with no notification. Otherwise a non-empty content
					// gets the unread count prefixed, e.g. a count of 3 and text "hi" give
					// R.string.xb formatted with 3, then " hi". When it is rejected, nothing more
					// happens here.
					if (FriendsBusiness.handleIncomingMessage(message)) {
						if (FriendsBusiness.getUnreadCountByUserCode(message.getSender().getName()) == 1) {
							chatManager.setMessageRead(message, true);
						} else {
							if (!TextUtils.isEmpty(content)) {
								// The prefix uses ChatApi's unread count for the sender, not the
								// FriendsBusiness count tested above.
								content = ResUtil.formatString(R.string.xb, Integer.valueOf(chatManager.getUnreadCount(sendUser))) + " " + content;
								notifyMessage(R.drawable.logo, title, content, message.getSender(), message.getReceiver());
							}
						}
					}
					break;
				}
				default:
					chatManager.onMessageArrived(message);
					break;
				}
			}

			@Override
			public void onUserRemoved(int code, ChatUser user) {
				Logger.d("ChatService", "onLogin: code = " + code);
				// With a non-zero network type and code 700 the stored login code is left
				// unchanged; any other combination overwrites it.
				if (ImUtils.getNetworkType(GotyeChatService.this) != 0 && code == 700) {// 网络类型不为0且返回码为700时不更新状态
					return;
				} else {
					AppState.loginCode = code;
				}
			}

			@Override
			public void onCountChanged(int code) {
				Logger.d("ChatService", "onLogout: code = " + code);
				AppState.loginCode = code;
				// The toast appears only for code 600, while this app's package is on top and
				// FriendsChatActivity reports it is paused.
				if (AppState.loginCode == 600
						&& ImUtils.getTopPackageName(GotyeChatService.this).equals(GotyeChatService.this.getPackageName())
						&& FriendsChatActivity.isOnPause()) {
					ToastUtil.show(GotyeChatService.this, ResUtil.getString(R.string.x6), 1);
				}
			}
		};
		chatManager.addListener(listener);
	}
	
	/**
	 * 处理UserData消息，主要包括好友关系变更和全部删除聊天记录
	 * 
	 * @param msg
	 *            聊天消息
	 */
	private void handleUserDataMessage(ChatMessage msg) {
		// A null message is ignored; otherwise it reaches ChatApi before parsing, so text that
		// parses to nothing is still delivered.
		if (msg != null) {
			chatManager.onMessageArrived(msg);
			UserDataBean bean = FriendsBusiness.parseUserData(msg.getText());
			if (bean != null) {
				// Only roster types 1, 2 and 4 act; other values fall through to the default
				// branch.
				switch (bean.rosterType) {
				case 1:
					FriendsBusiness.countNewMessages(GotyeChatService.this, msg);
					break;
				case 2:
					FriendsBusiness.removeNeedDelete(msg.getSender());
					break;
				case 4:
					// With FriendsMainActivity not running, history is deleted at once; otherwise
					// the sender is queued, with the message date stored as its id.
					if (!FriendsMainActivity.isRunning()) {
						FriendsBusiness.removeChatHistory(GotyeChatService.this, msg.getSender());
					} else {
						ChatUser sender = msg.getSender();
						sender.setId(msg.getDate());// 用消息日期作为待删除标记
						FriendsBusiness.addNeedDelete(sender);
					}
					// Message counts for this sender and receiver pair are cleared in both
					// branches of case 4.
					FriendsBusiness.removeMessageCount(msg.getSender().getName(), msg.getReceiver().getName());
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void release() {
		// The listener is removed before the login service restarts, and the restart happens only
		// if login info was saved.
		chatManager.removeListener(listener);

		AccountInfo accountInfo = ImUtils.getLoginInfo(this);
		if (accountInfo != null) {
			ImUtils.startLoginService(this, accountInfo.userName, accountInfo.userPswd);
		}
	}

	@Override
	public void login2(Context context, String userName, String password) {
		// The context argument is unused. A non-empty name triggers an SDK login whose result code
		// is only logged, and any exception is caught and logged by its message.
		try {
			if (!TextUtils.isEmpty(userName)) {
				int code = GotyeAPI.getInstance().login(userName, password);
				Logger.d("ChatService", "login: code = " + code);
			} else {
				Logger.d("ChatService", "login error : userName = null !!!");
			}
		} catch (Exception e) {
			Logger.d("ChatService", e.getMessage());
		}
	}

	@Override
	public void reconnect(Context context) {
		// The flag is set before the saved account is checked, so it stays true even when no login
		// is attempted.
		AppState.pendingLoginSuccess = true;
		AccountInfo account = initNotifyId();
		if (account != null && !TextUtils.isEmpty(account.userName)) {
			login2(this, account.userName, account.userPswd);
		}
	}

	@Override
	public void saveCredentials(String userName, String password) {
		// An empty or null user name is not saved, so stored credentials are never replaced by a
		// blank name.
		if (!TextUtils.isEmpty(userName)) {
			ImUtils.saveLoginInfo(this, userName, password);
		}
	}

	/**
	 * Returns the saved login info, which may be null when nothing has been stored.
	 */
	public AccountInfo initNotifyId() {
		AccountInfo account = ImUtils.getLoginInfo(this);
		return account;
	}

}
