/*
 * Stores the push-binding state in the default shared preferences under the key "bind_flag", as
 * "ok" for bound and "not" for unbound. It also reads a string meta-data entry from the
 * application's manifest entry.
 */
package com.mz.mall.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * 推送绑定状态助手类
 */
public class PushBindHelper {
    public static String flagValue = "";

    /**
     * 根据提供的 Key 返回 AndroidManifest.xml Application 节点下面 Meta-Data 下的值
     */
    public static String getMetaData(Context ctx, String keyStr) {
        String value = null;
        // A null context or key returns null at once, without any package lookup.
        if (ctx == null || keyStr == null)
            return value;

        ApplicationInfo appInfo = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            appInfo = pm.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException leaves appInfo null, so the method falls through and returns
            // null.
            appInfo = null;
        }

        Bundle metaData = null;
        if (appInfo != null) {
            metaData = appInfo.metaData;
        }
        if (metaData != null) {
            // Bundle.getString returns null when the entry is missing or is not a String, for
            // example a numeric meta-data value, so the caller gets null in both cases.
            value = metaData.getString(keyStr);
        }

        return value;
    }

    public static boolean isBound(Context ctx) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(ctx);
        String flag = shared.getString("bind_flag", "");
        // A missing key reads as "", which is not bound. The compare ignores case, so "OK" also
        // counts as bound.
        return "ok".equalsIgnoreCase(flag);
    }

    public static void setBound(Context ctx, boolean bound) {
        String flag = "not";
        if (bound) {
            flag = "ok";
        }
        // commit() writes the value synchronously; its boolean result is not checked.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("bind_flag", flag).commit();
    }
}
