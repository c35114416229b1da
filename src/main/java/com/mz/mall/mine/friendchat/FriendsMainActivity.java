package com.mz.mall.mine.friendchat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.enterprise.productmgr.BusinessmanActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatListener;
import com.mz.platform.im.core.ChatListenerAdapter;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.ChatUserType;
import com.mz.platform.util.Logger;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友主界面
 */
@SuppressWarnings("deprecation")
public class FriendsMainActivity extends BaseTabActivity {
	public static final String TAG = "FriendsMainActivity";

	private int originTitle;
	private int tabType;

	private ChatApi imManager;

	private boolean startFromService;

	private static boolean paused;
	private static boolean running;

	@Override
	public void init() {
		running = true;
		ViewUtils.inject(this);
		initTitle();
		tabType = getIntent().getIntExtra("TAB_TYPE", 0);
		originTitle = getIntent().getIntExtra("org_tittle", -1);
		startFromService = getIntent().getBooleanExtra("app_start_from_service", false);
		clearFriendCache();
		initTabs();
		imManager = ChatApi.getInstance();
		imManager.addListener(messageListener);
	}

	private void initTitle() {
		setTitle(R.string.x3);
		setRightDrawable(R.drawable.f4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		mainRefresh();
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		running = false;
		imManager.removeListener(messageListener);
		clearFriendCache();
		super.onDestroy();
	}

	private void clearFriendCache() {
		List<ChatUser> needDeleteList = FriendsBusiness.loadNeedDeleteList();
		for (int i = 0; i < needDeleteList.size(); i++) {
			ChatUser willDeleteUser = needDeleteList.get(i);
			if (willDeleteUser != null) {
				FriendsBusiness.removeChatHistory(this, willDeleteUser);
			}
		}
		FriendsBusiness.clearNeedDeleteList();
	}

	/**
	 * 初始化Tabs标签
	 */
	@SuppressLint("UseSparseArrays")
	private void initTabs() {
		setTabStyle(3);
		List<Class<?>> fragmentClass = new ArrayList<Class<?>>();
		fragmentClass.add(FriendsListFragment.class);
		fragmentClass.add(FriendsMessageFragment.class);
		String[] titles = new String[] { ResUtil.getString(R.string.xf), ResUtil.getString(R.string.yn), };
		try {
			setInitPosition(tabType);
			addViews(titles, fragmentClass);
			changeText(tabType);
			setCurrentTab(tabType);
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
		}
	}

	@OnClick({ R.id.w0, R.id.w4 })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			onBackPressed();
			break;
		case R.id.w4:
			onAddFriendClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (startFromService) {
			startActivity(new Intent(this, BusinessmanActivity.class).putExtra("app_start_from_service",
					startFromService).putExtra("where_from", 1));
		} else {
			super.onBackPressed();
		}
	}

	public static boolean isRunning() {
		return running;
	}

	public void mainRefresh() {
		updateUnReadTip();
		FriendsMessageFragment messageFragment = (FriendsMessageFragment) getFragment(1);
		messageFragment.refresh();
	}

	public void updateUnReadTip() {
		List<Boolean> unreadList = new ArrayList<Boolean>();
		unreadList.add(false);
		if (imManager.getTotalCount() > 0) {
			unreadList.add(true);
		} else {
			unreadList.add(false);
		}
		setTabTips(unreadList);
	}

	private void handleUserData(ChatMessage message) {
		if (message != null) {
			imManager.onMessageArrived(message);
			UserDataBean ud = FriendsBusiness.parseUserData(message.getText());
			if (ud != null) {
				switch (ud.rosterType) {
				case 2: {
					Fragment listFg = getFragment(0);
					if (listFg instanceof FriendsListFragment) {
						FriendsListFragment flf = (FriendsListFragment) listFg;
						flf.refreshList();
					}
					break;
				}
				case 1: {
					FriendsBusiness.countNewMessages(FriendsMainActivity.this, message);
					Fragment fg = getFragment(0);
					if (fg instanceof FriendsListFragment) {
						FriendsListFragment flf = (FriendsListFragment) fg;
						flf.updateNewInviteCount();
					}
					break;
				}
				default:
					break;
				}
			}
		}
	}

	private void onAddFriendClick() {
		Fragment fg = getFragment(0);
		if (fg instanceof FriendsListFragment) {
			FriendsListFragment flf = (FriendsListFragment) fg;
			if (flf.isIsDataLoading()) {
				return;
			}
		}
		if (FriendsBusiness.unsetValue >= 0) {
			if (originTitle == 0) {
				ToastUtil.show(this, R.string.yd);
			} else {
				PrivilegeCache.getInstance().loadPof(this, "BarterFriend", false,
						new PrivilegeCache.PofCallback() {

							@Override
							public void onLoaded(List<Integer[]> dataList, int doFlag) {
								openAddFriend(doFlag);
							}

							@Override
							public void onFailure(int arg1, String arg2) {
								ToastUtil.show(FriendsMainActivity.this, ApiHelper.getErrorDesc(arg2));
							}
						});
			}
		}
	}

	protected void openAddFriend(int doFlag) {
		if (FriendsBusiness.unsetValue >= doFlag) {
			ToastUtil.show(this, R.string.yc);
		} else {
			startActivity(new Intent(this, FriendsAddActivity.class).putExtra("org_tittle", originTitle));
		}
	}

	private ChatListener messageListener = new ChatListenerAdapter() {

		@Override
		public void onMessageReceived(ChatMessage message) {
			Logger.d(TAG, "onReceiveMessage: message = " + message);

			boolean needUpdate = false;
			ChatUser receiver = message.getReceiver();
			ChatUserType cut = receiver.getType();
			switch (cut) {
			case ChatUserTypeUser:
				switch (message.getType()) {
				case MSG_TYPE_TXET:
					needUpdate = true;
					break;
				case MSG_TYPE_IMAGE:
					needUpdate = true;
					break;
				case MSG_TYPE_USERDATA:
					handleUserData(message);
					return;
				default:
					imManager.onMessageArrived(message);
					return;
				}
				break;
			default:
				imManager.onMessageArrived(message);
				break;
			}

			if (!needUpdate) {
				return;
			}

			boolean valid = FriendsBusiness.handleIncomingMessage(message);
			if (valid) {
				ChatUser sender = message.getSender();
				int unread = FriendsBusiness.getUnreadCountByUserCode(sender.getName());
				if (unread == 2) {
					imManager.setMessageRead(message, true);
				}
				if (!paused) {
					mainRefresh();
				}
			}
		}

		/**
		 * 消息加载回调
		 */
		@Override
		public void onMessagesLoaded(int type, List<ChatMessage> msgs) {
			if (msgs != null && msgs.size() > 0) {
				mainRefresh();
			}
		}
	};

}
