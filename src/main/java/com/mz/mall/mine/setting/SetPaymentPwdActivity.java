/*
 * Collects a six-character payment password twice. It either submits it as a reset or, on first
 * setup, passes it on to SetSafeQuestionActivity. securityCode and the first-setup flag come from
 * the starting intent and are forwarded unchanged. Either path ends with RESULT_OK once the server
 * accepts. The back key and the button routed to initStatusBar end with RESULT_CANCELED.
 */
package com.mz.mall.mine.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.EditTextDel;

import org.json.JSONObject;

/**
 * @Description: 忘记支付密码
 * @File: SetPaymentPwdActivity.java
 */
public class SetPaymentPwdActivity extends BaseActivity {

    @ViewInject(R.id.fj)
    private EditTextDel mEtPwd;
    @ViewInject(R.id.uv)
    private EditTextDel mEtConfirmPwd;
    private String securityCode;
    // 是否是第一次设置密码
    private boolean isFirstSet;

    public static final String IS_FIRST_SET = "is_first_set";
    private final int requestCode = 100;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.bg);
        setTitle(R.string.ij);
        // Without these extras, securityCode is null and isFirstSet is false, so the screen takes
        // the reset path.
        securityCode = getIntent().getStringExtra("SecurityCode");
        isFirstSet = getIntent().getBooleanExtra(IS_FIRST_SET, false);
    }

    @OnClick({R.id.w0, R.id.ly})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.w0:
                initStatusBar();
                break;
            case R.id.ly:// 提交数据
                registerNetworkReceiver();
                break;
        }
    }

    private void registerNetworkReceiver() {
        String strPwd = mEtPwd.getText().toString().trim();
        String pwdConfirm = mEtConfirmPwd.getText().toString().trim();
        // Checks stop at the first failure: a mismatch, then empty, then a length other than 6.
        // Two empty fields match each other, so they reach the empty check; "12345" entered twice
        // fails only on length. Both inputs are trimmed first.
        if (!strPwd.equals(pwdConfirm)) {
            ToastUtil.show(this, R.string.fa);
        } else if (TextUtils.isEmpty(strPwd)) {// 判断是否为空
            ToastUtil.show(this, R.string.fc);
        } else if (strPwd.length() != 6) {// 判断密码长度
            ToastUtil.show(this, R.string.fb);
        } else if (isFirstSet) {
            //  第一次设置密码，下一步为设置安全问题
            Intent intent = new Intent(this, SetSafeQuestionActivity.class);
            intent.putExtra(SetSafeQuestionActivity.PWD, strPwd);
            intent.putExtra("SecurityCode", securityCode);
            // The password is not sent here; SetSafeQuestionActivity posts it along with the
            // question. Its result comes back through onActivityResult with requestCode 100.
            startActivityForResult(intent, requestCode);

        } else {
            // 设置密码结束
            showProgressDialog(SettingApi.resetPayPwd(this, strPwd,
                    securityCode, new ApiHandler<JSONObject>(this) {
                        @Override
                        public void onSuccess(JSONObject t) {
                            closeProgressDialog();
                            ToastUtil.show(SetPaymentPwdActivity.this,
                                    R.string.g0);
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError2(int status, String errInfo) {
                            closeProgressDialog();
                            ToastUtil.show(SetPaymentPwdActivity.this,
                                    ApiHelper.getErrorDesc(errInfo));
                        }
                    }), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the question screen counts; a cancel there leaves this screen open.
        // When a session exists, its SetPayPwdStatus is set to 1, and this screen then passes
        // RESULT_OK on to its own caller.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            if (AppState.UserSession != null)
                AppState.UserSession.SetPayPwdStatus = 1;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so leaving by back reports RESULT_CANCELED explicitly instead of the
        // default result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            initStatusBar();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void initStatusBar() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
