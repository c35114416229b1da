package com.mz.mall.config;

import android.os.Build;
import android.support.v4.util.LongSparseArray;

import com.mz.mall.account.LoginBean;

/**
 * 运行期的全局状态。登录用户只有一个：{@link #UserSession}（LoginService 写入，退出时置 null）。
 */
public class AppState {

	/** 当前登录用户，未登录为 null */
	public static LoginBean UserSession;

	public static String deviceId;

	/** 调试用的服务器切换（“我的”页长按头像），正式包关闭 */
	public static boolean serverSwitchEnabled = false;
	/** 选中的服务器序号，-1 为默认；存于偏好 server_location_switch */
	public static int serverLocation = -1;

	public static boolean autoLoginEnabled = true;
	public static boolean loginFlag;
	/** 登录请求是否加密（NetworkClient 据此改 Content-Type） */
	public static Boolean rsaEncrypt = Boolean.FALSE;
	public static String pendingLogin;
	public static String userPassword;

	/** 缓存有效期（毫秒） */
	public static long cacheExpiry = 7L * 24 * 60 * 60 * 1000;

	public static String areaCode;
	public static double latitude;
	public static double longitude;

	public static String clientVersion = "1.3.1";
	public static String language = "zh-CN";
	public static String token;

	public static boolean refreshPending;
	public static boolean refreshNeeded;

	public static int sdkInt = Build.VERSION.SDK_INT;
	public static int sdkVersion = Build.VERSION.SDK_INT;

	/** IM 连接状态码（GotyeChatService 写入） */
	public static int imStatusCode;
	public static boolean imReconnecting;
	public static LongSparseArray<Integer> friendMsgFilter;

	public static int loginCode;
	public static boolean pendingLoginSuccess;
}
