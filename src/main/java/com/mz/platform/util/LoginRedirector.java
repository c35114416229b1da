/*
 * Starts LoginActivity when AppState holds no user session.
 */
package com.mz.platform.util;

import android.app.Activity;
import android.content.Intent;

import com.mz.mall.config.AppState;
import com.mz.mall.account.LoginActivity;

/**
 * 登陆验证帮助类。
 */
public class LoginRedirector {
    /**
     * True only when the login screen was started; false means a session exists and nothing was
     * launched.
     */
    public static boolean redirectToLogin(Activity activity) {
        boolean isRedirect = false;
        if (AppState.UserSession == null) {
        	Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            isRedirect = true;
        }
        return isRedirect;
    }
}
