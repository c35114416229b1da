/*
 * Settings screen. The cache size is computed on a background task and passed to the main thread
 * through the handler. Two toggles are stored as preferences. Rows lead to the login-password
 * reset, the payment-password screens and cache clearing. Clearing runs in the background, then
 * the handler plays a sound, works out the size again and shows a toast. The payment-password row
 * branches on the session: an unverified phone goes to phone authentication, status 1 goes to
 * management, and anything else goes to BeforeSetPaymentPwdActivity.
 */
package com.mz.mall.mine.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.mall.mine.personal.PhoneAuthActivity;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.SoundPlayer;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;

import java.io.File;

/**
 * 通用设置页面
 */
public class CommonSettingActivity extends BaseActivity {
	@ViewInject(R.id.e7)
	private TextView mModifyOrSettingPwd;//设置或修改支付密码
	@ViewInject(R.id.ed)
	private ToggleButton mTbVoice;
	@ViewInject(R.id.eb)
	private ToggleButton mTbCache;//自动清理缓存
	@ViewInject(R.id.e_)
	private TextView mTvCacheSize;
	
	/**
	 * Created lazily on the first clear and released in onDestroy; null until the user clears the
	 * cache.
	 */
	private SoundPlayer cacheAnimation;

	// 缓存大小
	private final int msgCacheSize = 100;
	// 清理完成
	private final int msgClearDone = 101;

	// 在主线程更新界面
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Both cases update views, so they run here on the main thread rather than in the
		// background tasks that send the messages.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgCacheSize:
				String cacheSize = (String) msg.obj;
				// An empty size string leaves the previous text shown.
				if (!TextUtils.isEmpty(cacheSize)) {
					mTvCacheSize.setText(cacheSize);
				}
				break;
			// 清除缓存完成
			case msgClearDone:
				// clearCacheFiles assigns cacheAnimation before it sends this message, so it is
				// not null here.
				cacheAnimation.play();
				// 刷新数据
				initStatusBar();
				// Shown after the size has been worked out again on a new background task.
				ToastUtil.show(CommonSettingActivity.this, 0, R.string.iq, 1);
				break;
			}
		}
	};

	@Override
	public void addViewIntoContent() {
		addView(R.layout.q);
		
		setTitle(R.string.gc);
		
		registerNetworkReceiver();
	}

	/**
	 * 初始化设置项的状态
	 */
	private void registerNetworkReceiver() {
		initStatusBar();

		PreferenceStore store = PreferenceStore.getInstance(this);
		// Both switches default to true when they have never been saved.
		boolean cacheSetting = store.getBoolean("isAutoClearCache", true);
		boolean voiceSetting = store.getBoolean("voiceSwitch", true);

		mTbCache.setChecked(cacheSetting);
		mTbVoice.setChecked(voiceSetting);
		
		//已经设置过支付密码
		if (AppState.UserSession != null && AppState.UserSession.IsPhoneVerified
				&& AppState.UserSession.SetPayPwdStatus == 1) {
			// The label changes only when the phone is verified and status is 1; otherwise the
			// layout text stays.
			mModifyOrSettingPwd.setText(R.string.ii);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (cacheAnimation != null) {
			cacheAnimation.release();
		}
	}

	/**
	 * 在后台计算缓存大小
	 */
	private void initStatusBar() {
		// The size is computed off the main thread and reaches the view only through the handler
		// message.
		new AsyncTask<Integer, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Integer... params) {
				String cacheSize = StorageUtil
						.formatFileSize(CommonSettingActivity.this,
								StorageUtil.getDirSize(StorageUtil
										.getCachePath()));
				Message message = Message.obtain();
				message.what = msgCacheSize;
				message.obj = cacheSize;
				handler.sendMessage(message);
				return true;
			}
		}.execute(0);

	}

	/**
	 * 清除缓存
	 */
	private void clearCacheFiles() {
		showProgressDialog(null, true);

		new AsyncTask<Integer, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {

				if (cacheAnimation == null) {
					cacheAnimation = new SoundPlayer(
							CommonSettingActivity.this, R.raw.clear_cache);
				}
				StorageUtil.deleteDir(StorageUtil
						.getCachePath());
				// Removes the cache directory and then calls StorageUtil's own clearCache.
				StorageUtil.clearCache();
				
				closeProgressDialog();
				// Tells the main thread that clearing has finished, so it can play the sound and
				// recount.
				handler.sendEmptyMessage(msgClearDone);
				return true;
			}
		}.execute(0);

	}

	private void saveSwitch(String name, boolean switchValue) {
		PreferenceStore.getInstance(this).putBoolean(name, switchValue);
	}

	@OnClick({ R.id.w0, R.id.eb, R.id.ea,R.id.e4, R.id.ec, R.id.ed, R.id.e6 ,R.id.e8})
	private void onClick(View v) {
		switch (v.getId()) {
		// back
		case R.id.w0:
			finish();
			break;
			
		// 自动清理设置
		case R.id.ea:
			// Tapping the row flips the toggle by hand and then saves its new state. Tapping the
			// toggle itself (eb) only saves, because the widget has already flipped.
			mTbCache.setChecked(!mTbCache.isChecked());
			saveSwitch("isAutoClearCache",
					mTbCache.isChecked());
			break;

			// 自动清理设置
		case R.id.eb:
			saveSwitch("isAutoClearCache",
					mTbCache.isChecked());
			break;

		// 声音
		case R.id.ec:
			mTbVoice.setChecked(!mTbVoice.isChecked());
			saveSwitch("voiceSwitch", mTbVoice.isChecked());
			break;

		case R.id.ed:
			saveSwitch("voiceSwitch", mTbVoice.isChecked());
			break;

		// 修改密码
		case R.id.e4:
			startActivity(new Intent(CommonSettingActivity.this, ResetActivity.class));
			break;

		// 支付密码
		case R.id.e6:
			// Without a session, tapping this row does nothing.
			if (AppState.UserSession != null) {
				if (AppState.UserSession.IsPhoneVerified) {
					// 1 表示已设置过支付密码
					if (AppState.UserSession.SetPayPwdStatus == 1) {
						startActivity(new Intent(CommonSettingActivity.this, ManagePaymentPwdActivity.class));
					} else {
						startActivity(new Intent(CommonSettingActivity.this, BeforeSetPaymentPwdActivity.class));
					}
				} else {
					//手机未验证
					startActivity(new Intent(CommonSettingActivity.this, PhoneAuthActivity.class));
				}
			}
			break;
			
		// 清除缓存
		case R.id.e8:
			clearCacheFiles();
			break;
		}
	}
}
