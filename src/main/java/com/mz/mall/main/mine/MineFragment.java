/*
 * Profile tab fragment. It binds its views by annotation, then either sends a signed-out user to
 * LoginActivity or fills the header from AppState.UserSession and asks the mine-info API for fresh
 * values. refreshView shows the cached session at once, and requestMineInfo's success path
 * overwrites the text, avatar, counts and entry visibility through applyMineInfo, writing some
 * fields back into the session. Taps open the linked screens. Logout asks for confirmation, posts
 * to the server, and on success or a 401 clears the stored credentials and the session before
 * reopening MainActivity.
 */
package com.mz.mall.main.mine;

import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.account.LoginActivity;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.enterprise.productmgr.BusinessmanActivity;
import com.mz.mall.main.MainActivity;
import com.mz.mall.mine.about.AboutAcitivity;
import com.mz.mall.mine.collectads.AdvertCollectActivity;
import com.mz.mall.mine.deliveryaddress.DeliveryAddressManageActivity;
import com.mz.mall.mine.exchangeorder.MyExchangeOrderActivity;
import com.mz.mall.mine.mailorder.MailOrderHomeActivity;
import com.mz.mall.mine.personal.PersonalActivity;
import com.mz.mall.mine.setting.CommonSettingActivity;
import com.mz.mall.mine.trading.MyTradingCurrencyActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.dialog.IconListPopup;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.RoundedImageView;

import org.json.JSONObject;

/**
 * Profile tab. Shows the signed-in user from AppState.UserSession and refreshes it from the
 * mine-info API. Every path except initData assumes the session is non-null.
 */
public class MineFragment extends BaseFragment {

	/**
	 * Header block, used both as the click target that opens PersonalActivity and as the anchor
	 * and long-press source for the server-switch menu.
	 */
	@ViewInject(R.id.a38)
	private RelativeLayout mRelativeLy;

	@ViewInject(R.id.a39)
	private RoundedImageView mUserLogo;

	@ViewInject(R.id.a3a)
	private TextView mName;

	@ViewInject(R.id.a3b)
	private TextView mAccount;

	@ViewInject(R.id.a3d)
	private TextView mBarterNum;

	@ViewInject(R.id.a3f)
	private TextView mFavoritesNum;
	
	/**
	 * Business entry, made visible only when the session's OrgInfo exists and its OrgStatus equals
	 * 7.
	 */
	@ViewInject(R.id.a3m)
	private RelativeLayout mBusinessmanLayout;
	
	@ViewInject(R.id.a3o)
	private View mBusinessmanLine;
	
	/**
	 * Waiter entry, shown or hidden together with mWaiterLine according to the IsAssistant flag of
	 * the latest mine-info response.
	 */
	@ViewInject(R.id.a3p)
	private RelativeLayout mWaiterLayout;
	
	@ViewInject(R.id.a3r)
	private ImageView mWaiterLine;

	/**
	 * Stays -1 until a mine-info response arrives, so tapping the business entry before then
	 * passes -1 as org_tittle.
	 */
	private int orgTitle = -1;

	/**
	 * Assigned only inside showServerSwitchMenu, right before the item listener that uses it is
	 * attached.
	 */
	private PreferenceStore prefs;

	/**
	 * 是否需要跳过刷新,只在第一次访问的时候跳过,其他时候一律更新
	 */
	private boolean skipRefresh = true;

