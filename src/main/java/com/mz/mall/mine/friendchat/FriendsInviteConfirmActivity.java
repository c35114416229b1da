/*
 * Lists pending friend invites in a pull-to-refresh list and reports back whether anything
 * changed. Opening the screen clears pending invites through FriendsBusiness and builds the
 * adapter for the invite-list URL, ten items per page. When the invite detail screen returns
 * key_invite_status as true, the result is marked changed and the list reloads. On leaving by w0
 * or the back key, initStatusBar sets key_refresh_data before finish.
 */
package com.mz.mall.mine.friendchat;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class FriendsInviteConfirmActivity extends BaseActivity {
	@ViewInject(R.id.ex)
	private PullToRefreshSwipeListView mListView;
	private FriendsInviteAdapter inviteListController;
	private boolean resultChanged;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.cl);
		setTitle(R.string.xj);

		registerNetworkReceiver();
	}

	@OnClick({R.id.w0 })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			initStatusBar();
			finish();
			break;
		default:
			break;
		}
	}

	private void registerNetworkReceiver() {
		resultChanged = false;
		FriendsBusiness.clearPendingInvites(this);
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		params.put("SearchType", 1);
		mListView.getRefreshableView().setDividerHeight(ResUtil
				.getDimen(R.dimen.r));

		inviteListController = new FriendsInviteAdapter(
				FriendsInviteConfirmActivity.this, mListView,
				ApiUrls.FRIEND_INVITE_LIST, params);
		inviteListController.setEmptyViewHeight(-1);
		inviteListController.setEmptyTextResId(R.string.xk);
		inviteListController.setEmptyImageResId(R.drawable.k0);
		mListView.setAdapter(inviteListController);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initStatusBar();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != data) {
			// 处理邀请结果
			boolean isChanged = data.getBooleanExtra("key_invite_status", false);
			if (isChanged) {
				resultChanged = true;
				// Reloads only on a reported change; a false or missing flag leaves the list as it
				// is.
				inviteListController.reload();
			}
		}
	}

	private void initStatusBar() {
		Intent intent = new Intent();
		// True when an invite changed on this screen; otherwise falls back to the boolean returned
		// by the adapter's requestData.
		intent.putExtra("key_refresh_data",
				resultChanged ? resultChanged : inviteListController.requestData());
		setResult(Activity.RESULT_OK, intent);
	}
}
