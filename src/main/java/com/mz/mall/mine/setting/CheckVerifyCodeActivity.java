/*
 * Second step of the chain. It shows the masked account from the current session and starts a
 * 60-second resend countdown at once. The user can resend the SMS code with type 8 or submit the
 * typed code. The SecurityCode returned by verifyValidateCode goes to AnswerSafeQuestionActivity
 * under CHECK_FLAG, and an OK result from there is forwarded before this screen closes. All
 * handler messages are dropped when the screen is destroyed.
 */
package com.mz.mall.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机验证码页面
 */
public class CheckVerifyCodeActivity extends BaseActivity {
	@ViewInject(R.id.di)
	private TextView mTVheadTip;
	@ViewInject(R.id.c5)
	private Button mBtnCode;
	@ViewInject(R.id.c4)
	private EditTextDel mEtCode;

	/**
	 * Serves both as the message "what" value and as the number of seconds the countdown starts
	 * from.
	 */
	private final int countdownSeconds = 60;
	private int remainingSeconds = countdownSeconds;
	/**
	 * Same timing as the resend countdown elsewhere. Starting at 60, the label counts down to 0,
	 * and the next tick resets the count to 60 and enables the button about 60 seconds after the
	 * first message.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case countdownSeconds:
				if (remainingSeconds > 0) {
					remainingSeconds--;
					mBtnCode.setText(Html.fromHtml(getString(
							R.string.dl, remainingSeconds)));
					countdownHandler.sendEmptyMessageDelayed(countdownSeconds, 1000);
				} else {
					countdownHandler.removeMessages(countdownSeconds);
					remainingSeconds = countdownSeconds;
					mBtnCode.setEnabled(true);
					mBtnCode.setText(R.string.dp);
				}
				break;
			}
		}
	};

	@Override
	public void addViewIntoContent() {
		addView(R.layout.o);
		
		setTitle(R.string.fs);

		registerNetworkReceiver();
		
		// Starting on entry disables the resend button straight away, just as after a successful
		// resend below.
		startCountdown();
	}

	/**
	 * 显示带掩码的手机号提示
	 */
	private void registerNetworkReceiver() {
		String phoneStr = null;
		// With no session or an empty account, the tip keeps its layout text.
		if (AppState.UserSession != null) {
			phoneStr = AppState.UserSession.UserAccount;
		}

		if (!TextUtils.isEmpty(phoneStr)) {
			mTVheadTip.setText(Html.fromHtml(getString(
					R.string.k6, MoneyUtil.maskString(phoneStr, 4, 8))));
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void initStatusBar() {
		// Uses the stored "userName" and type 8, the same type as the image-code step. The
		// countdown restarts only if the server accepts.
		showProgressDialog(ApiHelper.sendSmsCode(this,
				PreferenceStore.getInstance(this).getString("userName", ""), null, 8, 1, new ApiHandler<JSONObject>(this) {

					@Override
					public void onError2(int code, String error) {
						closeProgressDialog();
						ToastUtil.show(CheckVerifyCodeActivity.this,
								ApiHelper.getErrorDesc(error));
					}

					@Override
					public void onSuccess(JSONObject response) {
						closeProgressDialog();
						startCountdown();
						ToastUtil.show(CheckVerifyCodeActivity.this, ApiHelper.getErrorDesc(response));
					}
				}), true);
	}

	/**
	 * 开始验证码倒计时
	 */
	private void startCountdown() {
		mBtnCode.setEnabled(false);
		countdownHandler.sendEmptyMessage(countdownSeconds);
	}

	@OnClick({ R.id.w0, R.id.b6, R.id.c5 })
	private void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.w0:
			finish();
			break;

		// 确定
		case R.id.b6:
			submitCode();
			break;
			
		// 获取短信
		case R.id.c5:
			initStatusBar();
			break;
		}
	}

	/**
	 * 提交验证码
	 */
	private void submitCode() {
		String code = mEtCode.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(this, R.string.cy);
		} else {
			showProgressDialog(SettingApi.verifyValidateCode(this, code,
					new ApiHandler<JSONObject>(this) {

						@Override
						public void onError2(int code, String error) {
							closeProgressDialog();
							ToastUtil.show(CheckVerifyCodeActivity.this,
									ApiHelper.getErrorDesc(error));
						}

						@Override
						public void onSuccess(JSONObject response) {
							closeProgressDialog();
							try {
								JSONObject object = response.getJSONObject("Data");
								// If the reply has no SecurityCode, nothing happens and the user
								// stays here.
								if (object != null && object.has(AnswerSafeQuestionActivity.SEC_CODE)) {
									gotoAnswerSafeQuestion(object.getString(AnswerSafeQuestionActivity.SEC_CODE));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}), true);
		}
	}

	/**
	 * 回答安全问题界面
	 */
	private void gotoAnswerSafeQuestion(String securityCode) {
		// A null or empty code opens nothing.
		if (!TextUtils.isEmpty(securityCode)) {
			Intent intent = new Intent(CheckVerifyCodeActivity.this, AnswerSafeQuestionActivity.class);
			intent.putExtra(AnswerSafeQuestionActivity.SEC_CODE, securityCode);
			startActivityForResult(intent, CheckImageVerifyCodeActivity.CHECK_FLAG);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CheckImageVerifyCodeActivity.CHECK_FLAG && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every queued message and callback of this handler, so no countdown
		// tick runs after destroy.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
