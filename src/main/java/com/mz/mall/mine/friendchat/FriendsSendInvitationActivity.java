/*
 * Screen that sends an invitation to one contact, described by the FriendSearchBean passed in the
 * intent. It shows the contact's portrait, name and title badge above a message box capped at 100
 * characters. The send button and the keyboard action both call sendInvitation, which posts the
 * user code and message to the server. When the server accepts, the same text also goes out as an
 * invitation chat message. Any server response closes the screen, while request errors only show a
 * toast.
 */
package com.mz.mall.mine.friendchat;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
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

/**
 * 发送邀请界面
 */
public class FriendsSendInvitationActivity extends BaseActivity {

	@ViewInject(R.id.a05)
	private ImageView mImgPortrait;
	@ViewInject(R.id.g1)
	private TextView mTvName;
	@ViewInject(R.id.a0t)
	private TextView mTvVipLevel;
	@ViewInject(R.id.a0b)
	private ImageView mImgVipLevel;
	@ViewInject(R.id.a0x)
	private EditText mEdtInviteInput;
	@ViewInject(R.id.a0y)
	private TextView mTvMaxInputTips;
	
	private DisplayOptions portraitOptions;
	private DisplayOptions vipLogoOptions;
	private ImageLoader imageLoader;
	
	private FriendSearchBean friendSearchBean;
	
	@Override
	public void addViewIntoContent() {
		addView(R.layout.cv);
		setTitle(R.string.y2);
		registerNetworkReceiver();
	}

	@OnClick({R.id.w0, R.id.a04, R.id.a0m})
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.w0:
			finish();
			break;
			
		case R.id.a04:
			// Opens the contact's shop page unless the org code is 0.
			openOrgDetail(friendSearchBean.OrgCode);
			break;
			
		case R.id.a0m:
			// The button passes the text as typed; only the keyboard path trims it and requires at
			// least two characters.
			sendInvitation(mEdtInviteInput.getEditableText().toString());
			break;
			
		default:
			break;
		}
	}

	private void registerNetworkReceiver() {

		Intent intent = getIntent();
    	// Every later use reads this bean's fields directly, so the launching intent must carry
    	// it.
    	friendSearchBean = (FriendSearchBean) intent.getSerializableExtra("key_friend_search_bean");
    	portraitOptions = DisplayOptionsFactory.getOptions(3008);
    	vipLogoOptions = DisplayOptionsFactory.getOptions(3025);
    	imageLoader = ImageLoader.getInstance(FriendsSendInvitationActivity.this);
    	imageLoader.displayImage(friendSearchBean.Logo, mImgPortrait, portraitOptions);
    	
    	mTvName.setText(friendSearchBean.OrgName);
    	// A positive OrgTitle shows an image badge whose URL comes from PrivilegeCache; zero or
    	// less shows the xt text label instead.
    	if (friendSearchBean.OrgTitle > 0) {
    		mTvVipLevel.setVisibility(View.GONE);
        	mImgVipLevel.setVisibility(View.VISIBLE);
        	
        	PrivilegeCache.getInstance().loadOrgTitles(this, friendSearchBean.OrgTitle, new PrivilegeCache.OrgTitleCallback() {
				
				@Override
				public void onOrgTitles(List<OrgTitleBean> titles) {
					
				}
				
				@Override
				public void onOrgTitle(OrgTitleBean orgTitle) {
					// A null title and a failed lookup both pass a null URL to the loader.
					String logoUrl = null;
					if (orgTitle != null) {
						logoUrl = orgTitle.Logo;
					}
					imageLoader.displayImage(logoUrl, mImgVipLevel, vipLogoOptions);
				}
				
				@Override
				public void onFailure(int errorCode, String msg) {
					imageLoader.displayImage(null, mImgVipLevel, vipLogoOptions);
				}
			});
    	} else {
    		mTvVipLevel.setVisibility(View.VISIBLE);
        	mImgVipLevel.setVisibility(View.GONE);
        	
        	mTvVipLevel.setText(getString(R.string.xt));
    	}
    	
    	initStatusBar();
    }
	
	private void openOrgDetail(long orgCode) {
		if (orgCode != 0) {
			FriendsBusiness.openMerchantShop(this, orgCode);
		}
	}
	
	private void sendInvitation(final String inviteMessage) {
		RequestParams params = new RequestParams();
		// The message goes to the server unchanged. The success callback reuses the same text for
		// the chat message, which is why the parameter is final.
		params.put("UserCode", friendSearchBean.UserCode);
		params.put("InviteMessage", inviteMessage);
		ApiHandler<JSONObject> callback = new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject response) {
				closeProgress();
				BaseResponseBean baseBean = FriendsBusiness.parseBaseResponse(response.toString());
				if (baseBean != null) {
					// Code 100 brings the y3 toast, and the invitation is then also sent over
					// chat, with the user code as a string. Other codes show the server's Desc,
					// and a response that fails to parse shows no toast.
					if (baseBean.Code == 100) {
						ToastUtil.show(FriendsSendInvitationActivity.this, R.string.y3);
						ChatApi.getInstance().sendInvitationMessage(
								String.valueOf(friendSearchBean.UserCode),
								inviteMessage);
					} else {
						ToastUtil.show(FriendsSendInvitationActivity.this, baseBean.Desc);
					}
				}
				
				// The screen closes after any server response, accepted or not. Only onError2
				// keeps it open.
				finish();
			}

			@Override
			public void onError2(int errorCode, String errorMasg) {
				closeProgress();
				
				String errmsg = FriendsBusiness.parseErrorMessage(errorMasg);
				// Error -1000 gets the fixed b1 message; other errors show the text parsed from
				// the error string. This callback does not finish the screen.
				if (errorCode == -1000) {
					ToastUtil.show(FriendsSendInvitationActivity.this,
							R.string.b1);
				} else {
					ToastUtil.show(FriendsSendInvitationActivity.this, errmsg);
				}
			}
			
		};
		// showProgress receives whatever requestFriendStatus returns, and both callbacks close the
		// progress again.
		showProgress(FriendsBusiness.requestFriendStatus(this, params, callback), true);
	}
	
	private void initStatusBar() {
    	mEdtInviteInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        key = key.trim();
                        // Trimmed input shorter than 2 characters gets the vs toast and is not
                        // sent; for example, "a " trims to "a" and is rejected.
                        if (TextUtils.isEmpty(key) || key.length() < 2) {
                            ToastUtil.show(FriendsSendInvitationActivity.this, R.string.vs);
                            return false;
                        }
                        // 发送邀请
                        sendInvitation(key);
                        return true;
                    } else {
                        ToastUtil.show(FriendsSendInvitationActivity.this, R.string.vs);
                        return false;
                    }
                }
                return false;
            }
        });
    	
    	// The tip shows how many characters are left out of 100, for example 63 after 37 are
    	// typed. It is filled once here, before any typing.
    	int maxLength = 100;
    	mTvMaxInputTips.setText(Html.fromHtml(getString(R.string.k0, maxLength)));
    	mEdtInviteInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					// Past 100 characters, the text is cut to its first 100 and the cursor moves
					// to the end. setText fires this watcher again with exactly 100 characters,
					// which takes the else branch and also shows 0.
					if (s.length() > 100) {
						mTvMaxInputTips.setText(Html.fromHtml(getString(R.string.k0, 0)));
						mEdtInviteInput.setText(s.subSequence(0, 100));
						mEdtInviteInput.setSelection(100);
					} else {
						mTvMaxInputTips.setText(Html.fromHtml(getString(R.string.k0, 100 - s.length())));
					}
				}
			}
		});
    }
	
}