	@Override
	public View getContainerView() {
		// ViewUtils.inject must run on the inflated view before any annotated field is read, and
		// initData dereferences those fields.
		View view = View.inflate(getActivity(), R.layout.dm, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData() {
		// With no session, no view is filled. The cast means the host activity must be a
		// MainActivity, whose sender and receiver are forwarded to the login screen.
		if (AppState.UserSession == null) {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("notify_sender",
					((MainActivity) mActivity).getSender());
			intent.putExtra("notify_receiver",
					((MainActivity) mActivity).getReceiver());
			mActivity.startActivity(intent);
		} else {
			mAccount.setText(getString(R.string.gf, AppState.UserSession.UserAccount));
			updateBusinessmanEntry();

			// Returning false leaves the long press unconsumed, so the header's normal click
			// handling can still run on release.
			mRelativeLy.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showServerSwitchMenu();
					return false;
				}
			});

			// Passing true skips the first-visit check. It also leaves skipRefresh true, so the
			// first later call with false only clears the flag and returns.
			refreshView(true);
		}
	}

	private void showServerSwitchMenu() {
		if (AppState.serverSwitchEnabled) {
			final IconListPopup menu = new IconListPopup(mActivity);
			String labels[] = ResUtil.getStringArray(R.array.u);
			// Labels are indexed by serverLocation + 1, so a location of -1 maps to label 0. The
			// current entry is shown wrapped in parentheses; for example, location 1 marks label
			// 2.
			String currentLocation = labels[AppState.serverLocation + 1];
			String newLabels[] = new String[labels.length];
			for (int i = 0; i < newLabels.length; i++) {
				if (i != AppState.serverLocation + 1) {
					newLabels[i] = labels[i];
				} else {
					newLabels[i] = "(" + currentLocation + ")";
				}
			}
			menu.addLabels(newLabels);
			prefs = PreferenceStore.getInstance(mActivity);
			menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each menu position p maps to location p - 1, so tapping row 3 stores
					// location 2. Positions outside 0 to 7 keep the initial 0.
					int position2 = 0;
					switch (position) {
					case 0:
						position2 = -1;
						break;
					case 1:
						position2 = 0;
						break;
					case 2:
						position2 = 1;
						break;
					case 3:
						position2 = 2;
						break;
					case 4:
						position2 = 3;
						break;
					case 5:
						position2 = 4;
						break;
					case 6:
						position2 = 5;
						break;
					case 7:
						position2 = 6;
						break;
					}
					// Choosing the current location does nothing. Otherwise the choice is
					// committed before the relaunch, because the process is killed right after
					// starting it.
					if (position2 != AppState.serverLocation) {
						prefs.putInt("server_location_switch", position2);
						prefs.commit();
						restartApp();
						// 杀死当前进程
						Process.killProcess(Process.myPid());
						System.exit(0);
					}
				}
			});
			menu.showAsDropDown(mRelativeLy);
		}
	}

	private void updateBusinessmanEntry() {
		// 企业版判断
		if (AppState.UserSession.OrgInfo != null
				&& AppState.UserSession.OrgInfo.OrgStatus == 7) {
			// 企业版状态审核通过
			mBusinessmanLayout.setVisibility(View.VISIBLE);
			mBusinessmanLine.setVisibility(View.VISIBLE);
		} else {
			// 个人版，或者企业版状态审核不通过
			mBusinessmanLayout.setVisibility(View.GONE);
			mBusinessmanLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the cached session values at once, then requests fresh data that applyMineInfo writes
	 * over them.
	 */
	public void refreshView(boolean force) {
		// 只在初次访问的时候跳过刷新，其他情况下都要刷新
		if (!force && skipRefresh) {
			skipRefresh = false;
			return;
		}

		ImageLoader.getInstance(getActivity()).displayImage(
				AppState.UserSession.PhotoUrl, mUserLogo,
				DisplayOptionsFactory
						.getOptions(3008));

		if (TextUtils.isEmpty(AppState.UserSession.UserName)) {
			mName.setText(R.string.k_);
		} else {
			mName.setText(AppState.UserSession.UserName);
		}
		// 企业版判断
		if (AppState.UserSession.OrgInfo != null
				&& AppState.UserSession.OrgInfo.OrgStatus == 7) {
			// 企业版状态审核通过
			mBusinessmanLayout.setVisibility(View.VISIBLE);
		} else {
			// 个人版，或者企业版状态审核不通过
			mBusinessmanLayout.setVisibility(View.GONE);
		}

		// Issued on every refresh that is not skipped, so repeated calls send repeated requests.
		requestMineInfo();
	}

	private void requestMineInfo() {
		NetworkClient client = NetworkClient.getInstance(mActivity);
		// The request's return value is handed to addRequestCode. An error callback does nothing,
		// so the views keep the values taken from the session.
		addRequestCode(client.get(ApiUrls.MINE_INFO_URL,
				new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject data) {
						MineInfoBean info = MineInfoParser.parseMineInfo(data
								.toString());
						applyMineInfo(info);
					}

					@Override
					public void onError2(int errorCode, String errorInfo) {
					}
				}));
	}

	private void applyMineInfo(MineInfoBean info) {
		// A null bean, as returned for empty or unparseable JSON, leaves every view unchanged.
		if (info == null) {
			return;
		}

		if (AppState.UserSession != null) {
			AppState.UserSession.IsPhoneVerified = info.IsPhoneVerified;
			AppState.UserSession.SetPayPwdStatus = info.SetPayPwdStatus;
			orgTitle = info.OrgTitle;
			// An empty account from the server never replaces the one already in the session.
			if (!TextUtils.isEmpty(info.UserAccount)) {
				AppState.UserSession.UserAccount = info.UserAccount;
				mAccount.setText(getString(R.string.gf, info.UserAccount));
			}
		}

		if (TextUtils.isEmpty(info.UserName)) {
			mName.setText(R.string.k_);
		} else {
			mName.setText(info.UserName);
		}
		ImageLoader.getInstance(getActivity()).displayImage(info.PhotoUrl,
				mUserLogo, DisplayOptionsFactory.getOptions(3008));

		// Barter amount is formatted with two decimal places, and the collect count is shown as a
		// plain integer.
		mBarterNum.setText(MoneyUtil.formatDecimal(info.BarterCode, 2));
		mFavoritesNum.setText("" + info.CollectCount);

		// Re-runs the business-entry check against the session's OrgInfo.
		if (AppState.UserSession != null) {
			updateBusinessmanEntry();
		}
		if (info.IsAssistant) {
			mWaiterLayout.setVisibility(View.VISIBLE);
			mWaiterLine.setVisibility(View.VISIBLE);
		} else {
			mWaiterLayout.setVisibility(View.GONE);
			mWaiterLine.setVisibility(View.GONE);
		}
	}

	@OnClick({ R.id.a38, R.id.a3c, R.id.a3e, R.id.a3g, R.id.a3i, R.id.a3k,
			R.id.a3m, R.id.a3p, R.id.a3s, R.id.a3v, R.id.a3x })
	private void onClick(View view) {
		// Remains null for the logout row and for unknown ids, so only the other rows start an
		// activity.
		Intent intent = null;
		switch (view.getId()) {
		case R.id.a38:
			intent = new Intent(getActivity(), PersonalActivity.class);
			break;
		case R.id.a3c:
			intent = new Intent(getActivity(), MyTradingCurrencyActivity.class);
			break;
		case R.id.a3e:
			intent = new Intent(getActivity(), AdvertCollectActivity.class);
			break;
		case R.id.a3g:
			intent = new Intent(getActivity(), MailOrderHomeActivity.class);
			break;
		case R.id.a3i:
			intent = new Intent(getActivity(), MyExchangeOrderActivity.class);
			break;
		case R.id.a3k:
			intent = new Intent(getActivity(),
					DeliveryAddressManageActivity.class);
			break;
		case R.id.a3m:
			intent = new Intent(getActivity(), BusinessmanActivity.class);
			// where_from 1 marks the fragment's own entry; WaiterListAdapter opens the same
			// activity with 2 and an org_code.
			intent.putExtra("where_from", 1);
			intent.putExtra("org_tittle", orgTitle);
			break;
		case R.id.a3p:
			intent = new Intent(getActivity(), WaiterActivity.class);
			break;
		case R.id.a3s:
			intent = new Intent(getActivity(), CommonSettingActivity.class);
			break;
		case R.id.a3v:
			intent = new Intent(getActivity(), AboutAcitivity.class);
			break;
		case R.id.a3x:
			showLogoutDialog();
			break;
		default:
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	private void showLogoutDialog() {
		final ConfirmDialog2 dialog = new ConfirmDialog2(mActivity,
				R.string.qa, 0);
		// Confirming dismisses the dialog first and then sends the logout request. Cancelling only
		// dismisses it.
		dialog.setPositiveButton(R.string.n, new ConfirmDialog2.ButtonListener() {

			@Override
			public void onClick() {
				dialog.dismiss();
				requestLogout();
			}
		});
		dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {

			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void logout() {
		try {
			// The call's result is unused. An UnsatisfiedLinkError from it is caught so that
			// logout still goes on.
			ChatApi.getInstance().getMessageCount();
		} catch (UnsatisfiedLinkError error) {
		}

		// 清空堆栈中所有Activity(除MainActivity)
		BaseActivity.finishExceptActivity(MainActivity.class);

		// 设置缓存
		PreferenceStore store = PreferenceStore.getInstance(mActivity);
		// Clears the saved password and login entries so they are not reused. The in-memory
		// password and session are then cleared as well.
		store.putString("userPwd", "");
		store.putString("login", "");
		store.commit();
		AppState.userPassword = "";
		AppState.UserSession = null;

		// Reopens MainActivity on tab 0. That is the only activity left after the
		// finishExceptActivity call above.
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("tabPosition", 0);
		startActivity(intent);
	}

	/**
	 * 退出登陆
	 */
	private void requestLogout() {
		NetworkClient client = NetworkClient.getInstance(mActivity);
		// The post's return value is passed to showProgressDialog, and each callback closes that
		// dialog before acting.
		showProgressDialog(client.post(ApiUrls.LOGOUT_URL,
				new ApiHandler<JSONObject>(this) {

					@Override
					public void onSuccess(JSONObject data) {
						closeProgressDialog();
						logout();
					}

					@Override
					public void onError2(int errorCode, String errorInfo) {
						closeProgressDialog();
						// A 401 also leads to a local logout. Any other error keeps the user
						// signed in and shows the server's error text.
						if (401 == errorCode) {
							logout();
						} else {
							ToastUtil.show(getActivity(),
									ApiHelper.getErrorDesc(errorInfo));
						}
					}
				}), true);
	}

	private void restartApp() {
		// Relaunches the app's launcher activity, used when the server location changes.
		Intent i = mActivity.getPackageManager()
				.getLaunchIntentForPackage(mActivity.getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(i);
	}
}
