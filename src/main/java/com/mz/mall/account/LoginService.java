/*
 * Sends login credentials to the server and restores a saved login from preferences. login builds
 * the request and posts it, and its result reaches the caller's ApiHandler. loadSavedLogin parses
 * the JSON stored under the key "login" and also publishes it as AppState.UserSession, so it must
 * run before code that reads that session.
 */
package com.mz.mall.account;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class LoginService {

	public static String login(Context context,String loginName, String pwd, boolean isAgreement, ApiHandler<JSONObject> apiHandler) {
		RequestParams params = new RequestParams();
		params.put("UserAccount", loginName);
		params.put("Password", pwd);
		params.put("IsAgreement", isAgreement);
		params.put("key_rsa_encrypt", AppState.rsaEncrypt);
		
		// Clears any pending login in the shared AppState before the new request is posted.
		AppState.pendingLogin = null;
		return NetworkClient.getInstance(context).post(ApiUrls.LOGIN_URL, params, apiHandler);
        
	}

	public static LoginBean loadSavedLogin(Context context) {
		String loginJson = PreferenceStore.getInstance(context).getString("login", "");
		LoginBean userBean = new LoginBean();
		// Returns null when nothing is stored. If parsing throws, the stack trace is printed, a
		// fresh empty LoginBean is returned and the session is left unchanged.
		if (!TextUtils.isEmpty(loginJson)) {
			try {
				Type typeOfSrc = new TypeToken<BaseResponseBean<LoginBean>>() {
				}.getType();
				Gson gson = new Gson();
				BaseResponseBean<LoginBean> responeBean = gson.fromJson(loginJson, typeOfSrc);
				userBean = responeBean.Data;
				AppState.UserSession = responeBean.Data;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			userBean = null;
		}
		return userBean;
	}

}
