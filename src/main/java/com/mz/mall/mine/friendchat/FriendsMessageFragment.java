package com.mz.mall.mine.friendchat;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatListener;
import com.mz.platform.im.core.ChatListenerAdapter;
import com.mz.platform.im.core.ChatMedia;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.ChatUserType;
import com.mz.platform.im.support.ImUtils;
import com.mz.platform.util.CacheStore;
import com.mz.platform.util.Logger;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 好友消息列表界面Fragment
 */
public class FriendsMessageFragment extends BaseFragment {
	public static final String TAG = "FriendsMessageFragment";

	@ViewInject(R.id.a4p)
	private View mViewEmpty;

	@ViewInject(R.id.ez)
	private TextView mTvEmptyTitle;

	@ViewInject(R.id.f0)
	private TextView mTvEmptyTip;

	@ViewInject(R.id.ey)
	private ImageView mIvEmpty;
	
	@ViewInject(R.id.hx)
	private View mViewError;

	@ViewInject(R.id.a52)
	private ProgressBar mPbErrorLoading;

	@ViewInject(R.id.a54)
	private TextView mTvErrorText;

	@ViewInject(R.id.a53)
	private ImageView mIvErrorIcon;

	@ViewInject(R.id.a4q)
	private PullToRefreshSwipeListView mListView;

	private FriendsMessageListAdapter friendAdapter;

	private ChatApi imManager;

