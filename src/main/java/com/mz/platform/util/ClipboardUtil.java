/*
 * Puts text on the system clipboard as a plain-text clip labelled "text", replacing whatever was
 * there before.
 */
package com.mz.platform.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板工具类。
 */
public class ClipboardUtil {
    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
