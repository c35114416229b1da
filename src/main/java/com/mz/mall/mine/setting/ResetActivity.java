/*
 * Lets a signed-in user set a new login password after confirming an SMS code sent to the stored
 * user name. The send button starts a countdown driven by countdownHandler, which keeps the button
 * disabled until the count runs out; onDestroy clears that countdown. Submitting checks the code
 * and the new password locally, then posts them. On success it wipes the stored password and login
 * values, drops the session and reopens MainActivity on its first tab. The check box toggles
 * whether the password field shows plain text.
 */
package com.mz.mall.mine.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.main.MainActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import org.json.JSONObject;

public class ResetActivity extends BaseActivity {

	@ViewInject(R.id.ui)
	private EditText mEtPwd;
	@ViewInject(R.id.uj)
	private CheckBox mCbPwd;
	@ViewInject(R.id.uh)
	private TextView mSendCode;
	@ViewInject(R.id.c4)
	private EditText mEtCode;
	@ViewInject(R.id.c5)
	private Button mBtnCode;
	/** 默认倒计时 */
	private final int maxCountdown = 60;
	/** 倒计时 */
	private int countdown = maxCountdown;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.be);
		setTitle(R.string.ig);
	}

	@OnClick({ R.id.w0, R.id.uk, R.id.c5, R.id.uj })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.uk:
			initStatusBar();
			break;
		case R.id.c5:// 发送验证码
			registerNetworkReceiver();
			break;
		case R.id.uj:// 选择密码是否显示
			// The trimmed text is written back after the transformation is switched, and the caret
			// is moved to its end. Any leading or trailing spaces typed are dropped at this point.
			String pwd = mEtPwd.getText().toString().trim();
			if (mCbPwd.isChecked()) {// 是否选中
				mCbPwd.setButtonDrawable(R.drawable.cs);
				mEtPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				mCbPwd.setButtonDrawable(R.drawable.bh);
				mEtPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			mEtPwd.setText(pwd);// 设置text
			mEtPwd.setSelection(pwd.length());// 设置光标
			break;

		default:
			break;
		}
	}

	private void registerNetworkReceiver() {
		// An empty user name falls back to "" and is still sent. The same value is later shown in
		// the hint, in the form MoneyUtil.maskString gives it.
		final String userName = PreferenceStore.getInstance(this).getString(
				"userName", "");
		showProgressDialog(ApiHelper.sendSmsCode(this, userName, null, 5, 1,
				new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject t) {
						closeProgressDialog();
						mSendCode.setText(Html.fromHtml(getString(
								R.string.k6,
								MoneyUtil.maskString(userName, 3, 7))));
						mSendCode.setVisibility(View.VISIBLE);
						// The button stays disabled until the handler counts down to zero. The
						// first message is sent without delay, so the label changes at once.
						mBtnCode.setEnabled(false);
						countdownHandler.sendEmptyMessage(maxCountdown);
						ToastUtil
								.show(ResetActivity.this,
										ApiHelper.getErrorDesc(t));
					}

					@Override
					public void onError2(int status, String errInfo2) {
						closeProgressDialog();
						ToastUtil.show(ResetActivity.this,
								ApiHelper.getErrorDesc(errInfo2));
					}
				}), true);
	}

	@SuppressLint("HandlerLeak")
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what == maxCountdown (60) is handled; that value is just a message tag,
			// separate from the countdown field. Starting from 60, the first message shows 59,
			// then one message per second counts down to 0. The message after 0 resets countdown
			// to 60, re-enables the button and restores its label, about 60 seconds after sending.
			switch (msg.what) {
			case maxCountdown:
				if (countdown > 0) {
					countdown--;
					mBtnCode.setText(Html.fromHtml(getString(R.string.dl,
							countdown)));
					countdownHandler.sendEmptyMessageDelayed(maxCountdown, 1000);
				} else {
					countdownHandler.removeMessages(maxCountdown);
					countdown = maxCountdown;
					mBtnCode.setEnabled(true);
					mBtnCode.setText(R.string.dp);
				}
				break;
			}

		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any queued tick so the handler does not update the button after the activity is
		// gone.
		countdownHandler.removeMessages(maxCountdown);
	}

	private void initStatusBar() {
		String code = mEtCode.getText().toString();
		String newPwd = mEtPwd.getText().toString();
		// The stored login password is used only to reject a new password equal to it. With an
		// empty stored value this never matches, because an empty new password is rejected
		// earlier.
		String oldPwd = PreferenceStore.getInstance(this).getString("userPwd",
				"");
		// Checks run in order and stop at the first failure: a missing code, then a new password
		// outside 4 to 20 characters ("abc" fails, "abcd" passes), then one equal to the stored
		// password. The password is not trimmed here, so spaces count toward its length.
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(this, R.string.cy);
		} else if (TextUtils.isEmpty(newPwd) || newPwd.length() < 4
				|| newPwd.length() > 20) {// 新密码判断
			ToastUtil.show(this, R.string.d0);
		} else if (newPwd.equals(oldPwd)) {// 判断旧密码是否等于新密码
			ToastUtil.show(this, R.string.ir);
		} else {
			RequestParams para = new RequestParams();
			para.put("Password", newPwd);
			para.put("ValidateCode", code);
			showProgressDialog(NetworkClient.getInstance(this).post(
					ApiUrls.RESET_LOGIN_PWD_URL, para, new ApiHandler<JSONObject>(this) {

						@Override
						public void onSuccess(JSONObject t) {
							closeProgressDialog();
							ToastUtil.show(ResetActivity.this,
									ApiHelper.getErrorDesc(t));
							// finishExceptActivity is given MainActivity. Then the saved password
							// and login values are emptied and committed and the session is set to
							// null, so no saved credentials or session remain.
							finishExceptActivity(MainActivity.class);
							// 去登陆
							PreferenceStore.getInstance(ResetActivity.this)
									.putString("userPwd", "");
							PreferenceStore.getInstance(ResetActivity.this)
									.putString("login", "");
							PreferenceStore.getInstance(ResetActivity.this).commit();
							AppState.UserSession = null;
							Intent intent = new Intent(ResetActivity.this,
									MainActivity.class);
							// tabPosition 0 selects MainActivity's first tab; this activity then
							// finishes itself.
							intent.putExtra("tabPosition", 0);
							startActivity(intent);
							finish();
						}

						@Override
						public void onError2(int status, String errInfo2) {
							closeProgressDialog();
							ToastUtil.show(ResetActivity.this,
									ApiHelper.getErrorDesc(errInfo2));
						}
					}), true);
		}
	}
}
