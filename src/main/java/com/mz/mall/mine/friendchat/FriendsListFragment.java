package com.mz.mall.mine.friendchat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.im.support.ChatNotifier;
import com.mz.platform.im.support.FriendDeletedListener;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.RoundedCountView;
import com.mz.platform.widget.pulltorefresh.AdapterConfig;
import com.mz.platform.widget.pulltorefresh.CachedPagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.ArrayList;

/**
 * 好友列表界面fragment
 */
@SuppressWarnings("deprecation")
public class FriendsListFragment extends BaseFragment implements FriendsContactAdapter.OnEnterListListener,
		FriendDeletedListener {

	private FriendsContactAdapter friendListAdapter;

	private boolean dataLoading;

	private RoundedCountView inviteCountView;

	private boolean needRefresh;

	@ViewInject(R.id.a03)
	private View mEmptyView;

	@ViewInject(R.id.ex)
	private PullToRefreshSwipeListView mListView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ChatNotifier.getInstance().setFriendListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ChatNotifier.getInstance().setFriendListener(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			refreshList();
			needRefresh = false;
		}
	}

	@Override
	public View getContainerView() {
		View view = View.inflate(getActivity(), R.layout.cn, null);
		ViewUtils.inject(this, view);
		initView(view);
		return view;
	}

	@Override
	public void initData() {
		if (friendListAdapter == null) {
			AdapterConfig adapterConfig = new AdapterConfig();
			adapterConfig.cacheFileName = FriendsBusiness.friendsListKey();
			adapterConfig.url = ApiUrls.FRIENDS_LIST;
			adapterConfig.listener = new CachedPagingAdapter.CacheListener() {

				@Override
				public void onRequestStarted(String storageKey) {
					dataLoading = true;
					((FriendsMainActivity) activity).showProgress(storageKey, false);
				}

				@Override
				public void onCacheLoaded(String storageKey) {
					addRequestCode(storageKey);
				}

				@Override
				public void onCacheKeyChanged(String oldKey, String newKey) {
					((FriendsMainActivity) activity).closeProgress();
					dataLoading = false;
				}

				@Override
				public void onEmptyChanged(boolean hasData) {
					mListView.setVisibility(hasData ? View.VISIBLE : View.GONE);
					mEmptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
				}

			};
			friendListAdapter = new FriendsContactAdapter(getActivity(), mListView, this, adapterConfig);
		} else {
			friendListAdapter.reload();
		}
		mListView.setAdapter(friendListAdapter);
	}

	@OnClick({ R.id.zs })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.zs:
			openSearch();
			break;

		default:
			break;
		}
	}

	private void initView(View v) {
		inviteCountView = (RoundedCountView) v.findViewById(R.id.a0h);
		String key = FriendsBusiness.newInviteCountKey();
		int count = PreferenceStore.getInstance(activity).getInt(key, 0);
		applyInviteCount(count);
		v.findViewById(R.id.a0i).setVisibility(View.VISIBLE);
		v.findViewById(R.id.a0f).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterInviteList();
			}
		});
	}

	/**
	 * 跳到搜索界面
	 */
	private void openSearch() {
		Intent download = new Intent();
		download.putExtra("key_search_default_list", (ArrayList<?>) friendListAdapter.getItems());
		download.putExtra("key_search_from", 0);
		download.setClass(activity, FriendsSearchActivity.class);
		startActivity(download);
	}

	public void updateNewInviteCount() {
		String key = FriendsBusiness.newInviteCountKey();
		int count = PreferenceStore.getInstance(activity).getInt(key, 0);
		applyInviteCount(count);
	}

	public void refreshList() {
		if (friendListAdapter != null) {
			friendListAdapter.reload();
		}
	}

	public void enterInviteList() {
		resetInviteBadge();
		Intent inviteIntent = new Intent();
		inviteIntent.setClass(activity, FriendsInviteConfirmActivity.class);
		startActivityForResult(inviteIntent, 0);
	}

	private void showInviteCount(int count) {
		if (inviteCountView != null) {
			inviteCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			inviteCountView.setText(String.valueOf(count));
		}
	}

	public boolean isIsDataLoading() {
		return dataLoading;
	}

	private void resetInviteBadge() {
		if (inviteCountView != null) {
			inviteCountView.setVisibility(View.GONE);
		}
		if (friendListAdapter != null) {
			friendListAdapter.hideHeaderCount();
		}
	}

	private void applyInviteCount(int count) {
		showInviteCount(count);
		if (friendListAdapter != null) {
			friendListAdapter.updateHeaderCount(count);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getBooleanExtra("key_refresh_data", false)) {
			friendListAdapter.reload();
		}
	}

	@Override
	public void onEnterList() {
		enterInviteList();
	}

	@Override
	public void onFriendDeleted() {
		needRefresh = true;
	}

}