	private boolean progressPending;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings({ "unchecked" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				((FriendsMainActivity) getActivity()).closeProgress();
				ArrayList<FriendsListBean> list = (ArrayList<FriendsListBean>) msg.obj;
				if (list != null && list.size() > 0) {
					setEmptyState(false);
					if (friendAdapter == null) {
						friendAdapter = new FriendsMessageListAdapter(FriendsMessageFragment.this.getActivity(),
								mListView, list);
						mListView.setAdapter(friendAdapter);
					} else {
						friendAdapter.setItems(list, true);
					}
				} else {
					setEmptyState(true);
				}
				break;
			default:
				break;
			}
		};
	};

	private ChatListener imListener = new ChatListenerAdapter() {

		@Override
		public void onCountChanged(int type) {
			if (!imManager.isStatusValid(type)) {
				if (imManager.isSoundEnabled(type)) {
					int networkType = ImUtils.getNetworkType(getActivity());
					if (networkType == 0) {
						updateErrorView(0);
					}
				}
			}
		}

		@Override
		public void onUserRemoved(int type, ChatUser friend) {
			if (imManager.isFeatureEnabled(type) || imManager.isTypeEnabled(type)) {
				updateErrorView(1);
			}
		}

		@Override
		public void onUserUpdated(int type, ChatUser user) {
			updateErrorView(-1);
		}
	};

	@Override
	public View getContainerView() {
		View view = View.inflate(getActivity(), R.layout.dx, null);
		ViewUtils.inject(this, view);
		progressPending = true;
		return view;
	}

	@Override
	public void initData() {
		imManager = ChatApi.getInstance();
		imManager.addListener(imListener);
		initEmptyView();
	}

	@Override
	public void onDestroy() {
		imManager.removeListener(imListener);
		super.onDestroy();
	}
	
	private void initEmptyView() {
		mTvEmptyTitle.setVisibility(View.GONE);
		mIvEmpty.setImageResource(R.drawable.k0);
		mTvEmptyTip.setText(ResUtil.getString(R.string.yo));
		if (imManager.getUserCount() != 1) {
			updateErrorView(0);
		} else {
			updateErrorView(1);
		}
		loadFriendList();
	}

	public void refresh() {
		if (imManager != null) {
			loadFriendList();
		}
	}

	private void setEmptyState(boolean empty) {
		if (empty) {
			mViewEmpty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mListView.setPullRefreshEnabled(false);
		} else {
			mViewEmpty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mListView.setPullRefreshEnabled(true);
		}
	}

	/**
	 * 加载列表
	 */
	private void loadFriendList() {
		if (progressPending) {
			progressPending = false;
			((FriendsMainActivity) getActivity()).showProgress(false);
		}
		List<ChatUser> chatUsers = imManager.getUsers();
		List<ChatUser> friends = resolveUsers(chatUsers);
		List<LastMessageBean> lastMsg = null;
		if (imManager.isStatusValid(AppState.loginCode)) {
			friends = readCachedUsers();
			lastMsg = readCachedMessages();
		} else {
			cacheLists(friends);
		}
		if (friends == null) {
			friends = new ArrayList<ChatUser>();
		}
		if (lastMsg == null) {
			lastMsg = new ArrayList<LastMessageBean>();
		}
		List<FriendsListBean> list = new ArrayList<FriendsListBean>();
		for (int i = 0; i < friends.size(); i++) {
			ChatUser friend = friends.get(i);
			int unreadCount = FriendsBusiness.getUnreadCountByUserCode(friend.getName());
			LastMessageBean last = null;
			for (int j = 0; j < lastMsg.size(); j++) {
				if (friend.getId() == j) {
					last = lastMsg.get(j);
					break;
				}
			}
			list.add(new FriendsListBean(unreadCount, friend, last));
		}
		handler.obtainMessage(0, list).sendToTarget();
	}

	/**
	 * 过滤好友信息
	 * 
	 * @param users
	 * @return
	 */
	private List<ChatUser> resolveUsers(List<ChatUser> users) {
		boolean needDeleteUser = false;
		if (users != null) {
			ArrayList<FriendsBean> myFriends = FriendsBusiness.loadFriends();
			if (myFriends != null) {
				List<ChatUser> needDeleteList = FriendsBusiness.loadNeedDeleteList();
				Iterator<ChatUser> it = users.iterator();
				if (it != null) {
					while (it.hasNext()) {
						ChatUser user = it.next();
						long userCode = Long.parseLong(user.getName());
						boolean deleteUser = true;
						for (int i = 0; i < myFriends.size(); i++) {
							try {
								FriendsBean sf = myFriends.get(i);
								if (sf != null && sf.UserCode == userCode) {
									deleteUser = false;
									String logo = sf.Logo;
									ChatUserType cut = user.getType();
									ChatMedia media = imManager.getMedia();
									media.setName(logo);
									switch (cut) {
									case ChatUserTypeUser:
										user.setIcon(media);
										user.setNickname(sf.NickName);
										break;
									default:
										user.setIcon(media);
										break;
									}
									break;
								}
							} catch (Exception e) {
								Logger.d(TAG, e.getMessage());
								break;
							}
						}
						if (deleteUser) {
							FriendsBusiness.removeChatHistory(activity, user);
							it.remove();
							for (int j = 0; j < needDeleteList.size(); j++) {
								ChatUser chatUser = needDeleteList.get(j);
								if (TextUtils.equals(chatUser.getName(), user.getName())) {
									needDeleteUser = true;
									needDeleteList.remove(j);
									break;
								}
							}
						}
					}
				}
				if (needDeleteUser) {
					FriendsBusiness.saveNeedDeleteList(needDeleteList);
				}
			}
		}
		return users;

	}

	/**
	 * 更新提示信息
	 * 
	 * @param type
	 */
	private void updateErrorView(int type) {
		if (type == 1) {
			mViewError.setVisibility(View.GONE);
		} else {
			if (!imManager.isStatusValid(AppState.loginCode)) {
				mViewError.setVisibility(View.VISIBLE);
				if (type == -1) {
					mPbErrorLoading.setVisibility(View.VISIBLE);
					mTvErrorText.setText(ResUtil.getString(R.string.x5));
					mIvErrorIcon.setVisibility(View.GONE);
				} else {
					mPbErrorLoading.setVisibility(View.GONE);
					mTvErrorText.setText(ResUtil.getString(R.string.x4));
					mIvErrorIcon.setVisibility(View.GONE);
				}
			} else {
				mViewError.setVisibility(View.GONE);
			}
		}
	}

	private void cacheLists(List<ChatUser> users) {
		String userStorageFile = StorageUtil.getCachePath() + "cache_friend_user_list"
				+ AppState.UserSession.UserCode;
		String messageStorageFile = StorageUtil.getCachePath() + "cache_friend_message_list"
				+ AppState.UserSession.UserCode;
		CacheStore<List<ChatUser>> userCache = new CacheStore<List<ChatUser>>();
		CacheStore<List<LastMessageBean>> messageCache = new CacheStore<List<LastMessageBean>>();
		if (users != null) {
			List<ChatUser> us = new ArrayList<ChatUser>();
			List<LastMessageBean> lastMsg = new ArrayList<LastMessageBean>();
			for (int i = 0; i < users.size(); i++) {
				ChatUser user = users.get(i);
				ChatUserType cut = user.getType();
				switch (cut) {
				case ChatUserTypeUser:
					if (user != null) {
						user.setId(i);
						us.add(i, user);
					}
					break;
				default:
					break;
				}
			}
			for (int i = 0; i < us.size(); i++) {
				LastMessageBean lm = new LastMessageBean();
				lastMsg.add(lm);
			}
			for (int j = 0; j < us.size(); j++) {
				ChatUser u = us.get(j);
				ChatMessage lm = imManager.getLastMessage(u);
				if (lm != null) {
					LastMessageBean lastMessageBean = new LastMessageBean(lm.getType(), lm.getText(), lm.getDate());
					lastMsg.set((int) u.getId(), lastMessageBean);
				}
			}
			userCache.save(us, userStorageFile);
			messageCache.save(lastMsg, messageStorageFile);
		} else {
			userCache.save(null, userStorageFile);
			messageCache.save(null, messageStorageFile);
		}
	}

	private List<ChatUser> readCachedUsers() {
		List<ChatUser> result = new ArrayList<ChatUser>();
		try {
			String userStorageFile = StorageUtil.getCachePath() + "cache_friend_user_list"
					+ AppState.UserSession.UserCode;
			CacheStore<List<ChatUser>> userCache = new CacheStore<List<ChatUser>>();
			List<ChatUser> us = userCache.load(userStorageFile);
			int size = us != null ? us.size() : 0;
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					result.add(imManager.getLoginUser());
				}
			} else {
				result = null;
			}
			if (us != null) {
				for (int j = 0; j < us.size(); j++) {
					ChatUser cache = us.get(j);
					result.set((int) cache.getId(), cache);
				}
			}
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
		}
		return result;
	}

	private List<LastMessageBean> readCachedMessages() {
		List<LastMessageBean> lastMsg = null;
		try {
			String messageStorageFile = StorageUtil.getCachePath() + "cache_friend_message_list"
					+ AppState.UserSession.UserCode;
			CacheStore<List<LastMessageBean>> messageCache = new CacheStore<List<LastMessageBean>>();
			lastMsg = messageCache.load(messageStorageFile);
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
		}
		return lastMsg;
	}
}
