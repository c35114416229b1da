/*
 * Sets the payment password together with a security question. The user picks a question from the
 * server list or types their own, then enters an answer. The password and SecurityCode received
 * from the intent are posted with them through SettingApi.setPayPwdAndSecQuestion.
 * selectedQuestion carries the picker's choice into submission, and RESULT_OK is returned only
 * after the server accepts.
 */
package com.mz.mall.mine.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;

import org.json.JSONObject;

/**
 * @Description: 密保问题
 * @File: SetSafeQuestionActivity.java
 */
public class SetSafeQuestionActivity extends BaseActivity {

	public static final String PWD = "password";
	@ViewInject(R.id.ux)
	private TextView mTvQuestionName;
	@ViewInject(R.id.uz)
	private EditTextDel mEtQuestion;
	@ViewInject(R.id.v0)
	private EditTextDel mEtQuestionAnswer;
	private String SecurityCode;
	private final String initAction = "InitSecQuestions";
	private String password;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.bh);
		setTitle(R.string.fk);
		// password arrives under the PWD key, as SetPaymentPwdActivity sends it; both values are
		// forwarded to the server without checks here.
		password = getIntent().getStringExtra(PWD);
		SecurityCode = getIntent().getStringExtra("SecurityCode");
	}

	@OnClick({R.id.w0, R.id.ly, R.id.uw})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.ly:// 提交数据
			initStatusBar();
			break;
		case R.id.uw:// 问题选择
			registerNetworkReceiver();
			break;
		}
	}

	/**
	 * 问题列表
	 */
	private void registerNetworkReceiver() {
		SafeQuestionUtil.showSafeQuestionPicker(this, initAction, new SafeQuestionUtil.QuestionSelectListener() {
            @Override
            public void onQuestionSelected(String questionText, int index) {
                mTvQuestionName.setText(questionText);
                // The entry matching string resource e stands for a custom question, so
                // selectedQuestion is cleared and submission reads the typed field. Any other
                // entry is stored in selectedQuestion and sent as the question.
                if (ResUtil.getString(R.string.e).equals(questionText)) {// 选中此项时显示问题输入区域，否则隐藏
                    selectedQuestion = "";
                    findViewById(R.id.b4).setVisibility(View.VISIBLE);
                    findViewById(R.id.uy).setVisibility(View.VISIBLE);
                } else {
                    selectedQuestion = questionText;
                    findViewById(R.id.b4).setVisibility(View.GONE);
                    findViewById(R.id.uy).setVisibility(View.GONE);
                }
            }
        });
	}

    private void initStatusBar() {
		// Empty or null (nothing picked yet) falls back to the typed question, read afresh on
		// each submit.
		String question = selectedQuestion;
		if (TextUtils.isEmpty(question)) {// 判断问题是否为空
			// The typed question is used as entered, without trimming, so a question of only
			// spaces passes this check.
			question = mEtQuestion.getText().toString();
			if (TextUtils.isEmpty(question)) {
				ToastUtil.show(this, R.string.fo);
				return;
			}
		}
		// The answer is trimmed, so whitespace alone counts as empty and shows fp.
		String Answer = mEtQuestionAnswer.getText().toString().trim();// 获取答案
		if (TextUtils.isEmpty(Answer)) {
			ToastUtil.show(this, R.string.fp);
		} else {
			// 提交PayPassword，安全问题，答案
			showProgressDialog(SettingApi.setPayPwdAndSecQuestion(
					this,
					password,
					question, Answer, SecurityCode,
					new ApiHandler<JSONObject>(this) {

						@Override
						public void onSuccess(JSONObject t) {
							closeProgressDialog();
							ToastUtil.show(
									SetSafeQuestionActivity.this,
									R.string.g1);
							// RESULT_OK tells SetPaymentPwdActivity to mark the payment password
							// as set and close as well.
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onError2(int status, String errInfo) {
							closeProgressDialog();
							ToastUtil.show(
									SetSafeQuestionActivity.this,
									ApiHelper.getErrorDesc(errInfo));
						}
					}), true);
		}
	}

	/** 所选择的问题 */
	private String selectedQuestion;
}
