/*
 * Shows the user's security question, fetched from the server as soon as the content view is
 * added, and takes a typed answer. The answer is sent with the security code from the launching
 * intent to the server. A SecurityCode in the reply is handed to SetPaymentPwdActivity. When that
 * screen returns RESULT_OK under CHECK_FLAG, this screen also reports RESULT_OK and finishes, so
 * the OK result passes back up the chain of screens that opened it with the same request code.
 */
package com.mz.mall.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过回答安全问题，验证后进入设置支付密码
 */
public class AnswerSafeQuestionActivity extends BaseActivity {

	// 安全码的键
	public static final String SEC_CODE = "SecurityCode";
	/**
	 * Key of the question text inside the "Data" object of the fetch response.
	 */
	private final String secQuestionKey = "SecQuestion";
	
	@ViewInject(R.id.b3)
	private TextView mTvSafeQuestion;
	@ViewInject(R.id.b5)
	private EditTextDel mEtAnswer;
	/**
	 * Stays "" until addViewIntoContent reads the extra, and becomes null if the launching intent
	 * has no SEC_CODE extra.
	 */
	private String securityCode = "";

	@Override
	public void addViewIntoContent() {
		addView(R.layout.d);
		setTitle(R.string.fs);
		
		// Read before any answer can be submitted, because verifySecAnswer sends this code
		// together with the answer.
		securityCode = getIntent().getStringExtra(SEC_CODE);
		registerNetworkReceiver();
	}

	/**
	 * 获取安全问题
	 */
	private void registerNetworkReceiver() {
		// On failure the server's error text is shown as a toast and the question label keeps its
		// layout text.
		showProgress(SettingApi.fetchSecurityInfo(this, new ApiHandler<JSONObject>(this) {

			@Override
			public void onError2(int code, String error) {
				closeProgress();
				ToastUtil.show(AnswerSafeQuestionActivity.this, ApiHelper.getErrorDesc(error));
			}

			@Override
			public void onSuccess(JSONObject response) {
				closeProgress();
				try {
					JSONObject object = response.getJSONObject("Data");
					// A missing "Data" object throws and is caught below. A "Data" object without
					// SecQuestion leaves the label unchanged.
					if (object != null && object.has(secQuestionKey)) {
						// 显示安全问题
						mTvSafeQuestion.setText(object.getString(secQuestionKey));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}), false);
	}

	@OnClick({ R.id.w0, R.id.b6 })
	private void onClick(View v) {
		switch (v.getId()) {
		// back
		case R.id.w0:
			finish();
			break;

		// 下一步
		case R.id.b6:
			initStatusBar();
			break;
		}
	}

	/**
	 * 校验并提交安全问题的答案
	 */
	private void initStatusBar() {
		// Trimmed, so an answer of only spaces counts as empty and shows the prompt instead of
		// sending a request.
		String answer = mEtAnswer.getText().toString().trim();
		if (TextUtils.isEmpty(answer)) {
			ToastUtil.show(AnswerSafeQuestionActivity.this, R.string.fp);
		} else {
			showProgressDialog(SettingApi.verifySecAnswer(this, answer,
					securityCode, new ApiHandler<JSONObject>(this) {

						@Override
						public void onError2(int code, String error) {
							closeProgressDialog();
							ToastUtil.show(AnswerSafeQuestionActivity.this,
									ApiHelper.getErrorDesc(error));
						}

						@Override
						public void onSuccess(JSONObject response) {
							closeProgressDialog();
							try {
								JSONObject object = response
										.getJSONObject("Data");
								// If the reply has no SecurityCode, nothing happens and the user
								// stays here.
								if (object.has("SecurityCode")) {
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
		Intent intent = new Intent(AnswerSafeQuestionActivity.this, SetPaymentPwdActivity.class);
		intent.putExtra("SecurityCode", securityCode);
		// CHECK_FLAG is reused as the request code so that onActivityResult below recognises the
		// return.
		startActivityForResult(intent, CheckImageVerifyCodeActivity.CHECK_FLAG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result closes this screen; any other result leaves the user here to try
		// again.
		if (requestCode == CheckImageVerifyCodeActivity.CHECK_FLAG && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

}
