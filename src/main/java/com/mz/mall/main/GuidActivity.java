/*
 * Entry screen that chooses between a first-run guide and a splash-then-launch path.
 * addViewIntoContent resets cookies and push binding, then reads a per-device preference flag.
 * When the flag is unset, a four-page ViewPager guide appears, and tapping the last page sets the
 * flag and opens MainActivity. When it is set, checkUpdate queries the server and leads either to
 * showUpdateDialog or to enterApp, which tries autoLogin if a user name and password are stored.
 * Each login outcome ends in startMain, which shows the splash and after four seconds starts
 * launchIntent as MainActivity.
 */
package com.mz.mall.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.mz.mall.R;
import com.mz.mall.account.LoginService;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.push.PushBindHelper;
import com.mz.mall.update.DownloadService;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.support.ImUtils;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.EncryptUtil;
import com.mz.platform.util.NetworkUtil;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.SoundPlayer;
import com.mz.platform.util.StatHelper;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.image.FailReason;
import com.mz.platform.util.image.ImageLoadListener;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.session.CookieManager2;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class GuidActivity extends BaseActivity {

	public static final String AUTO_LOGIN = "autoLogin";
	/**
	 * Mirrors the per-device preference flag: true means the guide was finished earlier, so the
	 * splash path runs and onKeyDown swallows the back key.
	 */
	private boolean configLoaded;
	private PreferenceStore prefs;
	/**
	 * The Intent finally started for MainActivity; it keeps incoming notification extras only when
	 * addViewIntoContent accepts them, otherwise it is an empty Intent whose class is set just
	 * before starting.
	 */
	private Intent launchIntent;
	private ViewPager viewPager = null;								// 对应的viewPager
	private ArrayList<View> pageViews = null;
	/**
	 * Created only on the splash path, so it is still null after the guide path; onDestroy checks
	 * for that before release.
	 */
	private SoundPlayer musicPlayer;
	/**
	 * Bound only on the splash path; the guide layout has no such view.
	 */
	private ImageView splashImage;

	@Override
	public void addViewIntoContent() {
		prefs = PreferenceStore.getInstance(this);
		// A server choice saved earlier overrides the default before any request is made, but only
		// when switching is enabled.
		if (AppState.serverSwitchEnabled)
			AppState.serverLocation = prefs.getInt("server_location_switch", AppState.serverLocation);
		//初始化ShareSDK
		ShareSDK.initSDK(getApplicationContext());
		// Cookies are dropped and push is marked unbound, so each start begins without a
		// carried-over session.
		CookieManager2.getInstance().clearAll();
		PushBindHelper.setBound(this, false);
		StatHelper.initStatSdk();
		StorageUtil.init();
		((MallApplication) getApplication()).beginLocation();
		launchIntent = getIntent();
		// Grouping is null || (no message id && a chat user missing). The launch intent is
		// therefore kept when it carries a push message id or both chat users; otherwise a fresh
		// Intent replaces it, so stale extras never reach MainActivity.
		if (launchIntent == null || TextUtils.isEmpty(launchIntent.getStringExtra(MainActivity.NOTIFICATION_MSG_ID))
				&& ((ChatUser) launchIntent.getSerializableExtra("notify_sender") == null || (ChatUser) launchIntent.getSerializableExtra("notify_receiver") == null))
			launchIntent = new Intent();
		// The key is prefixed with AppState.deviceId, so the flag is tracked per device id; only
		// the last guide page's click handler writes it as true.
		configLoaded = prefs.getBoolean(AppState.deviceId + "loadconfigure", false);
		if (configLoaded) {
			musicPlayer = new SoundPlayer(this, R.raw.home_music);
			setContentView(R.layout.bj);
			splashImage = (ImageView) findViewById(R.id.v2);
			// Login and the splash wait until the update check finishes, whether it succeeds or
			// fails.
			checkUpdate();
		} else {
			// First-run path: the cache is cleared and push is marked unbound before the guide
			// appears.
			clearCache();
			PushBindHelper.setBound(this, false);
			// The create_short_cut preference keeps the shortcut broadcast to a single run;
			// createShortcut sets it after sending.
			if (!prefs.getBoolean("create_short_cut", false))
				createShortcut();
			setContentView(R.layout.cw);
			initGuidePager();
		}
	}

	/**
	 * Releases the music player only when the splash path created one.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (musicPlayer != null)
			musicPlayer.release();
	}

	/**
	 * Broadcasts the launcher install-shortcut action with a MAIN/LAUNCHER intent aimed at this
	 * activity; "duplicate" false asks the launcher not to add a second icon. The preference is
	 * set after sending, whatever the launcher does with it.
	 */
	private void createShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.m));
		shortcut.putExtra("duplicate", false);
		Intent shortIntent = new Intent(Intent.ACTION_MAIN);
		shortIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// getLocalClassName is relative to the package. For a package com.mz.mall it returns
		// main.GuidActivity, which gives com.mz.mall.main.GuidActivity.
		ComponentName comp = new ComponentName(this.getPackageName(), this.getPackageName() + "." + this.getLocalClassName());
		shortIntent.setComponent(comp);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.logo));
		sendBroadcast(shortcut);
		prefs.putBoolean("create_short_cut", true);
	}
	
	/**
	 * With no network it goes straight to startLogin. Otherwise it logs in with the stored
	 * credentials. On success it stores them and the raw login JSON, reloads the saved login,
	 * loads user info, starts IM login, broadcasts to push, then calls startMain(true). On error
	 * it retries for as long as EncryptUtil.shouldRetry returns true, else calls startLogin.
	 */
	public void autoLogin() {
		if (!NetworkUtil.isNetworkAvailable(this))
			startLogin();
		else {
			final PreferenceStore store = PreferenceStore.getInstance(this);
			final String userName = store.getString("userName", "");
			final String userPwd = store.getString("userPwd", "");
			LoginService.login(this, userName, userPwd, true, new ApiHandler<JSONObject>(this) {

				@Override
				public void onSuccess(JSONObject content) {
					// loginFlag is raised only when auto-login is enabled; the rest of the success
					// path runs either way.
					if (AppState.autoLoginEnabled)
						AppState.loginFlag = true;
					store.putString("userName", userName);
					store.putString("userPwd", userPwd);
					store.putString("login", content.toString());
					LoginService.loadSavedLogin(GuidActivity.this);
					UserInfoLoader.loadUserInfo(GuidActivity.this);
					ImUtils.startLoginService(GuidActivity.this, Long.toString(AppState.UserSession.UserCode), "");
					if (!TextUtils.isEmpty(AppState.UserSession.QQ))
						StatHelper.reportQq(GuidActivity.this, AppState.UserSession.QQ);
					sendBroadcast(new Intent("com.mz.mall.push.broadcast"));
					startMain(true);
				}

				@Override
				public void onError2(int errorCode, String errorMsg) {
					// The stored login JSON is cleared before retrying or falling back, so nothing
					// stale is reloaded later.
					store.putString("login", "");
					if (EncryptUtil.shouldRetry(GuidActivity.this, errorMsg, userName, userPwd, true))
						autoLogin();
					else
						startLogin();
				}
			});
		}
	}
	
	/**
	 * Fades splashImage in over 800 ms and plays music at once. A bean with a picture URL loads
	 * that image, and a tap opens LinkUrl through a VIEW intent. With no bean or an empty URL, the
	 * bundled drawable is shown instead.
	 */
	private void showSplash(final SplashScreenBean bean, boolean startMain) {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(800);
		anim.setFillAfter(true);
		if (bean != null && !TextUtils.isEmpty(bean.PictureUrl)) {
			splashImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(bean.LinkUrl)) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(bean.LinkUrl);
						intent.setData(content_url);
						startActivity(intent);
					}
				}
			});
			// Removes the layout background so only the loaded picture, or the fallback drawable
			// set on failure, is visible.
			splashImage.setBackgroundDrawable(null);
			ImageLoader.getInstance(this).displayImage(bean.PictureUrl, new ImageLoadListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					splashImage.setImageResource(R.drawable.db);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					splashImage.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		} else
			splashImage.setImageResource(R.drawable.db);
		splashImage.startAnimation(anim);
		splashImage.setVisibility(View.VISIBLE);
		// The 4000 ms timer is independent of image loading, so a slow or failed load still ends
		// in MainActivity, and this activity finishes after starting it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					launchIntent.setClass(GuidActivity.this, MainActivity.class);
				} catch (Exception e) {
					
				}
				startActivity(launchIntent);
				finish();
			}
		}, 4000);
		musicPlayer.play();
	}
	
	/**
	 * Reads the cached splash description from storage. The bean reaches showSplash only when both
	 * date strings are non-empty and the date test passes; a null bean and every other case show
	 * the default image.
	 */
	public void startMain(final boolean startMain) {
		SplashScreenBean bean = SplashParser.parseSplash(StorageUtil.resolvePath(StorageUtil.getSplashScreenKey()));
		if (bean != null) {
			if (!TextUtils.isEmpty(bean.EndTime) && !TextUtils.isEmpty(bean.StartTime) && !DateUtil.isBefore(DateUtil.parseDate(bean.StartTime, "yyyy-MM-dd"), new Date()) && DateUtil.isBefore(DateUtil.parseDate(bean.EndTime, "yyyy-MM-dd"), new Date())) {
				showSplash(bean, startMain);
			} else {
				showSplash(null, startMain);
			}
		} else
			showSplash(null, startMain);
	}

	/**
	 * Despite its name, this opens no login screen; it shows the splash exactly like
	 * startMain(false).
	 */
	public void startLogin() {
		startMain(false);
	}

	/**
	 * Inflates four guide pages in display order. Only the last page gets a click handler: it
	 * starts MainActivity with launchIntent, sets the per-device flag so later starts take the
	 * splash path, and finishes.
	 */
	@SuppressLint("InflateParams")
	private void initGuidePager() {
		LayoutInflater mLi = getLayoutInflater();
		viewPager = (ViewPager) findViewById(R.id.a0z);
		pageViews = new ArrayList<View>();
		pageViews.add(mLi.inflate(R.layout.cx, null));
		pageViews.add(mLi.inflate(R.layout.cy, null));
		pageViews.add(mLi.inflate(R.layout.cz, null));
		pageViews.add(mLi.inflate(R.layout.d0, null));
		pageViews.get(pageViews.size() - 1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchIntent.setClass(GuidActivity.this, MainActivity.class);
				startActivity(launchIntent);
				prefs.putBoolean(AppState.deviceId + "loadconfigure", true);
				finish();
			}
		});

		GuidPagerAdapter viewPagerAdapter = new GuidPagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);
	}

	/**
	 * Serves the prebuilt views in pageViews. Each page's view is also its key object, which is
	 * why isViewFromObject compares identity and instantiateItem returns the view it just added.
	 */
	class GuidPagerAdapter extends PagerAdapter {

		public GuidPagerAdapter() {
		}

		public int getCount() {
			return pageViews.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the same view instance that instantiateItem added, so a page can be re-added
		 * later without being inflated again.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));

			return pageViews.get(arg1);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means the pager keeps no adapter state across recreation.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}

		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * Back is ignored only on the splash path; during the first-run guide it falls through to
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回键事件
		if (keyCode == KeyEvent.KEYCODE_BACK && configLoaded)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A parsed bean whose Status is not 1 opens the update dialog. A null bean, Status 1 or a
	 * request error goes straight to enterApp.
	 */
	private void checkUpdate() {
		NetworkClient.getInstance(this).get(ApiUrls.checkUpdateUrl, new ApiHandler<JSONObject>(GuidActivity.this) {
			@Override
			public void onSuccess(JSONObject content) {
				final UpdateBean bean = UpdateParser.parseUpdate(content.toString());
				if (bean != null && bean.Status != 1)
					showUpdateDialog(bean);
				else
					enterApp();
			}
			
			@Override
			public void onError2(int errorCode, String errorMsg) {
				enterApp();
			}
		});
	}
	
	/**
	 * Both stored values must be non-empty to try auto-login; otherwise the splash is shown with
	 * startMain(false).
	 */
	private void enterApp() {
		String userName = prefs.getString("userName", "");
		String userPwd = prefs.getString("userPwd", "");
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd))
			autoLogin();
		else
			startMain(false);
	}
	
	/**
	 * A dialog that cannot be cancelled. Both buttons dismiss it, then Status 2 continues through
	 * enterApp and any other value (for example 0 or 3) calls clearExit. The positive button first
	 * starts DownloadService with Downurl, so the download starts even when the app then exits.
	 */
	private void showUpdateDialog(final UpdateBean bean) {
		// The cache is cleared before the dialog is shown, whichever button is chosen afterwards.
		if (bean.clearCache)
			clearCache();
		final ConfirmDialog2 dialog = new ConfirmDialog2(this, bean.Content, R.string.ie);
		dialog.setCancelable(false);
		dialog.setContentGravity(android.view.Gravity.LEFT);
		dialog.setPositiveButton(R.string.ag, new ConfirmDialog2.ButtonListener() {
			
			@Override
			public void onClick() {
				dialog.dismiss();
				Intent intent = new Intent(GuidActivity.this, DownloadService.class);
				intent.putExtra("downloadUrl", bean.Downurl);
				startService(intent);
				if (bean.Status == 2)
					enterApp();
				else
					clearExit();
			}
		});
		dialog.setNegativeButton(R.string.ah, new ConfirmDialog2.ButtonListener() {
			
			@Override
			public void onClick() {
				dialog.dismiss();
				if (bean.Status == 2)
					enterApp();
				else
					clearExit();
			}
		});
		dialog.show();
		
	}
}
