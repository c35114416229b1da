/*
 * Holds two unrelated helpers. One shows a confirm dialog whose positive button copies the given
 * text to the clipboard; the other compares an Intent's flags with fixed values chosen by SDK
 * level.
 */
package com.mz.platform.util;

import android.content.Context;
import android.content.Intent;

import com.mz.mall.R;
import com.mz.mall.config.AppState;
import com.mz.platform.dialog.ConfirmDialog2;

/**
 * 对话框帮助类。
 */
public class DialogUtil {
    public static void showConfirmDialog(Context context, String toastContent) {
        final String message = toastContent;
        // The dialog text is the hc string resource followed by the given content.
        ConfirmDialog2 dialog = new ConfirmDialog2(context, ResUtil.getString(R.string.hc) + toastContent, R.string.hc);
        dialog.setNegativeButton(R.string.ad, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.gz, new ConfirmDialog2.ButtonListener() {

            @Override
            public void onClick() {
                ClipboardUtil.copy(context, message);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    public static boolean isSingleTaskIntent(Intent intent) {
        int defaultLunchMode;
        // The expected value changes at sdkInt 14. The intent matches only if its flags equal one
        // of the two constants exactly, so any extra flag makes it false.
        if (AppState.sdkInt >= 14) {
            defaultLunchMode = 0x10104000;
        } else {
            defaultLunchMode = 0x10500000;
        }
        return intent.getFlags() == 0x10100000
                || intent.getFlags() == defaultLunchMode;
    }
}
