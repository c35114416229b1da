/*
 * Static Android helpers for the chat layer. They query the ActivityManager for running services
 * and tasks, classify connectivity, keep login credentials in a private SharedPreferences file,
 * and start the chat service's login action. saveLoginInfo and getLoginInfo share the same file
 * name and keys, so the two must change together.
 */
package com.mz.platform.im.support;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.mz.platform.im.core.AccountInfo;
import com.mz.platform.im.gotye.GotyeChatService;
import com.mz.platform.util.Logger;

import java.util.List;

public class ImUtils {

	public static boolean isServiceRunning(Context context, String className) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans at most 1000 running services and compares fully qualified class names exactly.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(1000);
		if (services != null) {
			for (int i = 0; i < services.size(); i++) {
				if (services.get(i).service.getClassName().toString().equals(className)) {
					isRunning = true;
					break;
				}
			}
		}
		return isRunning;
	}

	/**
	 * Returns 2 when Wi-Fi is connected, 1 when an active network exists and mobile is available,
	 * and 0 otherwise; for example, active mobile data with Wi-Fi off gives 1.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (wifiInfo.isConnected()) {
				return 2;
			}
			if (mobileInfo.isAvailable()) {
				return 1;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * 获取当前前台任务栈顶Activity所在的包名
	 */
	public static String getTopPackageName(Context context) {
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		return am.getRunningTasks(1).get(0).topActivity.getPackageName();
	}

	public static boolean isAppRunning(Context context, String paramString) {
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 tasks and matches a package if it owns either the top or the base
		// activity of a task.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(100);
		boolean isAppRunning = false;
		for (ActivityManager.RunningTaskInfo target : runningTaskInfo) {
			if ((target.topActivity.getPackageName().equals(paramString)) || (target.baseActivity.getPackageName().equals(paramString))) {
				isAppRunning = true;
				Logger.d("ImUtils", "isAppRunning = " + isAppRunning);
				break;
			}
		}
		return isAppRunning;
	}

	/**
	 * 保存用户名和密码到本地sharePreference
	 */
	public static boolean saveLoginInfo(Context context, String userName, String userPwd) {
		SharedPreferences sharePreferences = context.getSharedPreferences("key_user_login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharePreferences.edit();
		edit.putString("user_name", userName);
		// An empty or null password is stored as null, which removes the key, so getLoginInfo then
		// reads null; otherwise surrounding whitespace is trimmed.
		if (TextUtils.isEmpty(userPwd)) {
			edit.putString("user_pwd", null);
		} else {
			edit.putString("user_pwd", userPwd.trim());
		}
		// commit writes synchronously and reports whether the write succeeded.
		return edit.commit();
	}

	/**
	 * 从sharePreference获取账号信息
	 */
	public static AccountInfo getLoginInfo(Context context) {
		SharedPreferences sharePreference = context.getSharedPreferences("key_user_login_info", Context.MODE_PRIVATE);
		String userName = sharePreference.getString("user_name", null);
		String userPwd = sharePreference.getString("user_pwd", null);
		// Absent keys leave the fields null, so callers get a non-null AccountInfo even before any
		// login was saved.
		AccountInfo info = new AccountInfo();
		info.userName = userName;
		info.userPswd = userPwd;
		return info;
	}
	
	public static void startLoginService(Context context, String userName, String userPwd) {
		// No intent is sent for an empty or null user name; the password is passed through
		// untrimmed and may be null.
		if (!TextUtils.isEmpty(userName)) {
			Intent intent = new Intent("com.mz.platform.im.action.LOGIN");
			intent.setClass(context, GotyeChatService.class);
			intent.putExtra("user_name", userName);
			intent.putExtra("user_pwd", userPwd);
			context.startService(intent);
		}
	}
	
}
