/*
 * Base activity for a tabbed merchant detail screen, adding a bottom bar with a message-or-add
 * button and a second button that reports mCsd through a toast. Subclasses pass in the merchant's
 * codes, name, logo and flags through the setters. setOrgInfo must come after addViewIntoContent,
 * because it repaints the bar that method creates. The first button opens a chat for a friend;
 * otherwise it sends an invitation, first fetching name and logo with loadMerchantDetail when
 * neither is known.
 */
package com.mz.mall.enterprise.business;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.mall.mine.friendchat.FriendsBusiness;
import com.mz.mall.mine.friendchat.FriendsChatActivity;
import com.mz.mall.mine.friendchat.FriendsSendInvitationActivity;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;

import org.json.JSONObject;

public abstract class BusinessMerchantDetailActivity extends BaseTabActivity {

	private BusinessDetailBean mDetailBean;

	@ViewInject(R.id.abu)
	private TextView mSendMessageOrAdd;


	public long mOrgCode;

	public int mComefrom;

	public long mUserCode;

	public boolean mCif;
	public boolean mCsd;

	public boolean mIsFriend;

	public int mOrgTitle;

	public String mOrgName;

	public String mOrgLog;

	public void setOrgInfo(boolean isFriend, boolean cif, boolean csd,
			int orgTitle) {
		mIsFriend = isFriend;
		mCif = cif;
		mCsd = csd;
		mOrgTitle = orgTitle;
		updateBottomBar();
	}

	public void setOrgCode(long orgCode) {
		mOrgCode = orgCode;
	}

	public void setComefrom(int comFrom) {
		mComefrom = comFrom;
	}

	public void setUserCode(long userCode) {
		mUserCode = userCode;
	}

	public void setOrgDetailInfo(String orgName, String orgLog) {
		mOrgName = orgName;
		mOrgLog = orgLog;
	}

	private LinearLayout mBottomBar;

	@Override
	public void addViewIntoContent() {
		super.addViewIntoContent();
		mBottomBar = getBottomToolBar();
		// The bar stays hidden until setOrgInfo decides whether to show it.
		View view = View.inflate(this, R.layout.g0, mBottomBar);
		ViewUtils.injectChild(this, view);
		mBottomBar.setVisibility(View.GONE);
	}

	/**
	 * With no session the bar is hidden, and for a friend it is shown. Otherwise it shows only
	 * when both the signed-in user's OrgTitle and mOrgTitle are above 0. The button label follows
	 * mIsFriend whether or not the bar is visible.
	 */
	private void updateBottomBar() {
		if (AppState.UserSession == null) {
			mBottomBar.setVisibility(View.GONE);
		} else if (mIsFriend) {
			mBottomBar.setVisibility(View.VISIBLE);
		} else {
			if (AppState.UserSession.OrgTitle > 0 && mOrgTitle > 0) {
				mBottomBar.setVisibility(View.VISIBLE);
			} else {
				mBottomBar.setVisibility(View.GONE);
			}
		}
		if (mIsFriend) {
			mSendMessageOrAdd.setText(R.string.a07);
		} else {
			mSendMessageOrAdd.setText(R.string.xp);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@OnClick({ R.id.abu, R.id.abv })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.abu: {
			if (mIsFriend) {
				openChat(mUserCode);
			} else {
				// A non-friend can be invited only when mCif is true.
				if ((!mIsFriend && !mCif)) {
					ToastUtil.show(this,
							R.string.a09);
				} else {

					// When both name and logo are unknown, loadMerchantDetail fetches them and
					// starts the invitation itself.
					if (mOrgName == null && mOrgLog == null) {
						loadMerchantDetail();
					} else {
						Intent intent = new Intent(this,
								FriendsSendInvitationActivity.class);
						intent.putExtra(
								"key_friend_search_bean",
								FriendsBusiness.buildFriendSearchBean(mOrgLog,
										mOrgName, mOrgTitle, mOrgCode,
										mUserCode));
						startActivity(intent);
					}
				}
			}
			break;
		}
		case R.id.abv:
			if (mCsd) {
				ToastUtil.show(this, R.string.pw);
			} else {
				ToastUtil.show(this, R.string.px);
			}
			break;
		}
	}

	/**
	 * The code passed in is sent as a decimal string extra under request code 103, which
	 * onActivityResult watches.
	 */
	private void openChat(long orgCode) {
		startActivityForResult(new Intent(this, FriendsChatActivity.class)
				.putExtra("target_user_name",
						Long.toString(orgCode)), 103);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result 201 from the chat screen also closes this screen; other results are ignored.
		case 103:
			switch (resultCode) {
			case 201:
				finish();
				break;
			}
			break;
		}
	}

	/**
	 * On success, the parsed name, logo and title overwrite the fields and the invitation screen
	 * opens. A null parse or a server error shows the failed view, whose retry only reruns
	 * updateBottomBar.
	 */
	private void loadMerchantDetail() {
		showProgress(BusinessApi.requestOrgInfo(this,
				mOrgCode, mComefrom, new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject response) {
						BusinessMerchantDetailActivity.this.closeProgress();
						mDetailBean = BusinessApi
								.parseBusinessDetail(response.toString());
						if (mDetailBean != null) {
							mOrgName = mDetailBean.OrgName;
							mOrgLog = mDetailBean.Logo;
							mOrgTitle = mDetailBean.OrgTitle;
							Intent intent = new Intent(
									BusinessMerchantDetailActivity.this,
									FriendsSendInvitationActivity.class);
							intent.putExtra(
									"key_friend_search_bean",
									FriendsBusiness.buildFriendSearchBean(
											mOrgLog, mOrgName, mOrgTitle,
											mOrgCode, mUserCode));
							BusinessMerchantDetailActivity.this.startActivity(intent);
						} else {
							View.OnClickListener listener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									updateBottomBar();
								}
							};
							BusinessMerchantDetailActivity.this.showFailedView(listener);
						}
					}

					@Override
					public void onError2(int errorCode, String errorMsg) {
						BusinessMerchantDetailActivity.this.closeProgress();
						View.OnClickListener listener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateBottomBar();
							}
						};
						BusinessMerchantDetailActivity.this.showFailedView(listener);
					}
				}), false);
	}
}
