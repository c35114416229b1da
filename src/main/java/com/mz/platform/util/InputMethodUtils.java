/*
 * Hides the soft keyboard for an activity's window and reports the HTTP user-agent string.
 */
package com.mz.platform.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 输入法与浏览器标识。
 */
public class InputMethodUtils {

    /** 收起当前窗口的软键盘 */
    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // When nothing has focus, the decor view still supplies the window's token.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        DeviceInfo.hideSoftKeyboard(activity, view.getWindowToken());
    }

    /** 系统的 HTTP User-Agent（http.agent），取不到时按系统版本与机型拼出同样格式 */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // System.getProperty returns null when http.agent is unset, and an empty value is treated
        // the same way.
        if (agent == null || agent.length() == 0) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID
                    + ")";
        }
        return agent;
    }
}
