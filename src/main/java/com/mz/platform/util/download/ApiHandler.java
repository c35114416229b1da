/*
 * Turns raw request results into calls on a subclass's onSuccess or onError2 hooks, and handles
 * session expiry and a server code that asks for an update download. The constructor builds a
 * ResponseCallback, returned by getCallback, whose methods forward to this handler; onResponse
 * parses the JSON envelope and switches on its Code. For a 401, from the envelope or the HTTP
 * error, it closes the owner's progress UI and clears cookies, then either logs in again with
 * stored credentials or sends a BaseActivity to LoginActivity. For code -10 it shows a confirm
 * dialog whose positive button starts DownloadService with the envelope's Data as the URL. A
 * static flag shared by every instance allows one such dialog at a time and also holds back
 * re-login while it is open.
 */
package com.mz.platform.util.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.mz.mall.R;
import com.mz.mall.account.LoginActivity;
import com.mz.mall.account.LoginService;
import com.mz.mall.config.AppState;
import com.mz.mall.main.UserInfoLoader;
import com.mz.mall.update.DownloadService;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.util.EncryptUtil;
import com.mz.platform.util.NetworkUtil;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.StatHelper;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.session.CookieManager2;

import org.json.JSONObject;

public abstract class ApiHandler<T> {
	
	private final int successCode;
	private final int errorCode;

	private ResponseCallback<T> callback;
	/**
	 * Static, so it is shared by every ApiHandler; it is true while a dialog from showErrorDialog
	 * is open and is cleared on cancel or dismiss.
	 */
	private static boolean dialogShowing = false;
	/**
	 * Set to this in the constructor; the inner callbacks call through it to reach the subclass's
	 * overridden hooks.
	 */
	private ApiHandler<T> handler;
	/**
	 * The activity, fragment or other object the request belongs to; only BaseActivity and
	 * BaseFragment owners get progress closing, dialogs and re-login, and others fall back to
	 * onError2.
	 */
	private Object owner;

	public ApiHandler(final Object owner) {
		successCode = 100;
		errorCode = -10;
		this.handler = this;
		this.owner = owner;
		callback = new ResponseCallback<T>() {
			@Override
			public void onStart() {
				handler.onStart();
			}

			@Override
			public void onFinish() {
				handler.onFinish();
			}
			
			@Override
			public void onProgress(long downloaded, long total, boolean finished) {
				handler.onProgress(downloaded, total, finished);
			}

			@Override
			public void onResponse(DownloadResult<T> result) {
				handleResponse(result);
			}
			@Override
			public void onError(int responseCode, String message) {
				// An HTTP 401 here calls onFinish before the session handling, whereas a 401 Code
				// in the response body calls onUnauthorized instead.
				if (401 == responseCode) {
					if (ApiHandler.this.owner instanceof BaseActivity) {
						((BaseActivity) ApiHandler.this.owner).closeProgress();
						((BaseActivity) ApiHandler.this.owner).closeProgressDialog();
						
						handler.onFinish();
						
						handleUnauthorized((BaseActivity) ApiHandler.this.owner);
					} else if (ApiHandler.this.owner instanceof BaseFragment) {
						((BaseFragment) ApiHandler.this.owner).closeProgress();
						((BaseFragment) ApiHandler.this.owner).closeProgressDialog();
						
						handler.onFinish();
						
						// getActivity returns null for a detached fragment, and handleUnauthorized
						// then only clears cookies.
						handleUnauthorized(((BaseFragment) ApiHandler.this.owner).getActivity());
					} else {
						handler.onError2(responseCode, message);
					}
				} else {
					handler.onError2(responseCode, message);
				}
			}
		};
	}
	
	public void onStart() {}
	public void onFinish() {}
	public void onUnauthorized() {}
	public void onLoginSuccess() {}
	public void onProgress(long downloaded, long total, boolean finished) {}

	public abstract void onSuccess(JSONObject json);

	/**
	 * Receives the failures not handled elsewhere: other HTTP errors, unknown codes, unparsable
	 * bodies and a null result.
	 */
	public abstract void onError2(int code, String desc);

