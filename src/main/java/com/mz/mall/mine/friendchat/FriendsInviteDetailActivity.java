/*
 * Shows one friend invite, passed in as key_invite_bean, and lets the user accept it. Accepting
 * first loads the BarterFriend limit from PrivilegeCache. acceptInvite then checks that limit,
 * blocks repeated taps using submitting, and sends the request through
 * FriendsBusiness.requestFriendNotice. Leaving by w0, by the back key or after a parsed server
 * reply sets key_invite_status, which FriendsInviteConfirmActivity reads to decide whether to
 * reload its list.
 */
package com.mz.mall.mine.friendchat;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.PrivilegeCache;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.util.List;

import org.json.JSONObject;

public class FriendsInviteDetailActivity extends BaseActivity {
	@ViewInject(R.id.a05)
	private ImageView mImgPortrait;
	@ViewInject(R.id.g1)
	private TextView mTvName;
	@ViewInject(R.id.a07)
	private ImageView mImgVipLevel;

	@ViewInject(R.id.a08)
	private TextView mTvValidateDetail;

	private ImageLoader imageLoader;
	private DisplayOptions avatarOptions;
	private DisplayOptions vipOptions;
	private FriendsInviteConfirmBean invite;
	/**
	 * Becomes true once the server answers with a parseable reply, whatever its Code.
	 */
	private boolean inviteAccepted = false;
	/**
	 * Set before the accept request and cleared only on error, so taps during a request, or after
	 * an unparseable reply, are ignored.
	 */
	private boolean submitting = false;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.ck);
		setTitle(R.string.xl);

		registerNetworkReceiver();
	}

	@OnClick({R.id.w0, R.id.a09, R.id.a04 })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			setInviteResult();
			finish();
			break;
		case R.id.a09:
			initStatusBar();
			break;
		case R.id.a04:
			FriendsBusiness.openMerchantShop(this, invite.OrgCode);
			break;
		default:
			break;
		}
	}

	private void registerNetworkReceiver() {
		Intent intent = getIntent();
		invite = (FriendsInviteConfirmBean) intent
				.getSerializableExtra("key_invite_bean");
		// Without the invite bean, the screen closes at once without setting a result.
		if (null == invite) {
			finish();
		} else {
			inviteAccepted = false;
			submitting = false;
			avatarOptions = DisplayOptionsFactory
					.getOptions(3008);
			vipOptions = DisplayOptionsFactory
					.getOptions(3025);
			imageLoader = ImageLoader.getInstance(this);
			imageLoader.displayImage(invite.Logo, mImgPortrait, avatarOptions);
			mTvName.setText(invite.OrgName);// 商户名
			// A title id of 0 or less hides the level icon. Otherwise the icon is shown and then
			// filled once PrivilegeCache resolves the title.
			if (invite.OrgTitle > 0) {
				mImgVipLevel.setVisibility(View.VISIBLE);
				PrivilegeCache.getInstance().loadOrgTitles(this,
						invite.OrgTitle, new PrivilegeCache.OrgTitleCallback() {
							@Override
							public void onOrgTitles(
									List<OrgTitleBean> orgTitles) {
							}

							@Override
							public void onOrgTitle(OrgTitleBean title) {
								// A null title, like a failed lookup, passes a null URL to the
								// image loader.
								String titleUrl = null;
								if (null != title) {
									titleUrl = title.Logo;
								}
								imageLoader.displayImage(titleUrl, mImgVipLevel,
										vipOptions);
							}

							@Override
							public void onFailure(int errorCode, String result) {
								imageLoader.displayImage(null, mImgVipLevel, vipOptions);
							}
						});
			} else {
				mImgVipLevel.setVisibility(View.GONE);
			}
			mTvValidateDetail.setText(invite.InviteMessage);
		}
	}

	private void initStatusBar() {
		PrivilegeCache cache = PrivilegeCache.getInstance();
		cache.loadPof(FriendsInviteDetailActivity.this,
				"BarterFriend", true, new PrivilegeCache.PofCallback() {
					@Override
					public void onLoaded(List<Integer[]> list, int maxVal) {
						// Only maxVal from the loaded data is used, as the friend limit that
						// acceptInvite checks.
						acceptInvite(maxVal);
					}

					@Override
					public void onFailure(int errorCode, String result) {
						ToastUtil.show(FriendsInviteDetailActivity.this,
								ApiHelper.getErrorDesc(result));
					}
				});
	}

	private void acceptInvite(int maxVal) {
		// Accepting is refused when FriendsBusiness.unsetValue reaches maxVal.
		if (FriendsBusiness.unsetValue >= maxVal) { // 增加好友作限制
			ToastUtil.show(FriendsInviteDetailActivity.this, R.string.yc);
			return;
		}
		if (submitting) {
			return;
		} else {
			submitting = true;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("UserCode", invite.UserCode);
		requestParams.put("InviteId", invite.InviteId);
		// Without a session the org name is empty, so em is the y_ text formatted with an empty
		// name.
		String OrgName = null == AppState.UserSession ? ""
				: AppState.UserSession.OrgInfo.OrgName;
		final String em = String.format(getString(R.string.y_), OrgName);
		FriendsBusiness.requestFriendNotice(this, requestParams,
				new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject response) {
						BaseResponseBean bean = FriendsBusiness
								.parseResponse(response.toString());

						// Any parsed reply closes the screen and reports the invite as handled.
						// Only Code 100 also passes the inviter's code and em to
						// ChatApi.onDisconnected.
						if (null != bean) {
							if (bean.Code == 100) {
								ToastUtil.show(
										FriendsInviteDetailActivity.this,
										bean.Desc);
								ChatApi.getInstance().onDisconnected(
										String.valueOf(invite.UserCode), em);
							} else {
								ToastUtil.show(
										FriendsInviteDetailActivity.this,
										bean.Desc);
							}
							inviteAccepted = true;
							setInviteResult();
							finish();
						}
					}

					@Override
					public void onError2(int errorCode, String result) {
						// Cleared so the user can try again after a failure.
						submitting = false;
						String errorDesc = FriendsBusiness.getErrorDesc(result);
						ToastUtil.show(
								FriendsInviteDetailActivity.this,
								errorDesc);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setInviteResult();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Read by FriendsInviteConfirmActivity.onActivityResult, where true triggers a list reload.
	 */
	private void setInviteResult() {
		Intent intent = new Intent();
		intent.putExtra("key_invite_status", inviteAccepted);
		setResult(Activity.RESULT_OK, intent);
	}
}
