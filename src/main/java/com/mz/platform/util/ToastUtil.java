/*
 * Shows text toasts, optionally with an icon above the text, and every overload ends in the
 * four-argument show that takes a String. The resource-id overloads look up their text through
 * ResUtil, so ResUtil.init must already have run.
 */
package com.mz.platform.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示工具类。图标为0或-1时只显示文字。
 */
public class ToastUtil {

    public static void show(Context context, int textRes) {
        show(context, 0, ResUtil.getString(textRes), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        show(context, 0, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int textRes, int duration) {
        show(context, 0, ResUtil.getString(textRes), duration);
    }

    public static void show(Context context, String text, int duration) {
        show(context, 0, text, duration);
    }

    public static void show(Context context, int iconRes, int textRes, int duration) {
        show(context, iconRes, ResUtil.getString(textRes), duration);
    }

    public static void show(Context context, int iconRes, String text, int duration) {
        // A null context, or a null or empty text, shows nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding a reference to an activity.
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        // With a positive icon, the default view is replaced by a centered TextView with the icon
        // drawn above the text, and the toast moves to the center of the screen.
        if (iconRes > 0) {
            TextView view = new TextView(context.getApplicationContext());
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
