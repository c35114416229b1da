/*
 * Thin wrappers over android.util.Log at the debug, error, info, warn and verbose levels.
 */
package com.mz.platform.util;

import android.util.Log;

/**
 * 日志工具类。
 */
public class Logger {
    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" because Log rejects a null
        // message; every method here does the same.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
