/*
 * Entry screen that offers registration or login. Setup clears the cached user info, shows the
 * layout without a title bar and starts a logo load handled by LogoLoadCallback. Each button opens
 * the matching screen, and the back key calls clearExit before finishing.
 */
package com.mz.mall.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.image.ImageFetcher;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

public class RegistLoginEntryActivity extends BaseActivity {
	@ViewInject(R.id.regist)
	private TextView mRegist;
	
	@ViewInject(R.id.login)
	private TextView mLogin;
	@ViewInject(R.id.regist_login_logo)
	ImageView mDefaultImg;
	
	@OnClick({R.id.regist, R.id.login})
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
			case R.id.regist:
				intent = new Intent(this, RegistStepOneActivity.class);
				startActivity(intent);
				break;
				
			case R.id.login:
				// When this screen was opened with a non-empty notificationMsgId extra, its own
				// intent is reused with a new target, so all of its extras reach LoginActivity;
				// otherwise a plain intent is used.
				intent = getIntent();
				if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("notificationMsgId"))){
					intent.setClass(this, LoginActivity.class);
				}else{
					intent = new Intent(this, LoginActivity.class);
				}
				startActivity(intent);
				break;
		
			default:
				break;
		}
	}
	
	
	@Override
	public void addViewIntoContent() {
		com.mz.mall.config.AppData.userInfo = null;
		addView(R.layout.activity_regist_login);
		setTitleBarVisible(false);
		ImageFetcher.getInstance(this).load("", new LogoLoadCallback(this));
	}
	/**
	 * 点击后退键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearExit();
			finish();
			return true;
		}
		// Keys other than back keep the default handling; returning true above consumes the back
		// key so the base handling does not also run.
		return super.onKeyDown(keyCode, event);
	}
}