	/**
	 * 自动登录
	 */
	public void login(final Activity activity, final String userName, final String userPwd) {
		LoginService.login(activity, userName, userPwd, true, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject json) {
				// refreshNeeded is only turned on when a refresh was already pending; it is not
				// cleared here.
				if (AppState.refreshPending) {
					AppState.refreshNeeded = true;
				}

				PreferenceStore pref = PreferenceStore.getInstance(activity);
				pref.putString("userName", userName);
				pref.putString("userPwd", userPwd);
				pref.putString("login", json.toString());

				LoginService.loadSavedLogin(activity);
				UserInfoLoader.loadUserInfo(activity);

				if (!TextUtils.isEmpty(AppState.UserSession.QQ)){
					StatHelper.reportQq(activity, AppState.UserSession.QQ);
				}
				
				activity.sendBroadcast(new Intent("com.mz.mall.push.broadcast"));
				
				ApiHandler.this.handler.onLoginSuccess();
			}

			@Override
			public void onError2(int code, String desc) {
				// When EncryptUtil asks for a retry, login runs again with the same credentials,
				// and each retry passes through this same check.
				if (EncryptUtil.shouldRetry(activity, desc, userName, userPwd, true)) {
					login(activity, userName, userPwd);
				} else {
					ToastUtil.show(activity, ApiHelper.getErrorDesc(desc));
				}
			}
		});
	}

	/**
	 * Cookies are cleared in every case, even when the checks below return early.
	 */
	private void handleUnauthorized(Activity activity) {
		CookieManager2.getInstance().clearAll();

		// Skips re-login while an error dialog is open, and when the activity is missing or
		// finishing.
		if (activity == null || activity.isFinishing() || dialogShowing) {
			return;
		}

		PreferenceStore pref = PreferenceStore.getInstance(activity);
		String userName = pref.getString("userName", "");
		String userPwd = pref.getString("userPwd", "");

		// Re-login needs a network and both stored values non-empty; otherwise a BaseActivity has
		// its saved login and session dropped and is sent to LoginActivity, while any other
		// activity gets only the cookie clearing.
		if (NetworkUtil.isNetworkAvailable(activity) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)) {
			ToastUtil.show(activity, R.string.i);
			login(activity, userName, userPwd);
		} else {
			if (activity instanceof BaseActivity) {
				// 清除之前登录的信息
				pref.putString("login", "");
				AppState.UserSession = null;

				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private final void handleResponse(DownloadResult<T> result) {
		try {
			if (result != null) {
				if (result.data instanceof JSONObject) {
					BaseResponseBean bean = ApiHelper.parseResponseBean(String.valueOf(result.data));
					if (bean != null) {
						// 100 means success, -10 asks for a download through the error dialog and
						// 401 starts the session handling; any other code goes to onError2 with
						// the HTTP code and the raw body.
						switch (bean.Code) {
						case 100:
							handler.onSuccess((JSONObject) result.data);
							break;
						case -10:
							if (owner instanceof BaseActivity) {
								((BaseActivity) owner).closeProgress();
								((BaseActivity) owner).closeProgressDialog();
								// bean.Data becomes the URL that the dialog's positive button
								// passes to DownloadService.
								showErrorDialog(((BaseActivity) owner), bean.Desc, bean.Data.toString());
							} else if (owner instanceof BaseFragment) {
								((BaseFragment) owner).closeProgress();
								((BaseFragment) owner).closeProgressDialog();
								showErrorDialog(((BaseFragment) owner).getActivity(), bean.Desc, bean.Data.toString());
							} else {
								// Without a BaseActivity or BaseFragment owner, a -10 is reported
								// as a plain error with the raw body.
								onError2(result.code, result.data.toString());
							}
							break;
						case 401:
							if (owner instanceof BaseActivity) {
								((BaseActivity) owner).closeProgress();
								((BaseActivity) owner).closeProgressDialog();
								
								handler.onUnauthorized();
								
								handleUnauthorized((BaseActivity) owner);
							} else if (owner instanceof BaseFragment) {
								((BaseFragment) owner).closeProgress();
								((BaseFragment) owner).closeProgressDialog();

								handler.onUnauthorized();

								handleUnauthorized(((BaseFragment) owner).getActivity());
							} else {
								handler.onError2(result.code, result.data.toString());
							}
							break;
						default:
							onError2(result.code, result.data.toString());
							break;
						}
					}  else {
						onError2(result.code, result.data.toString());
					}
				} else if (result.data instanceof String) {
					// A String body is parsed into a JSONObject first, so malformed JSON throws
					// and lands in the catch below, which passes the raw text to onError2.
					JSONObject data = new JSONObject((String) result.data);
					BaseResponseBean bean = ApiHelper.parseResponseBean(String.valueOf(result.data));
					if (bean != null) {
						switch (bean.Code) {
						case 100:
							handler.onSuccess(data);
							break;
						case -10:
							if (owner instanceof BaseActivity) {
								((BaseActivity) owner).closeProgress();
								((BaseActivity) owner).closeProgressDialog();
								showErrorDialog(((BaseActivity) owner), bean.Desc, bean.Data.toString());
							} else if (owner instanceof BaseFragment) {
								((BaseFragment) owner).closeProgress();
								((BaseFragment) owner).closeProgressDialog();
								showErrorDialog(((BaseFragment) owner).getActivity(), bean.Desc, bean.Data.toString());
							} else {
								onError2(result.code, result.data.toString());
							}
							break;
						case 401:
							if (owner instanceof BaseActivity) {
								((BaseActivity) owner).closeProgress();
								((BaseActivity) owner).closeProgressDialog();
								
								handler.onUnauthorized();
								
								handleUnauthorized((BaseActivity) owner);
							} else if (owner instanceof BaseFragment) {
								((BaseFragment) owner).closeProgress();
								((BaseFragment) owner).closeProgressDialog();

								handler.onUnauthorized();

								handleUnauthorized(((BaseFragment) owner).getActivity());
							} else {
								handler.onError2(result.code, result.data.toString());
							}
							break;
						default:
							onError2(result.code, result.data.toString());
							break;
						}
					} else {
						onError2(result.code, result.data.toString());
					}
				}
			} else {
				// A null result is reported with code -1000 and an empty message.
				onError2(-1000, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			onError2(result.code, result.data.toString());
		}
	}

	/**
	 * Shows at most one dialog at a time across all handlers; the positive button dismisses the
	 * dialog first and then starts DownloadService with url as the downloadUrl extra.
	 */
	public void showErrorDialog(final Activity context, String message, final String url) {
		if (context.isFinishing() || dialogShowing) {
			return;
		}
		dialogShowing = true;
		final ConfirmDialog2 dialog = new ConfirmDialog2(context, message, R.string.af);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogShowing = false;
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogShowing = false;
			}
		});
		dialog.setNegativeButton(R.string.ah, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.ag, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				Intent intent = new Intent(context,DownloadService.class);
				intent.putExtra("downloadUrl",url);
				context.startService(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Created once per handler, so every call returns the same callback object.
	 */
	public ResponseCallback<T> getCallback() {
		return callback;
	}
	
}
