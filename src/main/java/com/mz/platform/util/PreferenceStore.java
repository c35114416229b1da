/*
 * Wraps one private SharedPreferences file of key-value settings. getInstance builds a new wrapper
 * on each call and records the application context, so that peek can later build one without a
 * caller context. Writes go through apply, while clear uses commit.
 */
package com.mz.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值配置存储。所有读写共用一个 SharedPreferences 文件；写入立即可读，
 * {@link #commit()} 把已写入的内容同步落盘。
 */
public class PreferenceStore {
    static final String FILE_NAME = "mz_mall";

    private static Context appContext;

    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        // Each call overwrites the remembered context; the application context is kept so that no
        // activity is held in a static field.
        appContext = context.getApplicationContext();
        return new PreferenceStore(appContext);
    }

    /** 最近一次取用时的存储，从未取用时为 null */
    static PreferenceStore peek() {
        Context context = appContext;
        return context == null ? null : new PreferenceStore(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void commit() {
        prefs.edit().commit();
    }

    /** 清空全部配置 */
    public void clear() {
        // commit writes synchronously, so this returns only after the emptied file is stored.
        prefs.edit().clear().commit();
    }
}
