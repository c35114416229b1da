/*
 * Tabbed home screen with three fragment tabs, whose title-bar buttons change per tab. init sets
 * up views and tabs, then handleIntent opens a chat from a notification or reports a push message
 * as read; onNewIntent does the same for later intents and also switches tab. Tab 2 needs login,
 * and canChange can hold the user on another tab. onResume refreshes the unread count while a
 * session exists. Two back presses within two seconds exit, and onDestroy starts PushHostService
 * and resets cookies and the network client.
 */
package com.mz.mall.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.mall.main.category.CategoryFragment;
import com.mz.mall.main.home.UserFragment;
import com.mz.mall.main.mine.MineFragment;
import com.mz.mall.main.search.SearchActivity;
import com.mz.mall.mine.friendchat.FriendsChatActivity;
import com.mz.mall.mine.messagecenter.CountBean;
import com.mz.mall.mine.messagecenter.MessageCenterApi;
import com.mz.mall.mine.messagecenter.MessageCenterMainActivity;
import com.mz.mall.mine.setting.CommonSettingActivity;
import com.mz.mall.push.PushHostService;
import com.mz.mall.push.PushMessageHelper;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.common.area.AreaDataLoader;
import com.mz.platform.common.area.BaiduAreaBean;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.util.DialogUtil;
import com.mz.platform.util.LoginRedirector;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.SoundPlayer;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.session.CookieManager2;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseTabActivity {
	
	/**
	 * Extra key for a push message id; GuidActivity also checks it to decide whether to keep its
	 * launch intent.
	 */
	public static final String NOTIFICATION_MSG_ID = "notificationMsgId";
	/**
	 * Extra key for the tab index; -1 is passed to setCurrentTab when the extra is absent.
	 */
	public static final String TAB_POSITION_KEY = "tabPosition";
	private SoundPlayer newMsgPlayer;
	/**
	 * Time of the previous back press in milliseconds; it starts at 0, so the first press always
	 * shows the toast.
	 */
	private long lastBackPressTime;
	/**
	 * Chat users from the latest intent; both are null when the intent is not a chat notification.
	 */
	private ChatUser sender, receiver;

	@Override
	public void init() {
		ViewUtils.inject(this);
		initViews();
		initTabs();
		handleIntent();
		checkFiles();
		setShowNetDefault(false);
		newMsgPlayer = new SoundPlayer(this, R.raw.new_msg);
	}
	
	private void initViews() {
		setTitle(R.string.l);
		setLeftDrawable(R.drawable.cr);
		setRightDrawable(R.drawable.bx);
		setTabStyle(4);
		setTabBgAlpha(242);
		((MallApplication) getApplicationContext()).beginLocation();
		checkAreaData();
	}
	
	/**
	 * Titles, icons and fragment classes are matched by index, so tab i uses entry i of each list.
	 * Tab 2 must stay MineFragment because onPageChanged casts to it.
	 */
	private void initTabs() {
		try {
			List<Class<?>> classes = new ArrayList<Class<?>>();
			classes.add(UserFragment.class);
			classes.add(CategoryFragment.class);
			classes.add(MineFragment.class);
			this.addViews(new String[] {
							ResUtil.getString(R.string.g5),
							ResUtil.getString(R.string.g6),
							ResUtil.getString(R.string.g7) },
						null, new int[] {
							R.drawable.bc,
							R.drawable.bb,
							R.drawable.bd }, classes);
			setCurrentTab(getIntent().getIntExtra(TAB_POSITION_KEY, -1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			handleNotification(intent);
			// The message is reported as read only when DialogUtil.isSingleTaskIntent returns
			// false for the intent.
			if (!DialogUtil.isSingleTaskIntent(intent)) {
				String messageId = intent.getStringExtra(NOTIFICATION_MSG_ID);
				if (!TextUtils.isEmpty(messageId))
					PushMessageHelper.reportMessageRead(this, messageId);
			}
		}
	}

	public ChatUser getSender() {
		return sender;
	}
	
	public ChatUser getReceiver() {
		return receiver;
	}

	/**
	 * Opens a chat with the sender only when both users are present and the logged-in UserCode
	 * equals the receiver's name. receiver.getName() must therefore be a numeric string, or
	 * Long.parseLong throws.
	 */
	private void handleNotification(Intent intent) {
		// update current chat user
		sender = (ChatUser) intent.getSerializableExtra("notify_sender");
		receiver = (ChatUser) intent.getSerializableExtra("notify_receiver");
		if (sender != null && receiver != null) {
			if (AppState.UserSession != null && AppState.UserSession.UserCode == Long.parseLong(receiver.getName())) {
				// FLAG_ACTIVITY_SINGLE_TOP reuses a chat screen already on top instead of stacking
				// another one.
				startActivity(new Intent(this, FriendsChatActivity.class)
												.putExtra("target_user", sender)
												.putExtra("app_start_from_service", true)
												.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent must come before handleIntent, which reads getIntent() and would otherwise
			// process the old intent.
			setCurrentTab(intent.getIntExtra(TAB_POSITION_KEY, -1));
			setIntent(intent);
			handleIntent();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		int page = getPos();
		// Tab 2 is refreshed only while a session exists; other tabs always reapply their
		// title-bar state.
		if (AppState.UserSession != null || page != 2) {
			onPageChanged(page);
		}
		refreshMessageCount();
	}
	
	/**
	 * The request is registered with addRequestKey. The badge changes only when the response has a
	 * Data object and parses to a bean, and errors leave the old count in place.
	 */
	private void refreshMessageCount() {
		if (AppState.UserSession != null) {
			addRequestKey(MessageCenterApi.requestCount(this, new ApiHandler<JSONObject>(this) {
				
				@Override
				public void onSuccess(JSONObject content) {
					if (content.optJSONObject("Data") != null) {
						CountBean bean = MessageCenterApi.parseCount(content.toString());
						if (bean != null)
							setMsgText(bean.TotalCount);
					}
				}

				@Override
				public void onError2(int errorCode, String errorMsg) {
					
				}
			}));
		}
	}
	
	private void checkAreaData() {
		// 判断数据是否过期
		List<BaiduAreaBean> areas = AreaDataLoader.loadChildAreas(this, 0);
		// Refetches when no top-level areas (parent 0) are cached, or when the first entry's Time
		// is older than cacheExpiry. Time must be in milliseconds: data stored 2 days ago against
		// a 1-day expiry triggers a fetch.
		if (areas == null || areas.size() == 0 || System.currentTimeMillis() - areas.get(0).Time > AppState.cacheExpiry) {
			AreaDataLoader.fetchAreas(this);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		startService(new Intent(this, PushHostService.class));
		CookieManager2.getInstance().clearAll();
		if (newMsgPlayer != null)
			newMsgPlayer.release();
		NetworkClient.reset();
	}

	/**
	 * Leaving for tab 2 is refused when the user is redirected to login. The tab is then set to 0
	 * if the current one is 2, else kept; for example, from tab 1 the user stays on tab 1.
	 */
	@Override
	public boolean canChange(int page) {
		boolean canChange = true;
		if (page == 2) {
			if (LoginRedirector.redirectToLogin(this)) {
				int pos = getPos();
				setCurrentTab(pos == 2 ? 0 : pos);
				canChange = false;
			}
		}
		return canChange;
	}

	/**
	 * Sets title-bar visibility, title and left icon per tab. For tab 2 the Mine fragment is
	 * refreshed only when it exists and is added.
	 */
	@Override
	public void onPageChanged(int page) {
		switch (page) {
		case 0:
			setLeftVisibility(View.VISIBLE);
			setRightVisibility(View.VISIBLE);
			enableMiddleEdit(true);
			setLeftDrawable(R.drawable.cr);
			break;
		case 1:
			enableMiddleEdit(false);
			setLeftVisibility(View.INVISIBLE);
			setRightVisibility(View.INVISIBLE);
			setTitle(R.string.g6);
			break;
		case 2:
			setLeftVisibility(View.VISIBLE);
			setRightVisibility(View.VISIBLE);
			enableMiddleEdit(false);
			setTitle(R.string.g7);
			setLeftDrawable(R.drawable.ag);
			Fragment fragment = getFragment(page);
			if (fragment != null && fragment.isAdded())
				((MineFragment) fragment).refreshView(false);
			break;
		}
	}

	/**
	 * The action depends on the current tab. For example, w0 shares on tab 0, opens settings on
	 * tab 2 and does nothing on tab 1; search works only on tab 0.
	 */
	@OnClick({R.id.w9, R.id.w0, R.id.w4})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.w4: // msg
			switch (getPos()) {
			case 0:
			case 2:
				startActivity(new Intent(this, MessageCenterMainActivity.class));
				break;
			}
			break;
		case R.id.w9: // search
			switch (getPos()) {
			case 0:
				startActivity(new Intent(this, SearchActivity.class));
				break;
			}
			break;
		case R.id.w0:
			switch (getPos()) {
			case 0:
				ApiHelper.shareByKey(this, ApiHelper.signKeyC);
				break;
			case 2:
				startActivity(new Intent(this, CommonSettingActivity.class));
				break;
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回键事件
		boolean flag = true;
		// The back key is always consumed here, because flag stays true on this branch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Runs in the background and deletes files under the data path older than cacheExpiry, unless
	 * the isAutoClearCache preference (default true) is off.
	 */
	public void checkFiles() {
		new AsyncTask<String, Integer, String>() {
			/**
			 * 在后台处理
			 */
			@Override
			protected String doInBackground(String... params) {
				PreferenceStore p = PreferenceStore.getInstance(MainActivity.this);
				if (p.getBoolean("isAutoClearCache", true))
					StorageUtil.clearExpired(params[0], AppState.cacheExpiry);
				return "";
			}
		}.execute(StorageUtil.getDataPath());
	}
	
	private void handleBackPress() {
		// The timestamp is updated on every press. Presses at 10000 and 11500 ms exit; presses at
		// 10000 and 12500 ms show the toast twice.
		if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
			clearExit();
			finish();
		} else {
			Toast.makeText(this, getString(R.string.gg), Toast.LENGTH_SHORT).show();
		}
		lastBackPressTime = System.currentTimeMillis();
	}
}
