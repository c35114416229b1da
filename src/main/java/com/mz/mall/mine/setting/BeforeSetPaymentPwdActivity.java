/*
 * Gate screen shown before the first payment password is set. The user asks for an SMS code sent
 * to the stored user name, which disables the button for a 60-second countdown. The typed code is
 * then checked by the server with type 10. The SecurityCode in the reply goes to
 * SetPaymentPwdActivity, flagged as a first set. When that screen returns OK, any trade status,
 * trade type and order code passed in the launching intent are sent back with the result. This
 * lets a payment flow that sent the user here pick up its order again.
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

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.DialogUtil;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码的前置界面，填验证码来验证用户
 */
public class BeforeSetPaymentPwdActivity extends BaseActivity {

	@ViewInject(R.id.c4)
	private EditTextDel mEtCode;
	@ViewInject(R.id.c5)
	private Button mBtnCode;
	
	/**
	 * Request code for SetPaymentPwdActivity, matched in onActivityResult.
	 */
	private final int requestCode = 100;
	
	/**
	 * Serves both as the message "what" value of the countdown handler and as the number of
	 * seconds the countdown starts from.
	 */
	private final int countdownSeconds = 60;
	private int remainingSeconds = countdownSeconds;
	/**
	 * Each message lowers the count once and posts the next message 1000 ms later. Example:
	 * starting at 60, the button shows 59, 58 … 0. The message after 0 resets the count to 60,
	 * enables the button again and restores its label, about 60 seconds after the first message.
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
					// Drops any countdown message still queued, so the next startCountdown begins
					// a single chain.
					countdownHandler.removeMessages(countdownSeconds);
					remainingSeconds = countdownSeconds;
					mBtnCode.setEnabled(true);
					mBtnCode.setText(R.string.dp);
				}
				break;
			}
		}
	};
	
	/**
	 * trade status and trade type default to -1 when the extra is missing; onActivityResult reads
	 * -1 as "not supplied".
	 */
	private int tradeStatus; // 交易状态
	private int tradeType; // 交易类型
	private long orderCode; // 交易单号

	@Override
	public void addViewIntoContent() {
		addView(R.layout.i);
		setTitle(R.string.ij);
		registerNetworkReceiver();
	}

	private void registerNetworkReceiver() {
		// Read once at start-up so the values can be returned in the result after the password is
		// set.
		tradeStatus = getIntent().getIntExtra("key_trade_status", -1);
		tradeType = getIntent().getIntExtra("key_trade_type", -1);
		orderCode = getIntent().getLongExtra("key_order_code", 0);
	}

	@OnClick({ R.id.w0, R.id.b6, R.id.c5, R.id.c6, R.id.c7 })
	private void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.w0:
			finish();
			break;

		// 确定
		case R.id.b6:
			initStatusBar();
			break;
			
		// 获取手机验证码
		case R.id.c5:
			requestSmsCode();
			break;
			
		case R.id.c6:
			// Both of these rows only show a confirm dialog with a fixed string resource.
			DialogUtil.showConfirmDialog(this, ResUtil.getString(R.string.h2));
			break;

		case R.id.c7:
			DialogUtil.showConfirmDialog(this, ResUtil.getString(R.string.h3));
			break;
		}
	}

	/**
	 * 校验手机验证码是否正确
	 */
	private void initStatusBar() {
		String code = mEtCode.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(this, R.string.cy);
		} else {
			// The type 10 sent here matches the type used when the SMS code is requested below.
			showProgressDialog(SettingApi.checkPhoneCode(this, code, 10, new ApiHandler<JSONObject>(this) {

				@Override
				public void onError2(int code, String error) {
					closeProgressDialog();
					ToastUtil.show(BeforeSetPaymentPwdActivity.this,
							ApiHelper.getErrorDesc(error));
				}

				@Override
				public void onSuccess(JSONObject response) {
					closeProgressDialog();
					try {
						JSONObject object = response.getJSONObject("Data");
						if (object != null
								&& object.has("SecurityCode")) {
							gotoSetPaymentPwd(object
									.getString("SecurityCode"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}), true);
		}
	}

	private void gotoSetPaymentPwd(String securityCode) {
		// A null or empty code opens nothing.
		if (!TextUtils.isEmpty(securityCode)) {
			Intent intent = new Intent(BeforeSetPaymentPwdActivity.this,
					SetPaymentPwdActivity.class);
			intent.putExtra("SecurityCode", securityCode);
			intent.putExtra("is_first_set", true);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void requestSmsCode() {
		// The number comes from the "userName" preference, or "" if none is stored. The countdown
		// starts only after the server accepts, so a failed request leaves the button enabled.
		showProgressDialog(ApiHelper.sendSmsCode(this,
				PreferenceStore.getInstance(this).getString("userName", ""), null, 10, 1, new ApiHandler<JSONObject>(this) {

					@Override
					public void onError2(int code, String error) {
						closeProgressDialog();
						ToastUtil.show(BeforeSetPaymentPwdActivity.this,
								ApiHelper.getErrorDesc(error));
					}

					@Override
					public void onSuccess(JSONObject response) {
						closeProgressDialog();
						startCountdown();
						// The success toast text is taken from the response through getErrorDesc.
						ToastUtil.show(BeforeSetPaymentPwdActivity.this, ApiHelper.getErrorDesc(response));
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

	@Override
	protected void onDestroy() {
		// Removes pending countdown messages so the handler no longer updates the button after the
		// screen is gone.
		countdownHandler.removeMessages(countdownSeconds);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
			// The trade data is returned only if both status and type are 0 or more; otherwise a
			// plain OK result is returned.
			if (tradeStatus > -1 && tradeType > -1) {
				Intent intent = new Intent();
				intent.putExtra("key_trade_status", tradeStatus);
				intent.putExtra("key_trade_type", tradeType);
				intent.putExtra("key_order_code", orderCode);
				setResult(Activity.RESULT_OK, intent);
			} else {
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
	}
	
}
