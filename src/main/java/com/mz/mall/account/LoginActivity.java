package com.mz.mall.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.mall.main.MainActivity;
import com.mz.mall.main.UserInfoLoader;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.im.support.ImUtils;
import com.mz.platform.util.EncryptUtil;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.StatHelper;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import org.json.JSONObject;

/**
 * 账号密码登录。登录成功后保存账号、密码和登录结果，载入会话，再回到打开本页的界面；
 * 带有通知（notificationMsgId 或 notify_sender/notify_receiver）时把它交给 MainActivity。
 */
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.login_account)
	private EditText mAccount;
	@ViewInject(R.id.login_password)
	private EditText mPassword;

	@Override
	public void addViewIntoContent() {
		addView(R.layout.activity_login);
		setTitle(R.string.login_title);
		String account = getIntent().getStringExtra("loginPhone");
		if (TextUtils.isEmpty(account))
			account = PreferenceStore.getInstance(this).getString("userName", "");
		mAccount.setText(account);
	}

	@OnClick({R.id.w0, R.id.login_submit, R.id.login_regist})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.w0:
			finish();
			break;
		case R.id.login_submit:
			submitLogin();
			break;
		case R.id.login_regist:
			startActivity(new Intent(this, RegistActivity.class));
			finish();
			break;
		}
	}

	private void submitLogin() {
		String userName = mAccount.getText().toString().trim();
		String userPwd = mPassword.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			ToastUtil.show(this, R.string.cq);
		} else if (TextUtils.isEmpty(userPwd)) {
			ToastUtil.show(this, R.string.cw);
		} else {
			login(userName, userPwd);
		}
	}

	private void login(final String userName, final String userPwd) {
		showProgressDialog(LoginService.login(this, userName, userPwd, true, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject content) {
				closeProgressDialog();
				PreferenceStore store = PreferenceStore.getInstance(LoginActivity.this);
				store.putString("userName", userName);
				store.putString("userPwd", userPwd);
				store.putString("login", content.toString());
				LoginService.loadSavedLogin(LoginActivity.this);
				UserInfoLoader.loadUserInfo(LoginActivity.this);
				if (AppState.UserSession != null) {
					ImUtils.startLoginService(LoginActivity.this, Long.toString(AppState.UserSession.UserCode), "");
					if (!TextUtils.isEmpty(AppState.UserSession.QQ))
						StatHelper.reportQq(LoginActivity.this, AppState.UserSession.QQ);
				}
				sendBroadcast(new Intent("com.mz.mall.push.broadcast"));
				forwardNotification();
				finish();
			}

			@Override
			public void onError2(int errorCode, String errorMsg) {
				closeProgressDialog();
				if (EncryptUtil.shouldRetry(LoginActivity.this, errorMsg, userName, userPwd, true))
					LoginActivity.this.login(userName, userPwd);
				else
					ToastUtil.show(LoginActivity.this, ApiHelper.getErrorDesc(errorMsg));
			}
		}), false);
	}

	private void forwardNotification() {
		Intent intent = getIntent();
		if (!TextUtils.isEmpty(intent.getStringExtra(MainActivity.NOTIFICATION_MSG_ID))
				|| intent.getSerializableExtra("notify_sender") != null && intent.getSerializableExtra("notify_receiver") != null) {
			intent.setClass(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
}
